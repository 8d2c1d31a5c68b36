/*
 * Exposes read access to the same chat contact table as UserChatDao through a ContentProvider
 * query. Insert, delete, update and getType return null or zero without touching storage, so query
 * is the only method that reaches the database.
 */
package com.zalmevik.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

public class UserInfoChatProvide extends ContentProvider {


    public static final String TABLE_NAME = "uers_chat";
    public static final String PREF_TABLE_NAME = "pref";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_ID_ = "userId";//环信id
    public static final String COLUMN_NAME_TYPE_ = "type";
    /**
     * Static, so one helper is shared by every instance of the provider and created lazily on the
     * first query.
     */
    private static DbOpenHelper dbHelper;

    public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
    public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";
    public UserInfoChatProvide() {
    }

    public static final UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {

        return false;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // getContext is only available once the provider is attached, which is why the helper is
        // fetched here rather than in the constructor.
        if(dbHelper==null){
            dbHelper=DbOpenHelper.getInstance(getContext());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The projection, selection and sort order passed in are ignored; selectionArgs must hold
        // exactly one value, which is matched against userId.
        Cursor cursor= db.query(TABLE_NAME, new String[]{COLUMN_NAME_AVATAR, COLUMN_NAME_ID_, COLUMN_NAME_ID}, COLUMN_NAME_ID_ + " = ?", selectionArgs,
                null, null, null, null);

        // The cursor is returned open and the database is not closed, so the caller must close the
        // cursor.
        return cursor;
    }
}
