package com.zalmevik.db;

/**
 * Manages the chat database as a whole.
 */
public class DemoDBManager {
    private static DemoDBManager dbMgr = new DemoDBManager();

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * Closes the chat database, e.g. before another account logs in.
     */
    synchronized public void closeDB() {
        DbOpenHelper.closeDB();
    }
}
