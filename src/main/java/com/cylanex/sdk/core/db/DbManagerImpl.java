package com.cylanex.sdk.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;
import com.cylanex.sdk.core.ex.DbException;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.KeyValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于 android.database.sqlite 的 DbManager：表在第一次保存实体时创建，读取不存在的表得到空结果。
 */
public class DbManagerImpl implements DbManager {
    /**
     * Keyed by database file path and guarded by the getInstance lock; a later config for an
     * already open file is not applied until the database is reopened.
     */
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final SQLiteDatabase database;

    private DbManagerImpl(SQLiteDatabase database, DaoConfig config) throws DbException {
        this.database = database;
        // getVersion reads SQLite user_version, which is 0 for a newly created file.
        int oldVersion = database.getVersion();
        if (oldVersion != config.getDbVersion()) {
            // 0 means the file was just created, so there is nothing to upgrade.
            if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                config.getDbUpgradeListener().onUpgrade(this, oldVersion, config.getDbVersion());
            }
            // The version is written even without an upgrade listener, so a skipped upgrade is not
            // attempted again on the next open.
            database.setVersion(config.getDbVersion());
        }
        if (config.getDbOpenListener() != null) {
            config.getDbOpenListener().onDbOpened(this);
        }
    }

    /**
     * 打开（或复用已打开的）config 指定的数据库
     */
    public static synchronized DbManager getInstance(DaoConfig config) throws DbException {
        Context context = ApplicationWrapper.context();
        String path = context.getDatabasePath(config.getDbName()).getPath();
        DbManagerImpl db = INSTANCES.get(path);
        // A closed database is reopened and replaces the cached entry, running the version check
        // and open listener again.
        if (db == null || !db.database.isOpen()) {
            try {
                // SQLException from opening is wrapped so callers only handle DbException.
                db = new DbManagerImpl(context.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null), config);
            } catch (SQLException e) {
                throw new DbException(e);
            }
            INSTANCES.put(path, db);
        }
        return db;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        try {
            // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so the columns are
            // those of the fields present when it was first created.
            createTableIfNotExists(type);
            ContentValues values = new ContentValues();
            Field autoId = null;
            for (Field field : columns(type)) {
                Column column = field.getAnnotation(Column.class);
                Object value = field.get(entity);
                if (column.isId() && column.autoGen() && (value == null || ((Number) value).longValue() == 0)) {
                    // The database assigns the id and it is written back after the insert.
                    autoId = field;
                    continue;
                }
                put(values, column.name(), value);
            }
            // CONFLICT_REPLACE deletes any row with the same primary key before inserting, so
            // saving twice with id 5 leaves one row holding the second values.
            long rowId = database.insertWithOnConflict(quote(tableName(type)), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns -1 on failure instead of throwing.
            if (rowId == -1) {
                throw new DbException("保存失败: " + tableName(type));
            }
            if (autoId != null) {
                // The rowid is written back as a long, or narrowed to int for int fields.
                autoId.set(entity, autoId.getType() == long.class || autoId.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> T findFirst(Class<T> entityType) throws DbException {
        // The limit 1 makes SQLite return at most one row; without ORDER BY which row comes first
        // is not specified.
        List<T> list = query(entityType, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType, KeyValue where) throws DbException {
        return query(entityType, where, null);
    }

    @Override
    public int update(Class<?> entityType, KeyValue where, KeyValue... values) throws DbException {
        ContentValues contentValues = new ContentValues();
        for (KeyValue value : values) {
            put(contentValues, value.key, value.value);
        }
        try {
            // A null where updates every row; a missing table gives 0 and is not created.
            return tableExists(entityType) ? database.update(quote(tableName(entityType)), contentValues, selection(where), selectionArgs(where)) : 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public int delete(Class<?> entityType, KeyValue where) throws DbException {
        try {
            // A missing table counts as zero rows deleted; a null where deletes every row.
            return tableExists(entityType) ? database.delete(quote(tableName(entityType)), selection(where), selectionArgs(where)) : 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void dropDb() throws DbException {
        // Names are collected before any table is dropped, so the cursor is never read while
        // sqlite_master changes; SQLite internal tables and android_metadata are kept.
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            List<String> tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            for (String table : tables) {
                database.execSQL("DROP TABLE IF EXISTS " + quote(table));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, KeyValue where, String limit) throws DbException {
        List<T> result = new ArrayList<>();
        try {
            // Reading a table that was never created gives an empty list rather than an error.
            if (!tableExists(type)) {
                return result;
            }
            // Entities need a no-argument constructor; it may be private because it is made
            // accessible.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            try (Cursor cursor = database.query(quote(tableName(type)), null, selection(where), selectionArgs(where), null, null, null, limit)) {
                while (cursor.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field field : columns(type)) {
                        // A column missing from the table, or a NULL value, leaves the field at
                        // its constructor default.
                        int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    result.add(entity);
                }
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    private void createTableIfNotExists(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Column column = fields.get(i).getAnnotation(Column.class);
            // Columns follow getDeclaredFields order, and only fields declared on the class itself
            // are stored, not inherited ones.
            sql.append(i == 0 ? "" : ", ").append(quote(column.name())).append(' ').append(sqlType(fields.get(i).getType()));
            if (column.isId()) {
                // SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY.
                sql.append(column.autoGen() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(')').toString());
    }

    private boolean tableExists(Class<?> type) throws DbException {
        // The unquoted name is passed as a parameter because sqlite_master stores names without
        // the quotes.
        return DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName(type)}) > 0;
    }

    private static String tableName(Class<?> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + "缺少@Table注解");
        }
        return table.name();
    }

    /**
     * 带 @Column 的字段（含 final 字段）
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        // Booleans and shorts are stored as INTEGER, with booleans as 0 or 1, matching put and
        // read.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == short.class || type == Short.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Every other type is stored as TEXT, written through toString in put.
        return "TEXT";
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            // Any nonzero stored value reads back as true.
            return cursor.getInt(index) != 0;
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    private static void put(ContentValues values, String column, Object value) {
        // Keys are quoted the same way as the column names in CREATE TABLE.
        String key = quote(column);
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            // Float and Double are widened to double and other numbers to long; example: Short 7
            // is stored as 7L.
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static String selection(KeyValue where) {
        return where == null ? null : quote(where.key) + " = ?";
    }

    /**
     * 条件的值作为参数传入，不拼接进 SQL
     */
    private static String[] selectionArgs(KeyValue where) {
        if (where == null) {
            return null;
        }
        // Booleans become 1 or 0 to match how put stores them; a null value becomes the string
        // null, which compares as text rather than SQL NULL.
        Object value = where.value instanceof Boolean ? ((Boolean) where.value ? 1 : 0) : where.value;
        return new String[]{String.valueOf(value)};
    }

    private static String quote(String name) {
        // Double quotes let reserved words be used as table or column names.
        return "\"" + name + "\"";
    }
}
