/*
 * Keeps the logged-in state in the local database through one shared instance. It stores one main
 * account row and one secondary account row, each replaced wholesale on save, plus one login
 * record per account id. The getters read the stored row on every call and return empty strings
 * when nothing is stored. isAuthToken combines the account's expiry with its login record.
 * Database errors are logged and turned into false, null, an empty list or a no-op instead of
 * being thrown.
 */
package com.cylanex.sdk.ui.data.db;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.db.DbManager;
import com.cylanex.sdk.core.db.DbManagerImpl;
import com.cylanex.sdk.core.ex.DbException;
import com.cylanex.sdk.core.util.KeyValue;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.auth.AuthType;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.LoginRecord;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 账号存储：主账号（account 表）、当前小号（secondary_account 表）和登录记录（login_record 表）
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager with() {
        return INSTANCE;
    }

    /**
     * 保存登录的主账号和登录记录，回调是否保存成功；保存后该账号下次可自动登录
     *
     * @param account 登录的账号
     * @param name    登录时输入的账号（用户名或手机号）
     * @param type    登录方式
     */
    public void save(Account account, String name, AuthType type, Callback.Callable<Boolean> callback) {
        boolean isSaved = false;
        try {
            DbManager db = db();
            // Clearing the table first keeps a single stored account, so findFirst returns the one
            // just saved.
            db.delete(Account.class, null);
            db.saveOrUpdate(account);
            // 记录以账号id为主键，每个账号保留最近一次登录
            db.saveOrUpdate(LoginRecord.create(account.getId(), name, type.name()));
            // The flag is keyed by id; for example, account 42 gives the key 42_auto_login.
            PreferencesHelper.getDefault().put(String.format("%s_auto_login", account.getId()), true);
            isSaved = true;
        } catch (DbException e) {
            LogHelper.e("保存账号失败", e);
        }
        // The callback runs on the calling thread whether or not saving worked. On failure, steps
        // that already ran, such as the delete, are not undone.
        callback.call(isSaved);
    }

    public void saveSecondaryAccount(SecondaryAccountLoginResult secondaryAccount, OnConsumer<SecondaryAccountLoginResult> callback) {
        try {
            DbManager db = db();
            db.delete(SecondaryAccountLoginResult.class, null);
            db.saveOrUpdate(secondaryAccount);
        } catch (DbException e) {
            LogHelper.e("保存小号失败", e);
        }
        // Unlike save, this callback always receives the account, even if storing it failed.
        callback.accept(secondaryAccount);
    }

    public Account getAccount() {
        return findFirst(Account.class);
    }

    public SecondaryAccountLoginResult getSecondaryAccount() {
        return findFirst(SecondaryAccountLoginResult.class);
    }

    /**
     * 已保存主账号的token可用：不为空，且未超过登录时起的有效期（expires_in 秒，为0时不限）
     */
    public boolean isAuthToken() {
        Account account = getAccount();
        if (account == null || TextHelper.isEmpty(account.getToken())) {
            return false;
        }
        // A zero or negative expiry means no time limit, so only a non-empty token is required.
        if (account.getExpiresIn() <= 0) {
            return true;
        }
        // Searches all records for this account's id; with no matching record, the token counts as
        // expired.
        for (LoginRecord record : findLoginRecordByType(null)) {
            if (record.getId() == account.getId()) {
                // Example: expires_in 7200 and a record time T mean the token is valid until T +
                // 7200000 ms. The 1000L keeps the product in long arithmetic.
                return System.currentTimeMillis() < record.getTimeMillis() + account.getExpiresIn() * 1000L;
            }
        }
        return false;
    }

    public boolean isRealNameAuth() {
        Account account = getAccount();
        return account != null && account.isRealNameAuth();
    }

    public String getToken() {
        Account account = getAccount();
        return account != null ? account.getToken() : "";
    }

    public String getUsername() {
        Account account = getAccount();
        return account != null && account.getUsername() != null ? account.getUsername() : "";
    }

    public String getMobile() {
        Account account = getAccount();
        return account != null ? account.getMobile() : "";
    }

    public String getRealName() {
        Account account = getAccount();
        return account != null ? account.getRealName() : "";
    }

    public String getIdCard() {
        Account account = getAccount();
        return account != null ? account.getIdCard() : "";
    }

    /**
     * 当前小号的uid
     */
    public String getUid() {
        SecondaryAccountLoginResult secondaryAccount = getSecondaryAccount();
        return secondaryAccount != null ? secondaryAccount.getUid() : "";
    }

    public String getUserPlayToken() {
        SecondaryAccountLoginResult secondaryAccount = getSecondaryAccount();
        return secondaryAccount != null ? secondaryAccount.getUserPlayToken() : "";
    }

    /**
     * 用服务端返回的账号信息更新已保存的同一账号
     */
    public void modifyAccount(Account account) {
        Account stored = getAccount();
        // A different or missing stored account is left untouched, so a reply for another account
        // is ignored.
        if (stored != null && stored.getId() == account.getId()) {
            try {
                db().saveOrUpdate(account);
            } catch (DbException e) {
                LogHelper.e("更新账号失败", e);
            }
        }
    }

    public void modifyAccount(KeyValue... values) {
        try {
            // A null condition updates every row, which here is the single stored account.
            db().update(Account.class, null, values);
        } catch (DbException e) {
            LogHelper.e("更新账号失败", e);
        }
    }

    public void modifyMobile(String mobile) {
        modifyAccount(new KeyValue("mobile", mobile));
    }

    public void modifyRealName(String realName, String idCard) {
        modifyAccount(new KeyValue("real_name", realName), new KeyValue("id_card", idCard));
    }

    public void clearAccount() {
        delete(Account.class);
    }

    public void clearSecondaryAccount() {
        delete(SecondaryAccountLoginResult.class);
    }

    /**
     * 某种登录方式的登录记录，最近的在前；type 为 null 时为全部记录
     */
    public List<LoginRecord> findLoginRecordByType(AuthType type) {
        List<LoginRecord> records = new ArrayList<>();
        try {
            // A null type passes no condition and returns every record; a read error leaves the
            // list empty.
            records.addAll(db().findAll(LoginRecord.class, type != null ? new KeyValue("auth_type", type.name()) : null));
        } catch (DbException e) {
            LogHelper.e("读取登录记录失败", e);
        }
        Collections.sort(records, new Comparator<LoginRecord>() {
            @Override
            public int compare(LoginRecord o1, LoginRecord o2) {
                // The arguments are reversed to sort newest first.
                return Long.compare(o2.getTimeMillis(), o1.getTimeMillis());
            }
        });
        return records;
    }

    private DbManager db() throws DbException {
        // Each call asks DbManagerImpl for the manager with a default config, so this class holds
        // no handle.
        return DbManagerImpl.getInstance(new DbManager.DaoConfig());
    }

    private <T> T findFirst(Class<T> type) {
        try {
            return db().findFirst(type);
        } catch (DbException e) {
            LogHelper.e("读取账号失败", e);
            // Returning null covers both an empty table and a read failure, which callers cannot
            // tell apart.
            return null;
        }
    }

    private void delete(Class<?> type) {
        try {
            db().delete(type, null);
        } catch (DbException e) {
            LogHelper.e("删除账号失败", e);
        }
    }
}
