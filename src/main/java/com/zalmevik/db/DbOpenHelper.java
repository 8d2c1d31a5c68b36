/*
 * Creates and holds the single SQLite helper for the chat database file, whose two tables are
 * built from the column names declared in UserChatDao and InviteMessgeDao. getInstance creates the
 * helper lazily under the class lock and every caller shares it, so each DAO and closeDB act on
 * the same connection. closeDB only closes that connection and keeps the instance.
 */
package com.zalmevik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: the chat user table (uers_chat, see UserChatDao) and the invite message
 * table (see InviteMessgeDao).
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "chat_users.db";
    /**
     * Shared by all callers; it stays set after closeDB, so the same helper reopens the file.
     */
    private static DbOpenHelper instance;

    private static final String USER_CHAT_TABLE_CREATE = "CREATE TABLE "
            + UserChatDao.TABLE_NAME + " ("
            + UserChatDao.COLUMN_NAME_ID_ + " TEXT PRIMARY KEY, "
            + UserChatDao.COLUMN_NAME_ID + " TEXT, "
            + UserChatDao.COLUMN_NAME_NICK + " TEXT, "
            + UserChatDao.COLUMN_NAME_AVATAR + " TEXT, "
            + UserChatDao.COLUMN_NAME_TYPE_ + " INTEGER);";

    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
            + InviteMessgeDao.TABLE_NAME + " ("
            + InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_TIME + " TEXT);";

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public synchronized static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the process-wide helper holds no activity
            // after that activity is destroyed.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created only when the database file is first made; onCreate does not run
        // again for an existing file.
        db.execSQL(USER_CHAT_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes the open database, if any; the next getWritableDatabase opens it again.
     */
    public synchronized static void closeDB() {
        if (instance != null) {
            instance.close();
        }
    }
}
