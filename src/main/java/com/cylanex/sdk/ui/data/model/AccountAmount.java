/*
 * Holds a user's balance figures as strings and builds them from a server reply through format,
 * which wraps the result in a ResultBody with the reply's code, msg and time.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户资产实体
 */
public class AccountAmount {

    private String cardTotal;
    private String giftTotal;
    private String money;
    private String welfare;

    /**
     * Fills an AccountAmount only when "data" is a JSON object; otherwise the ResultBody carries
     * just code, msg and time. Each value is kept as optString renders it, so a numeric money of
     * 12.5 becomes "12.5" and a missing key becomes "".
     */
    public static ResultBody<AccountAmount> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        final long time = jsonObject.optLong("time");

        ResultBody<AccountAmount> result = null;
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            final AccountAmount accountAmount = new AccountAmount();

            JSONObject data = (jsonObject.optJSONObject("data") != null) ? jsonObject.optJSONObject("data") : new JSONObject();

            accountAmount.setMoney(
                    data != null ? data.optString("money") : ""
            );
            accountAmount.setWelfare(
                    data != null ? data.optString("welfare") : ""
            );
            // The server keys are all lowercase, "cardtotal" and "gifttotal", while the fields use
            // camel case.
            accountAmount.setCardTotal(
                    data != null ? data.optString("cardtotal") : "0");

            accountAmount.setGiftTotal(
                    data != null ? data.optString("gifttotal") : "0");

            result = ResultBody.create(accountAmount, code, msg, time);
        } else {
            result = ResultBody.create(code, msg, time);
        }

        return result;
    }

    public String getCardTotal() {
        return cardTotal;
    }

    public String getGiftTotal() {
        return giftTotal;
    }

    public String getMoney() {
        return money;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setCardTotal(String cardTotal) {
        this.cardTotal = cardTotal;
    }

    public void setGiftTotal(String giftTotal) {
        this.giftTotal = giftTotal;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }
}
