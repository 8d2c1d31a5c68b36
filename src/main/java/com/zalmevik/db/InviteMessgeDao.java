package com.zalmevik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Group and friend invitations received over chat, keyed by the user they came from.
 */
public class InviteMessgeDao {
    static final String TABLE_NAME = "new_friends_msgs";
    static final String COLUMN_NAME_ID = "id";
    static final String COLUMN_NAME_FROM = "username";
    static final String COLUMN_NAME_GROUP_ID = "groupid";
    static final String COLUMN_NAME_REASON = "reason";
    static final String COLUMN_NAME_STATUS = "status";
    static final String COLUMN_NAME_TIME = "time";

    private DbOpenHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Deletes the invitations from this user (or group id).
     */
    public void deleteMessage(String from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
        }
    }
}
