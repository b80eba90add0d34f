/*
 * Parses a JSON response into a ResultBody holding a list of rebate order records, each a plain
 * mutable holder with no parcel support. format reads code, msg and time from the root, returns
 * early when data is not an object, and otherwise fills one instance per element of data.list
 * through the setters. Ids, flags and status are ints read with optInt, so a missing or
 * non-numeric value becomes 0; money, times, names and order numbers are kept as strings with no
 * parsing.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateOrderList {


    /**
     * Throws JSONException only when the root text is not a JSON object. Example:
     * {"code":0,"msg":"","time":0,"data":{"list":[{"id":"12","status":"x"}]}} gives one record
     * with id 12, because optInt converts the numeric string, status 0 because "x" is not a
     * number, and "" for every absent string key.
     */
    public static ResultBody<List<RebateOrderList>> format(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        int code = root.optInt("code");
        String msg = root.optString("msg");
        long time = root.optLong("time");
        // Missing, null or non-object data gives a result carrying only code, msg and time, with
        // no list at all.
        if ((!root.has("data")) || (root.optJSONObject("data") == null)) {
            return ResultBody.create(code, msg, time);
        }
        JSONObject data = root.optJSONObject("data");
        List<RebateOrderList> list = new ArrayList<>();
        JSONArray array;
        if (data != null) {
            array = data.optJSONArray("list");
        } else {
            array = new JSONArray();
        }
        int index = 0;
        // A data object without a "list" array leaves array null, so the loop bound is 0 and the
        // result carries an empty list.
        while (index < (array != null ? array.length() : 0)) {
            // Every element must be a JSON object; for any other value optJSONObject returns null
            // and the following call throws NullPointerException.
            JSONObject item = array.optJSONObject(index);
            RebateOrderList order = new RebateOrderList();
            // An int of 0 here cannot be told apart from a missing key, since optInt returns 0 in
            // both cases.
            order.setId(item.optInt("id"));
            order.setUid(item.optString("uid"));
            order.setUserId(item.optInt("user_id"));
            order.setGameId(item.optInt("game_id"));
            order.setGameServer(item.optString("game_server"));
            order.setRoleId(item.optString("role_id"));
            order.setRoleName(item.optString("role_name"));
            // Kept as text; optString turns a JSON number such as 6.5 into "6.5", and no
            // arithmetic is done on it here.
            order.setRechargeMoney(item.optString("recharge_money"));
            order.setIsRead(item.optInt("is_read"));
            order.setRechargeTime(item.optString("recharge_time"));
            order.setApplyProp(item.optString("apply_prop"));
            order.setRemarks(item.optString("remarks"));
            order.setStatus(item.optInt("status"));
            // Several keys are all lowercase while the fields are camel case (createtime,
            // updatetime, endtime, starttime, btordernumber, btspendordernumber), so renaming a
            // field does not change the key it is read from.
            order.setCreateTime(item.optString("createtime"));
            order.setBtId(item.optInt("bt_id"));
            order.setFinishTime(item.optString("finish_time"));
            order.setUpdateTime(item.optString("updatetime"));
            order.setAdminRemarks(item.optString("admin_remarks"));
            order.setTypeId(item.optInt("type_id"));
            order.setEndTime(item.optString("endtime"));
            order.setStartTime(item.optString("starttime"));
            order.setBtOrderNumber(item.optString("btordernumber"));
            order.setBtSpendOrderNumber(item.optString("btspendordernumber"));
            order.setGameName(item.optString("game_name"));
            order.setIcon(item.optString("icon"));
            order.setCpId(item.optInt("cp_id"));
            order.setTitle(item.optString("title"));
            order.setNickname(item.optString("nickname"));
            order.setIntercept(item.optString("intercept"));
            list.add(order);
            index += 1;
        }
        return ResultBody.create(list, code, msg, time);
    }


    /**
     * Each of these fields is filled by format from exactly one JSON key; none is final, so any
     * caller holding a record can change it later.
     */
    private String uid;
    private int btId;
    private int id;
    private int userId;
    private int gameId;
    private int isRead;
    private int cpId;
    private int typeId;
    private int status;
    private String gameServer;
    private String startTime;
    private String endTime;
    private String roleId;
    private String applyProp;
    private String remarks;
    private String rechargeMoney;
    private String rechargeTime;
    private String roleName;
    private String adminRemarks;
    private String createTime;
    private String btSpendOrderNumber;
    private String btOrderNumber;
    private String updateTime;
    private String finishTime;
    private String gameName;
    private String icon;
    private String title;
    private String nickname;
    private String intercept;

    /**
     * format starts from this constructor, so strings stay null and ints stay 0 until their setter
     * runs.
     */
    public RebateOrderList() {
    }

    /**
     * Getters return the stored value as is, with no conversion or default; a record not built by
     * format may return null for any string.
     */
    public String getUid() {
        return this.uid;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getBtId() {
        return this.btId;
    }

    public int getId() {
        return this.id;
    }

    public int getIsRead() {
        return this.isRead;
    }

    public int getCpId() {
        return this.cpId;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getApplyProp() {
        return this.applyProp;
    }

    public String getFinishTime() {
        return this.finishTime;
    }

    public String getAdminRemarks() {
        return this.adminRemarks;
    }

    public String getBtOrderNumber() {
        return this.btOrderNumber;
    }

    public String getBtSpendOrderNumber() {
        return this.btSpendOrderNumber;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public int getGameId() {
        return this.gameId;
    }

    public String getGameServer() {
        return this.gameServer;
    }

    public String getRechargeMoney() {
        return this.rechargeMoney;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getRechargeTime() {
        return this.rechargeTime;
    }

    /**
     * Holds whatever number the server sent under "status", or 0 when it was missing or not
     * numeric; no mapping of codes is done here.
     */
    public int getStatus() {
        return this.status;
    }

    public String getTitle() {
        return this.title;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getIntercept() {
        return this.intercept;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBtId(int btId) {
        this.btId = btId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public void setAdminRemarks(String adminRemarks) {
        this.adminRemarks = adminRemarks;
    }

    public void setBtSpendOrderNumber(String btSpendOrderNumber) {
        this.btSpendOrderNumber = btSpendOrderNumber;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setApplyProp(String applyProp) {
        this.applyProp = applyProp;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public void setBtOrderNumber(String btOrderNumber) {
        this.btOrderNumber = btOrderNumber;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Setters store the given value without checks, so null and empty strings are accepted.
     */
    public void setIntercept(String intercept) {
        this.intercept = intercept;
    }
}
