/*
 * Stores and reads chat contact rows (avatar, nickname, user id) in a local SQLite table reached
 * through the shared DbOpenHelper. Every method opens the database itself and closes it before
 * returning, so calls are independent and none keeps a handle open. saveUpdateContact ties the
 * read and write paths together: it looks the user up by id and then either inserts or updates.
 */
package com.zalmevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hyphenate.easeui.domain.EaseUser;

public class UserChatDao {
    public static final String TABLE_NAME = "uers_chat";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_ID_ = "userId";//环信id
    public static final String COLUMN_NAME_TYPE_ = "type";
    private DbOpenHelper dbHelper;

    public UserChatDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 获取联系人总数据
     */
    public EaseUser getContact(String muserId) {
        // Returns null both when the database is not open and when no row matches; only the first
        // matching row is used.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME_AVATAR, COLUMN_NAME_ID_, COLUMN_NAME_ID}, COLUMN_NAME_ID_ + " = ?", new String[]{muserId},
                    null, null, null, null);
            if (cursor.moveToNext()) {
                // The username column holds the nickname written by saveContact, so it is read
                // back into setNick.
                String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
                String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID_));
                EaseUser item = new EaseUser(userId);
                item.setAvatar(avatar);
                item.setNick(username);
                cursor.close();
                db.close();
                return item;
            }
            cursor.close();
            db.close();
        }
        return null;
    }

    public void saveContact(EaseUser user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // An empty nick, null avatar or null username leaves that column out of the row rather
        // than writing null.
        if (!TextUtils.isEmpty(user.getNick()))
            values.put(COLUMN_NAME_ID, user.getNick());
        if (user.getAvatar() != null)
            values.put(COLUMN_NAME_AVATAR, user.getAvatar());
        if (user.getUsername() != null)
            values.put(COLUMN_NAME_ID_, user.getUsername());
        if (db.isOpen()) {
            db.insert(TABLE_NAME, "avatar,username,userId", values);
            db.close();
        }

    }

    public void saveUpdateContact(EaseUser user) {
        if (user != null) {
            // The lookup matches the userId column against getUsername, the same key updateContact
            // uses in its where clause.
            EaseUser diskuser = getContact(user.getUsername());
            if (diskuser == null) {
                saveContact(user);
            } else {
                updateContact(user);
            }
        }
    }

    public void updateContact(EaseUser user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(user.getNick()))
            values.put(COLUMN_NAME_ID, user.getNick());
        if (user.getAvatar() != null)
            values.put(COLUMN_NAME_AVATAR, user.getAvatar());
        // Skips the update when neither nick nor avatar is set, since an empty ContentValues
        // cannot form an update.
        if (db.isOpen() && values.size() > 0) {
            db.update(TABLE_NAME, values, COLUMN_NAME_ID_ + " = ?", new String[]{user.getUsername()});
        }
        db.close();

    }

    /**
     * delete all contacts
     *
     */
    public void deleteAllContactList() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The finally block closes the database even if the delete throws.
        try {
            if (db.isOpen())
                db.delete(TABLE_NAME, null, null);
        } finally {
            db.close();
        }
    }


}
