/*
 * Holds per-game sub-account records parsed from a JSON response, tracks which one is selected,
 * and supplies its nickname as wheel-view preview text. format and formatList both turn
 * data.subList into SecondaryAccount objects; format also pairs the list with
 * data.first_user_play. formatAccountList then sets each account's selected flag from the uid
 * stored by AccountManager or from is_default, selecting the first account if nothing matched.
 * getSelectedAccount and getDefaultAccount search such lists. Parcel reading and writing share one
 * fixed field order, and the selected flag is not parceled.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.widget.wheelview.IWheelViewItemCallback;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级账号 model 去除最外层数据
 */
public class SecondaryAccount implements Parcelable, IWheelViewItemCallback {

    private int id;
    private int userId;
    private int gameId;
    /**
     * Stored as received; getNickname returns "" in place of a value that TextHelper.isNotEmpty
     * rejects.
     */
    private String nickname;
    /** 旧昵称 */
    private String oldNickname;
    private String uid;
    private int status;
    /** 创建时间 */
    private String createTime;
    /** 是否已转换 */
    private int isTransfer;
    /** 是否默认 */
    private int isDefault;
    private String mac;
    private String pi;
    private int realStatus;
    /**
     * token, updateTime and deleteTime are never filled by format or formatList; they are set only
     * through the setters or from a Parcel.
     */
    private String token;
    /** 更新时间 */
    private String updateTime;
    /** 删除时间 */
    private String deleteTime;
    /** 是否选中 */
    private boolean isSelected;

    public SecondaryAccount() {

    }

    /**
     * Reads fields in the order writeToParcel writes them. isSelected is not in the Parcel, so an
     * unparceled account always starts unselected.
     */
    protected SecondaryAccount(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        gameId = in.readInt();
        nickname = in.readString();
        oldNickname = in.readString();
        uid = in.readString();
        status = in.readInt();
        createTime = in.readString();
        isTransfer = in.readInt();
        isDefault = in.readInt();
        mac = in.readString();
        pi = in.readString();
        realStatus = in.readInt();
        token = in.readString();
        updateTime = in.readString();
        deleteTime = in.readString();
    }

    public static final Creator<SecondaryAccount> CREATOR = new Creator<SecondaryAccount>() {
        @Override
        public SecondaryAccount createFromParcel(Parcel in) {
            return new SecondaryAccount(in);
        }

        @Override
        public SecondaryAccount[] newArray(int size) {
            return new SecondaryAccount[size];
        }
    };

    /**
     * 格式化数据。
     */
    public static ResultBody<Pair<List<SecondaryAccount>, Integer>> format(String json)
            throws JSONException {
        // 构建返回的结果对象
        ResultBody<Pair<List<SecondaryAccount>, Integer>> returnResult;
        // Throws JSONException for input that is not a JSON object; absent code, msg or time
        // become 0, "" and 0.
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // A missing or non-object "data" gives a result built with the three-argument create, with
        // no payload.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            // getJSONArray, unlike optJSONArray, throws JSONException when "subList" is absent or
            // is not an array, so that exception reaches the caller.
            JSONArray jsonArray = (data!=null)?data.getJSONArray("subList"):new JSONArray();
            List<SecondaryAccount> secondaryAccounts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // The elements map to accounts in array order. token, updateTime, deleteTime and
                // isSelected keep their defaults.
                JSONObject jsonAccount = jsonArray.optJSONObject(i);
                SecondaryAccount account = new SecondaryAccount();
                account.setId(jsonAccount.optInt("id"));
                account.setUserId(jsonAccount.optInt("user_id"));
                account.setGameId(jsonAccount.optInt("game_id"));
                account.setNickname(jsonAccount.optString("nickname"));
                account.setOldNickname(jsonAccount.optString("old_nickname"));
                account.setUid(jsonAccount.optString("uid"));
                account.setStatus(jsonAccount.optInt("status"));
                account.setCreateTime(jsonAccount.optString("createtime"));
                account.setIsTransfer(jsonAccount.optInt("is_transfer"));
                account.setIsDefault(jsonAccount.optInt("is_default"));
                account.setMac(jsonAccount.optString("mac"));
                account.setPi(jsonAccount.optString("pi"));
                account.setRealStatus(jsonAccount.optInt("real_status"));
                secondaryAccounts.add(account);
            }
            // The Pair's second value is data.first_user_play read with optInt, which gives 0 when
            // the key is absent.
            returnResult = ResultBody.create(Pair.create(secondaryAccounts,(data!=null)?data.optInt("first_user_play"):0), code, msg, time);
        } else {
            returnResult = ResultBody.create(code, msg, time);
        }
        return returnResult;
    }

    /**
     * 格式化数据。
     */
    public static ResultBody<List<SecondaryAccount>> formatList(String json) throws JSONException {
        // 构建返回的结果对象
        ResultBody<List<SecondaryAccount>> returnResult;
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // Same parsing as format, but the bare list is returned without first_user_play; the two
        // field mappings should be changed together.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            // As in format, an absent or non-array "subList" throws JSONException here.
            JSONArray jsonArray = (data!=null)?data.getJSONArray("subList"):new JSONArray();
            List<SecondaryAccount> secondaryAccounts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonAccount = jsonArray.optJSONObject(i);
                SecondaryAccount account = new SecondaryAccount();
                account.setId(jsonAccount.optInt("id"));
                account.setUserId(jsonAccount.optInt("user_id"));
                account.setGameId(jsonAccount.optInt("game_id"));
                account.setNickname(jsonAccount.optString("nickname"));
                account.setOldNickname(jsonAccount.optString("old_nickname"));
                account.setUid(jsonAccount.optString("uid"));
                account.setStatus(jsonAccount.optInt("status"));
                account.setCreateTime(jsonAccount.optString("createtime"));
                account.setIsTransfer(jsonAccount.optInt("is_transfer"));
                account.setIsDefault(jsonAccount.optInt("is_default"));
                account.setMac(jsonAccount.optString("mac"));
                account.setPi(jsonAccount.optString("pi"));
                account.setRealStatus(jsonAccount.optInt("real_status"));
                secondaryAccounts.add(account);
            }
            returnResult = ResultBody.create(secondaryAccounts, code, msg, time);
        } else {
            returnResult = ResultBody.create(code, msg, time);
        }
        return returnResult;
    }

    /**
     * 格式化二级账号列表
     *
     * @param accountList 账号列表
     * @return 已设置选中状态的账号列表
     */
    public static List<SecondaryAccount> formatAccountList(List<SecondaryAccount> accountList) {
        if (accountList == null || accountList.isEmpty()) {
            // Collections.emptyList() cannot be modified, so callers must not add to the result of
            // this early return.
            return Collections.emptyList();
        }
        // The same account objects are placed in a new list and their selected flags are changed,
        // so the caller's original elements change too.
        List<SecondaryAccount> secondaryAccountList = new ArrayList<>();
        String uid = AccountManager.with().getUid();
        for (SecondaryAccount secondaryAccount : accountList) {
            // With a non-empty stored uid, an account is selected only when its uid equals it;
            // otherwise accounts with isDefault == 1 are selected. Every flag is overwritten,
            // which clears earlier selections. Example: stored uid "u2" with accounts u1 and u2
            // selects only u2.
            secondaryAccount.setSelected(TextHelper.isNotEmpty(uid)
                    ? secondaryAccount.getUid().equals(uid)
                    : secondaryAccount.getIsDefault() == 1);
            secondaryAccountList.add(secondaryAccount);
        }
        // Fallback when nothing matched, for example a stored uid absent from the list: the first
        // account is selected, so a non-empty result always has at least one selected account.
        if (getSelectedAccount(secondaryAccountList) == null && secondaryAccountList.size() > 0) {
            secondaryAccountList.get(0).setSelected(true);
        }
        return secondaryAccountList;
    }

    /**
     * 获取已设置为默认的账号
     *
     * @param accountList 账号列表
     * @return 已设置为默认的账号，未找到时返回null
     */
    public static SecondaryAccount getDefaultAccount(List<SecondaryAccount> accountList) {
        // Returns null for a null or empty list, or when no account qualifies.
        SecondaryAccount account = null;
        if (accountList == null || accountList.isEmpty()) {
            return account;
        }
        for (SecondaryAccount secondaryAccount : accountList) {
            // Both status == 1 and isDefault == 1 are required; the first match in list order
            // wins.
            if (secondaryAccount.getStatus() == 1 && secondaryAccount.getIsDefault() == 1) {
                account = secondaryAccount;
                break;
            }
        }
        return account;
    }

    /**
     * 获取已设置为选中的账号
     *
     * @param accountList 账号列表
     * @return 已设置为选中的账号，未找到时返回null
     */
    public static SecondaryAccount getSelectedAccount(List<SecondaryAccount> accountList) {
        // The caller must pass a non-null list because there is no null check; an empty list, or
        // one with nothing selected, gives null. The first selected account in list order is
        // returned.
        SecondaryAccount account = null;
        for (SecondaryAccount secondaryAccount : accountList) {
            if (secondaryAccount.isSelected()) {
                account = secondaryAccount;
                break;
            }
        }
        return account;
    }

    /**
     * The wheel shows the nickname, which is "" when getNickname's fallback applies.
     */
    @Override
    public String createWheelPreviewText() {
        return getNickname();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor's order: sixteen fields, with isSelected excluded.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeInt(gameId);
        dest.writeString(nickname);
        dest.writeString(oldNickname);
        dest.writeString(uid);
        dest.writeInt(status);
        dest.writeString(createTime);
        dest.writeInt(isTransfer);
        dest.writeInt(isDefault);
        dest.writeString(mac);
        dest.writeString(pi);
        dest.writeInt(realStatus);
        dest.writeString(token);
        dest.writeString(updateTime);
        dest.writeString(deleteTime);
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public int getGameId() {
        return gameId;
    }

    public int getId() {
        return id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public String getMac() {
        return mac;
    }

    public String getNickname() {
        // Falls back to "" whenever TextHelper.isNotEmpty rejects the stored nickname.
        return TextHelper.isNotEmpty(nickname)?nickname:"";
    }

    public String getOldNickname() {
        return oldNickname;
    }

    public String getPi() {
        return pi;
    }

    public int getRealStatus() {
        return realStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOldNickname(String oldNickname) {
        this.oldNickname = oldNickname;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    /**
     * Set by formatAccountList and read by getSelectedAccount; it is not carried through a Parcel.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Uses the raw nickname field rather than getNickname, so an unset nickname prints as
        // null. The selected flag is not included.
        return "{" + "id=" + id + ", userId=" + userId + ", gameId=" + gameId + ", nickname='"
                + nickname + '\'' + ", oldNickname='" + oldNickname + '\'' + ", uid='" + uid + '\''
                + ", status=" + status + ", createTime='" + createTime + '\'' + ", isTransfer="
                + isTransfer + ", isDefault=" + isDefault + ", mac='" + mac + '\'' + ", pi='" + pi
                + '\'' + ", realStatus=" + realStatus + ", token='" + token + '\'' + ", updateTime='"
                + updateTime + '\'' + ", deleteTime='" + deleteTime + '\'' + '}';
    }
}
