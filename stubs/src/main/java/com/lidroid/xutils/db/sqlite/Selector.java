/*
 * Stand-in for com.lidroid.xutils.db.sqlite.Selector (xUtils 2.x): which entity class to read and
 * the condition rows must meet.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Null when every row matches. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
