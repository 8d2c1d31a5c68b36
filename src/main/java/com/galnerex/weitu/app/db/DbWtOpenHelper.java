/*
 * Builds the DbUtils handle for the app's user database and makes sure the DbUserInfoDemo table
 * exists. createDataBase sets the database name, version 2 and the upgrade listener, then creates
 * the table if it is missing. On a version upgrade the listener drops that table and recreates it,
 * discarding its rows. getInstance keeps one helper holding the first Context given.
 */
package com.galnerex.weitu.app.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galnerex.weitu.app.db.demo.DbUserInfoDemo;

public class DbWtOpenHelper {
    /**
     * Raising this makes existing databases run myDbUpgradeListener, which empties the user table.
     */
    private static final int DATABASE_VERSION = 2;
    private static DbWtOpenHelper instance;
    private Context mContext;

    private DbWtOpenHelper(Context context) {
        this.mContext = context;
    }
    public static DbWtOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbWtOpenHelper(context);
        }
        return instance;
    }

    DbUtils.DbUpgradeListener myDbUpgradeListener = new DbUtils.DbUpgradeListener() {

        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            try {
                db.dropTable(DbUserInfoDemo.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            createTable(db);
        }
    };
    private static String getUserDatabaseName() {
        return "weituAppV1.db";
    }

    /**
     * Each call builds a fresh config and handle; createTable runs every time but only creates the
     * table when absent.
     */
    public DbUtils createDataBase() {
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(mContext);
        daoConfig.setDbName(getUserDatabaseName());
        daoConfig.setDbVersion(DATABASE_VERSION);
        daoConfig.setDbUpgradeListener(myDbUpgradeListener);

        DbUtils db = DbUtils.create(daoConfig);
        createTable(db);

        return db;
    }

    private void createTable(DbUtils db) {
        try {
            db.createTableIfNotExist(DbUserInfoDemo.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

}
