/*
 * Keeps one set of SDK start-up options in the default database and reads the game fields back
 * from it. save writes the given option and reports through the callback. The getters go through
 * getOption, which returns an empty Option when no row is stored or the read fails, so callers
 * never get null.
 */
package com.cylanex.sdk.ui.data.db;

import com.cylanex.sdk.core.db.DbManager;
import com.cylanex.sdk.core.db.DbManagerImpl;
import com.cylanex.sdk.core.ex.DbException;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.open.data.Option;

/**
 * SDK初始化参数：保存在默认数据库的 option 表（渠道数据也从这里读取）
 */
public class OptionManager {
    private static final OptionManager INSTANCE = new OptionManager();

    public static OptionManager with() {
        return INSTANCE;
    }

    public void save(Option option, Option.OnOptionSaveCallback callback) {
        try {
            DbManager db = DbManagerImpl.getInstance(new DbManager.DaoConfig());
            // delete is called with a null condition before saveOrUpdate; a DbException from
            // either call skips onSuccess and reports the failure text instead.
            db.delete(Option.class, null);
            db.saveOrUpdate(option);
            callback.onSuccess(option);
        } catch (DbException e) {
            LogHelper.e("保存初始化参数失败", e);
            callback.onFailure("保存初始化参数失败");
        }
    }

    public String getGameId() {
        return getOption().getGameId();
    }

    public String getGameName() {
        return getOption().getGameName();
    }

    private Option getOption() {
        Option option = null;
        try {
            option = DbManagerImpl.getInstance(new DbManager.DaoConfig()).findFirst(Option.class);
        } catch (DbException e) {
            LogHelper.e("读取初始化参数失败", e);
        }
        // An empty Option stands in for a missing row or a failed read, so getGameId and
        // getGameName can call straight through.
        return option != null ? option : new Option();
    }
}
