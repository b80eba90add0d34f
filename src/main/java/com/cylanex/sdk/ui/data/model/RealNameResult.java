/*
 * Holds a real name and an ID card number parsed from the data object of a server response, with
 * getters that turn null or empty values into empty strings.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameResult {

    private String realName;
    private String idCard;

    public RealNameResult() {
    }

    /**
     * Returns an empty string for a null or empty idCard, while toString prints the raw field,
     * which can show null.
     */
    public String getIdCard() {
        return TextHelper.isNotEmpty(idCard) ? idCard : "";
    }

    public String getRealName() {
        return TextHelper.isNotEmpty(realName) ? realName : "";
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public String toString() {
        return "{" +
                "realName='" + realName + '\'' +
                ", idCard='" + idCard + '\'' +
                '}';
    }

    public static ResultBody<RealNameResult> format(String result) throws JSONException {
        final JSONObject json    = new JSONObject(result);
        final int        code    = json.optInt("code");
        final String     msg     = json.optString("msg");
        final long       time    = json.optLong("time");
        final boolean    hasData = json.has("data") && json.optJSONObject("data") != null;

        if (!hasData) {
            return ResultBody.create(code, msg, time);
        }

        final JSONObject data = json.optJSONObject("data");
        final RealNameResult item = new RealNameResult();
        // Both values come straight from data, not from a nested object; a missing realname or
        // idcard key gives an empty string through optString.
        item.setRealName(null != data ? data.optString("realname") : "");
        item.setIdCard(null != data ? data.optString("idcard") : "");

        return ResultBody.create(item, code, msg, time);
    }
}
