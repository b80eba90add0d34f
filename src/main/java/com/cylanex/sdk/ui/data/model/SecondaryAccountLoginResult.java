/*
 * Parses a secondary-account login response into a ResultBody, and its column annotations map it
 * onto the secondary_account table. format reads code, msg and time from the top level, then takes
 * one of three branches by code. Code 200 fills every field from data and its nested Info object,
 * code 2 fills only firstTime, and any other code gives a body with no payload.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "secondary_account")
public class SecondaryAccountLoginResult {
    @Column(name = "uid", autoGen = false, isId = true)
    private String uid;
    @Column(name = "id")
    private int id;
    @Column(name = "game_id")
    private int gameId;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "user_play_token")
    private String userPlayToken;
    @Column(name = "id_card")
    private String idCard;
    @Column(name = "real_name")
    private String realName;
    @Column(name = "pi")
    private String pi;
    @Column(name = "real_status")
    private int realStatus;
    @Column(name = "visitors")
    private int visitors;
    @Column(name = "first_time")
    private String firstTime;

    /**
     * Throws JSONException only when jsonString itself is not a JSON object. Missing fields fall
     * back to opt defaults, so an absent code reads as 0 and lands in the no-payload branch.
     */
    public static ResultBody<SecondaryAccountLoginResult> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");

        ResultBody<SecondaryAccountLoginResult> result;
        // data must be a JSON object, not merely present. A data value of null or an array fails
        // optJSONObject and drops to the else branch even when the code is 200.
        if (code == 200 && jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            // Account fields come from data.Info, while visitors and firstTime are read from data
            // itself, one level up.
            JSONObject infoJson = dataJson.optJSONObject("Info");
            SecondaryAccountLoginResult resultData = new SecondaryAccountLoginResult();
            resultData.setId(infoJson.optInt("id"));
            resultData.setGameId(infoJson.optInt("game_id"));
            resultData.setNickname(infoJson.optString("nickname"));
            resultData.setUid(infoJson.optString("uid"));
            resultData.setUserPlayToken(infoJson.optString("user_play_token"));
            // The response keys idcard and realname map onto idCard and realName. Missing string
            // keys become an empty string through optString, and missing numbers become 0.
            resultData.setIdCard(infoJson.optString("idcard"));
            resultData.setRealName(infoJson.optString("realname"));
            resultData.setPi(infoJson.optString("pi"));
            resultData.setRealStatus(infoJson.optInt("real_status"));
            resultData.setVisitors(dataJson.optInt("visitors"));
            resultData.setFirstTime(dataJson.optString("first_time"));
            result = ResultBody.create(resultData, code, message, time);
        } else if (code == 2 && jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            SecondaryAccountLoginResult resultData = new SecondaryAccountLoginResult();
            resultData.setFirstTime(dataJson != null ? dataJson.optString("first_time") : "");
            result = ResultBody.create(resultData, code, message, time);
        } else {
            result = ResultBody.create(code, message, time);
        }

        return result;
    }

    public String getFirstTime() {
        // Returns firstTime only when TextHelper.isNotEmpty accepts it, otherwise an empty string.
        // The other string getters use the same pattern, except getPi.
        return TextHelper.isNotEmpty(firstTime) ? firstTime : "";
    }

    public int getGameId() {
        return gameId;
    }

    public int getId() {
        return id;
    }

    public String getIdCard() {
        return TextHelper.isNotEmpty(idCard) ? idCard : "";
    }

    public String getNickname() {
        return TextHelper.isNotEmpty(nickname) ? nickname : "";
    }

    public String getPi() {
        // Returns the stored value as is, without the empty-string fallback that the other string
        // getters apply.
        return pi;
    }

    public String getRealName() {
        return TextHelper.isNotEmpty(realName) ? realName : "";
    }

    public int getRealStatus() {
        return realStatus;
    }

    public String getUid() {
        return TextHelper.isNotEmpty(uid) ? uid : "";
    }

    public String getUserPlayToken() {
        return TextHelper.isNotEmpty(userPlayToken) ? userPlayToken : "";
    }

    public int getVisitors() {
        return visitors;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserPlayToken(String userPlayToken) {
        this.userPlayToken = userPlayToken;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    @Override
    public String toString() {
        // Includes userPlayToken, idCard and realName verbatim, so any log of this string contains
        // those values.
        return "{" +
                "uid='" + uid + '\'' +
                ", id=" + id +
                ", gameId=" + gameId +
                ", nickname='" + nickname + '\'' +
                ", userPlayToken='" + userPlayToken + '\'' +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                ", pi='" + pi + '\'' +
                ", realStatus=" + realStatus +
                ", visitors=" + visitors +
                ", firstTime=" + firstTime +
                '}';
    }
}
