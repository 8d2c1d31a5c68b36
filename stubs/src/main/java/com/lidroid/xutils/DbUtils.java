/*
 * Stand-in for com.lidroid.xutils.DbUtils (xUtils 2.x): keeps entity objects in an SQLite database,
 * one table per entity class. Fields of plain types (numbers, boolean, char, String, Date, byte[])
 * are columns, named by @Column or the field name; the key is the @Id field or a field named "id"
 * or "_id". Static and transient fields are left out.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;

    private DbUtils(DaoConfig config) {
        database = config.getContext().openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    public static DbUtils create(Context context, String dbName) {
        DaoConfig config = new DaoConfig(context);
        config.setDbName(dbName);
        return create(config);
    }

    /** One instance per database file; the version check runs when it is first opened. */
    public static synchronized DbUtils create(DaoConfig daoConfig) {
        String path = daoConfig.getContext().getDatabasePath(daoConfig.dbName).getAbsolutePath();
        DbUtils dao = INSTANCES.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(daoConfig);
            INSTANCES.put(path, dao);
            int oldVersion = dao.database.getVersion();
            if (oldVersion != daoConfig.dbVersion) {
                // With no upgrade listener, this stub keeps the old tables and only stamps the new
                // version. xUtils 2.x instead drops every table of the database when the stored
                // version differs from a non-zero old one and no listener is set.
                if (oldVersion != 0 && daoConfig.dbUpgradeListener != null) {
                    daoConfig.dbUpgradeListener.onUpgrade(dao, oldVersion, daoConfig.dbVersion);
                }
                dao.database.setVersion(daoConfig.dbVersion);
            }
        }
        return dao;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = tableInfo(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        boolean first = true;
        for (ColumnInfo column : table.columns) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(column.name)).append(' ').append(column.sqlType());
            if (column == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        exec(sql.toString());
    }

    public void dropTable(Class<?> entityType) throws DbException {
        exec("DROP TABLE IF EXISTS " + quote(tableInfo(entityType).name));
    }

    /** Inserts the entity; a key the database assigns is written back into it. */
    public void save(Object entity) throws DbException {
        TableInfo table = tableInfo(entity.getClass());
        createTableIfNotExist(entity.getClass());
        ContentValues values = new ContentValues();
        for (ColumnInfo column : table.columns) {
            Object value = column.get(entity);
            if (column == table.id && table.autoIncrement && isUnset(value)) {
                continue;
            }
            column.put(values, value);
        }
        try {
            long rowId = database.insertOrThrow(quote(table.name), null, values);
            // The assigned key is written back on every save here. In xUtils 2.x, save leaves the
            // entity's key field untouched, and only saveBindingId sets it.
            if (table.id != null && table.autoIncrement && isUnset(table.id.get(entity))) {
                table.id.setFromLong(entity, rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the named columns (all when none are named) of the row with the entity's key. A name
     * matches a column by its column name or its field name; other names are ignored.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = tableInfo(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        Object idValue = table.id == null ? null : table.id.get(entity);
        if (idValue == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        List<String> names = updateColumnNames == null ? new ArrayList<String>() : Arrays.asList(updateColumnNames);
        ContentValues values = new ContentValues();
        for (ColumnInfo column : table.columns) {
            if (column != table.id && (names.isEmpty() || names.contains(column.name)
                    || names.contains(column.field.getName()))) {
                column.put(values, column.get(entity));
            }
        }
        if (values.size() == 0) {
            return;
        }
        WhereBuilder where = WhereBuilder.b(table.id.name, "=", idValue);
        try {
            database.update(quote(table.name), values, where.getWhereClause(), where.getWhereArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = tableInfo(entityType);
        List<T> result = query(entityType, WhereBuilder.b(keyColumn(table), "=", idValue), true);
        return result.isEmpty() ? null : result.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        // Only the selector's entity type and where clause shape this query, so its ordering and
        // offset are ignored. xUtils 2.x applies them and then takes the first row.
        List<T> result = (List<T>) query(selector.getEntityType(), selector.getWhereBuilder(), true);
        return result.isEmpty() ? null : result.get(0);
    }

    /** Every row of the entity's table; an empty list when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // An absent table gives an empty list here, whereas xUtils 2.x findAll returns null in
        // that case.
        return query(entityType, null, false);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        delete(entityType, WhereBuilder.b(keyColumn(tableInfo(entityType)), "=", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableInfo(entityType);
        if (!tableExists(table)) {
            return;
        }
        try {
            if (whereBuilder == null) {
                database.delete(quote(table.name), null, null);
            } else {
                database.delete(quote(table.name), whereBuilder.getWhereClause(), whereBuilder.getWhereArgs());
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> entityType, WhereBuilder where, boolean firstOnly) throws DbException {
        TableInfo table = tableInfo(entityType);
        ArrayList<T> result = new ArrayList<T>();
        if (!tableExists(table)) {
            return result;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        String[] args = null;
        if (where != null) {
            sql.append(" WHERE ").append(where.getWhereClause());
            args = where.getWhereArgs();
        }
        if (firstOnly) {
            sql.append(" LIMIT 1");
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), args);
            while (cursor.moveToNext()) {
                T entity = newInstance(entityType);
                for (ColumnInfo column : table.columns) {
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        column.set(entity, cursor, index);
                    }
                }
                result.add(entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private boolean tableExists(TableInfo table) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] {table.name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void exec(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The key column, or SQLite's rowid for an entity without a key field. */
    private static String keyColumn(TableInfo table) {
        return table.id != null ? table.id.name : "rowid";
    }

    private static boolean isUnset(Object value) {
        return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static <T> T newInstance(Class<T> entityType) throws DbException {
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(entityType.getName() + " needs a no-argument constructor: " + e);
        }
    }

    private static synchronized TableInfo tableInfo(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private static class TableInfo {
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        ColumnInfo id;
        boolean autoIncrement;

        TableInfo(Class<?> entityType) throws DbException {
            Table tableAnnotation = entityType.getAnnotation(Table.class);
            name = tableAnnotation != null && tableAnnotation.name().length() > 0
                    ? tableAnnotation.name() : entityType.getName().replace('.', '_');
            Map<String, ColumnInfo> byName = new LinkedHashMap<String, ColumnInfo>();
            ColumnInfo namedId = null;
            // Superclass fields first, so the columns keep declaration order.
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || !ColumnInfo.isSupported(field.getType())) {
                        continue;
                    }
                    String columnName = field.getName();
                    Column column = field.getAnnotation(Column.class);
                    Id idAnnotation = field.getAnnotation(Id.class);
                    if (column != null && column.column().length() > 0) {
                        columnName = column.column();
                    } else if (idAnnotation != null && idAnnotation.column().length() > 0) {
                        columnName = idAnnotation.column();
                    }
                    ColumnInfo info = new ColumnInfo(field, columnName);
                    byName.put(columnName, info);
                    if (idAnnotation != null) {
                        id = info;
                    } else if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        namedId = info;
                    }
                }
            }
            if (byName.isEmpty()) {
                throw new DbException(entityType.getName() + " has no fields to store");
            }
            columns.addAll(byName.values());
            if (id == null) {
                id = namedId;
            }
            if (id != null) {
                Class<?> type = id.field.getType();
                autoIncrement = (type == int.class || type == Integer.class || type == long.class || type == Long.class)
                        && id.field.getAnnotation(NoAutoIncrement.class) == null;
            }
        }
    }

    private static class ColumnInfo {
        final Field field;
        final String name;

        ColumnInfo(Field field, String name) {
            this.field = field;
            this.name = name;
            field.setAccessible(true);
        }

        static boolean isSupported(Class<?> t) {
            return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Short.class
                    || t == Byte.class || t == Float.class || t == Double.class || t == Boolean.class
                    || t == Character.class || t == byte[].class || Date.class.isAssignableFrom(t);
        }

        String sqlType() {
            Class<?> t = field.getType();
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == String.class || t == char.class || t == Character.class) {
                return "TEXT";
            }
            if (t == byte[].class) {
                return "BLOB";
            }
            return "INTEGER";
        }

        Object get(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void put(ContentValues values, Object value) {
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Character) {
                values.put(name, value.toString());
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }

        void setFromLong(Object entity, long value) throws DbException {
            Class<?> t = field.getType();
            try {
                if (t == int.class || t == Integer.class) {
                    field.set(entity, (int) value);
                } else {
                    field.set(entity, value);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void set(Object entity, Cursor cursor, int index) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object value;
            if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                value = s.length() > 0 ? s.charAt(0) : '\0';
            } else if (t == byte[].class) {
                value = cursor.getBlob(index);
            } else if (Date.class.isAssignableFrom(t)) {
                value = t == java.sql.Date.class ? new java.sql.Date(cursor.getLong(index)) : new Date(cursor.getLong(index));
            } else {
                value = cursor.getString(index);
            }
            field.set(entity, value);
        }
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        Context getContext() {
            return context;
        }

        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
