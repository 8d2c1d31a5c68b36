/*
 * Stand-in for com.lidroid.xutils.exception.DbException (xUtils 2.x): the checked exception of
 * every DbUtils operation.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
