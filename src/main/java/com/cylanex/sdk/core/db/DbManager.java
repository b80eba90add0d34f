package com.cylanex.sdk.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.cylanex.sdk.core.ex.DbException;
import com.cylanex.sdk.core.util.KeyValue;

import java.util.List;

/**
 * 数据库：按 @Table/@Column 存取实体。where 为 null 时作用于整张表，否则只作用于 where.key 列等于 where.value 的行。
 */
public interface DbManager {

    SQLiteDatabase getDatabase();

    /**
     * 按主键保存或替换
     */
    void saveOrUpdate(Object entity) throws DbException;

    <T> T findFirst(Class<T> entityType) throws DbException;

    <T> List<T> findAll(Class<T> entityType) throws DbException;

    <T> List<T> findAll(Class<T> entityType, KeyValue where) throws DbException;

    /**
     * 更新 values 给出的列，返回更新的行数
     */
    int update(Class<?> entityType, KeyValue where, KeyValue... values) throws DbException;

    /**
     * 删除行，返回删除的行数
     */
    int delete(Class<?> entityType, KeyValue where) throws DbException;

    /**
     * 删除库中所有的表
     */
    void dropDb() throws DbException;

    /**
     * Defaults are file cylanex_sdk.db, version 1 and no listeners; configs naming the same file
     * share one open DbManagerImpl.
     */
    class DaoConfig {
        private String dbName = "cylanex_sdk.db";
        /**
         * A changed version runs the upgrade listener on the next open of an existing file, then
         * the new version is stored.
         */
        private int dbVersion = 1;
        private DbOpenListener dbOpenListener;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String name) {
            this.dbName = name;
            return this;
        }

        public DaoConfig setDbVersion(int version) {
            this.dbVersion = version;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener listener) {
            this.dbOpenListener = listener;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener listener) {
            this.dbUpgradeListener = listener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }
    }

    interface DbOpenListener {
        /**
         * Called on every new open, after any upgrade and version update.
         */
        void onDbOpened(DbManager db) throws DbException;
    }

    interface DbUpgradeListener {
        /**
         * Called only for an existing file with a different version, before the new version is
         * written; a thrown DbException stops the open.
         */
        void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException;
    }
}
