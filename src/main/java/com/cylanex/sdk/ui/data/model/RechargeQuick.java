/*
 * Parses a JSON response into a list of recharge amount options wrapped in a ResultBody. format
 * takes code, msg and time from the top level. When "data" is an object, it uses
 * data.configDataArr if that array is non-empty and otherwise falls back to data.notActivity,
 * mapping each element's integer fields the same way in both branches. is_user_define and
 * is_select are not read from JSON: the parser sets both to 0, and any other value must come
 * through the setters.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值金额
 */

public class RechargeQuick {
    private int id;
    private int app_recharge_id;
    private int recharge;
    private int give;
    private int repurchase;
    private int is_referee;
    /**
     * Neither this field nor is_select comes from the response; format initialises both to 0.
     */
    private int is_user_define;
    private int is_select;

    public static ResultBody<List<RechargeQuick>> format(String json) throws JSONException {
        // 构建返回的结果对象
        ResultBody<List<RechargeQuick>> returnResult;
        // Throws JSONException if json is not a JSON object; absent code, msg or time become 0, ""
        // and 0.
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // When "data" is missing or is not an object, the three-argument create is used and no
        // list is attached.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            List<RechargeQuick> rechargeQuicks = new ArrayList<>();
            // data is non-null here because of the check above.
            JSONArray jsonArray = data.optJSONArray("configDataArr");
            // Only one source array is used. For example, configDataArr with 3 entries gives 3
            // options, and notActivity is ignored. An absent or empty configDataArr switches to
            // notActivity. If both are absent or empty, an empty list is still attached.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonRecharge = jsonArray.optJSONObject(i);
                    RechargeQuick rechargeQuick = new RechargeQuick();
                    // optInt gives 0 for any key that is absent or cannot be read as a number.
                    rechargeQuick.setId(jsonRecharge.optInt("id"));
                    rechargeQuick.setApp_recharge_id(jsonRecharge.optInt("app_recharge_id"));
                    rechargeQuick.setRecharge(jsonRecharge.optInt("recharge"));
                    rechargeQuick.setGive(jsonRecharge.optInt("give"));
                    rechargeQuick.setRepurchase(jsonRecharge.optInt("repurchase"));
                    rechargeQuick.setIs_referee(jsonRecharge.optInt("is_referee"));
                    // Fixed at 0 whatever the element contains.
                    rechargeQuick.setIs_user_define(0);
                    rechargeQuick.setIs_select(0);
                    rechargeQuicks.add(rechargeQuick);
                }
            } else {
                // 无活动配置时使用 notActivity 列表
                JSONArray jsonArrayDefault = data.optJSONArray("notActivity");
                if (jsonArrayDefault != null && jsonArrayDefault.length() > 0) {
                    for (int j = 0; j < jsonArrayDefault.length(); j++) {
                        // Same field mapping as the configDataArr branch, so a field added to one
                        // loop must be added to the other to keep both sources alike.
                        JSONObject jsonRecharge = jsonArrayDefault.optJSONObject(j);
                        RechargeQuick rechargeQuick = new RechargeQuick();
                        rechargeQuick.setId(jsonRecharge.optInt("id"));
                        rechargeQuick.setApp_recharge_id(jsonRecharge.optInt("app_recharge_id"));
                        rechargeQuick.setRecharge(jsonRecharge.optInt("recharge"));
                        rechargeQuick.setGive(jsonRecharge.optInt("give"));
                        rechargeQuick.setRepurchase(jsonRecharge.optInt("repurchase"));
                        rechargeQuick.setIs_referee(jsonRecharge.optInt("is_referee"));
                        rechargeQuick.setIs_user_define(0);
                        rechargeQuick.setIs_select(0);
                        rechargeQuicks.add(rechargeQuick);
                    }
                }
            }
            // The list may be empty here, but it is never null.
            returnResult = ResultBody.create(rechargeQuicks, code, msg, time);
        } else {
            returnResult = ResultBody.create(code, msg, time);
        }
        return returnResult;
    }

    public int getApp_recharge_id() {
        return app_recharge_id;
    }

    public int getGive() {
        return give;
    }

    public int getId() {
        return id;
    }

    public int getIs_referee() {
        return is_referee;
    }

    public int getIs_select() {
        return is_select;
    }

    public int getIs_user_define() {
        return is_user_define;
    }

    public int getRecharge() {
        return recharge;
    }

    public int getRepurchase() {
        return repurchase;
    }

    public void setApp_recharge_id(int app_recharge_id) {
        this.app_recharge_id = app_recharge_id;
    }

    public void setGive(int give) {
        this.give = give;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_referee(int is_referee) {
        this.is_referee = is_referee;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    public void setIs_user_define(int is_user_define) {
        this.is_user_define = is_user_define;
    }

    public void setRecharge(int recharge) {
        this.recharge = recharge;
    }

    public void setRepurchase(int repurchase) {
        this.repurchase = repurchase;
    }
}
