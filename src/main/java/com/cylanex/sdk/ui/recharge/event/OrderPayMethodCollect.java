/*
 * Holds one payment method's code, amount and extend id. toJson turns a map of these, keyed by
 * RechargeMethod, into a JSON array string. The getters turn null or empty fields into empty
 * strings, so toJson and toString never emit null for them.
 */
package com.cylanex.sdk.ui.recharge.event;

import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment method's share of an order: code, amount and extend id, serialized for the request
 * by toJson.
 */
public class OrderPayMethodCollect {
    private String code;
    private String amount;
    private String extend;

    public OrderPayMethodCollect() {
    }

    public OrderPayMethodCollect(String code, String amount, String extend) {
        this.code = code;
        this.amount = amount;
        this.extend = extend;
    }

    /**
     * The shorter create overloads fill the missing amount and extend with empty strings.
     */
    public static OrderPayMethodCollect create(String code) {
        return create(code, "", "");
    }

    public static OrderPayMethodCollect create(String code, String amount) {
        return create(code, amount, "");
    }

    public static OrderPayMethodCollect create(String code, String amount, String extend) {
        return new OrderPayMethodCollect(code, amount, extend);
    }

    /**
     * Only the map values are serialized; the RechargeMethod keys are ignored, and array order
     * follows the map's iteration order. A null map gives an empty string, while an empty map
     * gives "[]".
     */
    public static String toJson(Map<RechargeMethod, OrderPayMethodCollect> payMap) {
        if (payMap == null) {
            return "";
        }

        final JSONArray jsonArray = new JSONArray();
        for (Map.Entry<RechargeMethod, OrderPayMethodCollect> entry : payMap.entrySet()) {
            OrderPayMethodCollect payMethodCollect = entry.getValue();
            // An entry that fails is logged and left out, so the array can hold fewer elements
            // than the map.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pay_code", payMethodCollect.getCode());
                jsonObject.put("pay_amount", payMethodCollect.getAmount());
                jsonObject.put("pay_extend_id", payMethodCollect.getExtend());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                LogHelper.d("支付方式转json失败!");
                e.printStackTrace();
            }
        }

        String json = jsonArray.toString();
        LogHelper.d("支付方式json串：" + json);

        return json;
    }

    /**
     * Null and empty both come back as "", so callers cannot tell an unset amount from one set to
     * empty.
     */
    public String getAmount() {
        return TextHelper.isNotEmpty(amount) ? amount : "";
    }

    public String getCode() {
        return TextHelper.isNotEmpty(code) ? code : "";
    }

    public String getExtend() {
        return TextHelper.isNotEmpty(extend) ? extend : "";
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "{" +
                "code:\"" + getCode() + "\"" +
                ", amount:" + "\"" + getAmount() + "\"" +
                ", extend:" + "\"" + getExtend() + "\"" +
                '}';
    }
}
