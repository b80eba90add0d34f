/*
 * Parses a JSON response whose "data" object holds a "list" array into GameTradeList records,
 * wrapped in a ResultBody with the response's code, msg and time. The records carry strings for
 * names, prices, times and order numbers, plus an int id, and are filled through their setters
 * inside format. Without a "data" object, format returns the ResultBody overload that holds no
 * data.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTradeList {

    private String game_name;
    private String icon;
    private String price;
    private String payamount;
    private String title;
    private String createtime;
    private String ordernumber;
    private int id;
    private String game_server;
    private String features;

    public String getCreatetime() {
        return createtime;
    }

    public String getFeatures() {
        return features;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getGame_server() {
        return game_server;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public String getPayamount() {
        return payamount;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setGame_server(String game_server) {
        this.game_server = game_server;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static ResultBody<List<GameTradeList>> format(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // "data" must be a JSON object here. An array or a string in that place sends the call to
        // the no-data branch.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {

            JSONObject dataObj = jsonObject.optJSONObject("data");
            // When "data" has no "list" key, optJSONArray yields null and the loop guard below
            // runs zero times, so {"data":{}} gives an empty list instead of the no-data result.
            JSONArray jsonArray = dataObj != null ? dataObj.optJSONArray("list") : new JSONArray();
            List<GameTradeList> list = new ArrayList<>();
            JSONObject json;

            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                json = jsonArray.optJSONObject(i);

                GameTradeList gameTradeList = new GameTradeList();
                gameTradeList.setGame_name(json.optString("game_name"));
                gameTradeList.setIcon(json.optString("icon"));
                // Price and pay amount are kept as the strings received, so no rounding or number
                // conversion happens here; a value of 9.90 arrives as "9.90" only if the server
                // sent it as a string.
                gameTradeList.setPrice(json.optString("price"));
                gameTradeList.setPayamount(json.optString("payamount"));
                gameTradeList.setTitle(json.optString("title"));
                gameTradeList.setCreatetime(json.optString("createtime"));
                gameTradeList.setOrdernumber(json.optString("ordernumber"));
                // A missing or non-numeric id becomes 0, while a missing string key becomes "".
                gameTradeList.setId(json.optInt("id"));
                gameTradeList.setGame_server(json.optString("game_server"));
                gameTradeList.setFeatures(json.optString("features"));

                list.add(gameTradeList);
            }

            return ResultBody.create(list, code, msg, time);
        } else {
            return ResultBody.create(code, msg, time);
        }
    }
}
