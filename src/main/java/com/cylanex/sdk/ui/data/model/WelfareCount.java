/*
 * Holds welfare counters for discounts, gifts, activities and trades, plus an activity badge flag,
 * and parses them from a response's data object. format copies each count with optInt, so a
 * missing key reads as 0, and derives the badge from act_bt_read. A response without a data object
 * yields a body with no payload.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfareCount {
    /**
     * The fields are public and also have getters and setters, so callers can read or change them
     * either way. format writes them only through the setters.
     */
    public int discountTotalCount;
    public int discountReceivedCount;
    public int giftTotalCount;
    public int giftReceivedCount;
    public int activityTotalCount;
    public boolean activityBadge;
    public int tradeTotalCount;

    public WelfareCount() {
    }

    public int getActivityTotalCount() {
        return activityTotalCount;
    }

    public int getDiscountReceivedCount() {
        return discountReceivedCount;
    }

    public int getDiscountTotalCount() {
        return discountTotalCount;
    }

    public int getGiftReceivedCount() {
        return giftReceivedCount;
    }

    public int getGiftTotalCount() {
        return giftTotalCount;
    }

    public int getTradeTotalCount() {
        return tradeTotalCount;
    }

    public boolean isActivityBadge() {
        return activityBadge;
    }

    public void setActivityBadge(boolean activityBadge) {
        this.activityBadge = activityBadge;
    }

    public void setActivityTotalCount(int activityTotalCount) {
        this.activityTotalCount = activityTotalCount;
    }

    public void setDiscountReceivedCount(int discountReceivedCount) {
        this.discountReceivedCount = discountReceivedCount;
    }

    public void setDiscountTotalCount(int discountTotalCount) {
        this.discountTotalCount = discountTotalCount;
    }

    public void setGiftReceivedCount(int giftReceivedCount) {
        this.giftReceivedCount = giftReceivedCount;
    }

    public void setGiftTotalCount(int giftTotalCount) {
        this.giftTotalCount = giftTotalCount;
    }

    public void setTradeTotalCount(int tradeTotalCount) {
        this.tradeTotalCount = tradeTotalCount;
    }

    /**
     * Throws JSONException only when jsonString is not a JSON object; the individual counts never
     * make parsing fail.
     */
    public static ResultBody<WelfareCount> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");

        ResultBody<WelfareCount> result;
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            WelfareCount welfareCount = new WelfareCount();
            // coupon_total and coupon_already_total feed the discount fields, and gift_total and
            // gift_already_total feed the gift fields. The dataJson null checks fall back to 0, as
            // optInt does for a missing key.
            welfareCount.setDiscountTotalCount(dataJson != null ? dataJson.optInt("coupon_total") : 0);
            welfareCount.setDiscountReceivedCount(dataJson != null ? dataJson.optInt("coupon_already_total") : 0);
            welfareCount.setGiftTotalCount(dataJson != null ? dataJson.optInt("gift_total") : 0);
            welfareCount.setGiftReceivedCount(dataJson != null ? dataJson.optInt("gift_already_total") : 0);
            welfareCount.setActivityTotalCount(dataJson != null ? dataJson.optInt("ctivity_total") : 0);
            int actBtRead = dataJson != null ? dataJson.optInt("act_bt_read") : 0 ;
            // The badge is on unless act_bt_read is exactly 1. A value of 1 gives false, while 0,
            // 2 or a missing key (read as 0) all give true.
            welfareCount.setActivityBadge(actBtRead != 1);
            welfareCount.setTradeTotalCount(dataJson != null ? dataJson.optInt("trading_total") : 0);
            result = ResultBody.create(welfareCount, code, message, time);
        } else {
            result = ResultBody.create(code, message, time);
        }
        return result;
    }
}
