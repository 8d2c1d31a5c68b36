/*
 * Stand-in for com.lidroid.xutils.db.sqlite.WhereBuilder (xUtils 2.x): one "column op value"
 * condition. The value is kept apart as a bound argument, never written into the SQL.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Holds a single condition: the library's WhereBuilder also chains further conditions with and()
 * and or() and accepts the IN and BETWEEN operators, which this stub rejects.
 */
public class WhereBuilder {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final String sql;
    private final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        String operator = op == null ? "" : op.trim().toUpperCase();
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        String column = "\"" + columnName.replace("\"", "\"\"") + "\"";
        if (value == null) {
            if ("=".equals(operator)) {
                return new WhereBuilder(column + " IS NULL", new String[0]);
            }
            if ("!=".equals(operator) || "<>".equals(operator)) {
                return new WhereBuilder(column + " IS NOT NULL", new String[0]);
            }
        }
        return new WhereBuilder(column + " " + operator + " ?", new String[] {toArg(value)});
    }

    /** The condition, with a "?" for the value. */
    public String getWhereClause() {
        return sql;
    }

    public String[] getWhereArgs() {
        return args;
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
