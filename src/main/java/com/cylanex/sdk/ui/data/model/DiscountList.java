/*
 * Turns a JSON response whose "data" member is an array into a list of DiscountList records,
 * wrapped in a ResultBody together with the response's code, msg and time. When "data" is absent
 * or is not an array, format returns the ResultBody overload that carries only code, msg and time.
 * The rest of the class is plain getters and setters that format fills one field at a time.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountList {

    /**
     * format never reads "game_ids", so it stays null unless setGame_ids is called.
     */
    private String game_ids;
    private String expire;

    public static ResultBody<List<DiscountList>> format(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        // optInt and optLong give 0 and optString gives "" when the key is missing, so a body such
        // as {"data":[]} still parses, with code 0 and msg "".
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // Both tests must pass to take the list branch; for example {"code":1,"data":{}} has
        // "data", but it is not an array, so the no-data ResultBody is returned.
        if (jsonObject.has("data") && jsonObject.optJSONArray("data") != null) {

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            List<DiscountList> list = new ArrayList<>();
            JSONObject json;

            // An empty "data" array gives zero iterations, so the caller gets an empty list rather
            // than the no-data result.
            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                json = jsonArray.optJSONObject(i);

                DiscountList discountDetail = new DiscountList();
                // Each missing key falls back to 0 or "" through the opt getters. An element
                // holding only {"id":5} therefore becomes a record with id 5, empty strings and
                // zero counts.
                discountDetail.setId(json.optInt("id"));
                discountDetail.setName(json.optString("name"));
                discountDetail.setAmount(json.optString("amount"));
                discountDetail.setThreshold(json.optString("threshold"));
                discountDetail.setBegintime(json.optInt("begintime"));
                discountDetail.setClosetime(json.optInt("closetime"));
                discountDetail.setStatus(json.optInt("status"));
                discountDetail.setStock(json.optInt("stock"));
                discountDetail.setTotal(json.optInt("total"));
                discountDetail.setRange(json.optString("range"));
                discountDetail.setEndtime(json.optString("endtime"));
                discountDetail.setIs_receive(json.optInt("is_receive"));
                discountDetail.setExpire(json.optString("expire"));
                discountDetail.setIs_term(json.optInt("is_term"));

                list.add(discountDetail);
            }

            return ResultBody.create(list, code, msg, time);
        } else {
            return ResultBody.create(code, msg, time);
        }
    }

    /**
     * Declaring these fields after format has no effect on behaviour, because field order does not
     * matter to Java.
     */
    private int id;
    private String name;
    private String amount;
    private String threshold;
    private int begintime;
    private int closetime;
    private int status;
    private int stock;
    private int total;
    private String range;
    private String endtime;
    private int is_receive;
    private int is_term;

    public String getAmount() {
        return amount;
    }

    public int getBegintime() {
        return begintime;
    }

    public int getClosetime() {
        return closetime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getExpire() {
        return expire;
    }

    public String getGame_ids() {
        return game_ids;
    }

    public int getId() {
        return id;
    }

    public int getIs_receive() {
        return is_receive;
    }

    public int getIs_term() {
        return is_term;
    }

    public String getName() {
        return name;
    }

    public String getRange() {
        return range;
    }

    public int getStatus() {
        return status;
    }

    public int getStock() {
        return stock;
    }

    public String getThreshold() {
        return threshold;
    }

    public int getTotal() {
        return total;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public void setClosetime(int closetime) {
        this.closetime = closetime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setGame_ids(String game_ids) {
        this.game_ids = game_ids;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }

    public void setIs_term(int is_term) {
        this.is_term = is_term;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
