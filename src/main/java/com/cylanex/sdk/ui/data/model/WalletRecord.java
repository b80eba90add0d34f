/*
 * Represents one wallet transaction record and parses a response into a list of them. format reads
 * code, msg and time. When data is a JSON object, it maps each element of data.list field by field
 * onto a new WalletRecord. Without a data object it returns a body with no payload. amount and
 * createtime stay as the strings the server sent, with no number or date parsing.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRecord {
    private String amount;
    private String createtime;
    private int id;
    private String title;
    private int transaction_money_records_id;
    private String transaction_money_records_type;
    private String type;
    private String type_cate;
    private String type_name;
    private int user_id;

    public String getAmount() {
        return amount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTransaction_money_records_id() {
        return transaction_money_records_id;
    }

    public String getTransaction_money_records_type() {
        return transaction_money_records_type;
    }

    public String getType() {
        return type;
    }

    public String getType_cate() {
        return type_cate;
    }

    public String getType_name() {
        return type_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransaction_money_records_id(int transaction_money_records_id) {
        this.transaction_money_records_id = transaction_money_records_id;
    }

    public void setTransaction_money_records_type(String transaction_money_records_type) {
        this.transaction_money_records_type = transaction_money_records_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType_cate(String type_cate) {
        this.type_cate = type_cate;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Throws JSONException only if jsonString is not a JSON object. Every inner field is read with
     * an opt getter, so absent keys become 0 or an empty string instead of failing.
     */
    public static ResultBody<List<WalletRecord>> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");

        ResultBody<List<WalletRecord>> result;
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray listArray;
            if (data != null) {
                // optJSONArray returns null when list is missing or not an array. The loop bound
                // below treats that as length 0, so the result is an empty list rather than an
                // exception.
                listArray = data.optJSONArray("list");
            } else {
                listArray = new JSONArray();
            }
            List<WalletRecord> list = new ArrayList<>();
            // Example: data {"list":[{...},{...}]} yields two records in server order. data {}
            // yields an empty list wrapped with the code, not the no-payload body.
            for (int i = 0;  i < (listArray != null ? listArray.length() : 0); i++) {
                JSONObject listObject = listArray.optJSONObject(i);
                WalletRecord record = new WalletRecord();
                record.setId(listObject.optInt("id"));
                record.setAmount(listObject.optString("amount"));
                record.setUser_id(listObject.optInt("user_id"));
                record.setType(listObject.optString("type"));
                // transaction_money_records_type and type_cate are kept as raw strings, and
                // nothing here checks them against a known set.
                record.setTransaction_money_records_type(listObject.optString("transaction_money_records_type"));
                record.setTransaction_money_records_id(listObject.optInt("transaction_money_records_id"));
                record.setCreatetime(listObject.optString("createtime"));
                record.setTitle(listObject.optString("title"));
                record.setType_cate(listObject.optString("type_cate"));
                record.setType_name(listObject.optString("type_name"));
                list.add(record);
            }

            result = ResultBody.create(list, code, message, time);
        } else {
            // Reached when data is missing, null or not an object. The body then carries only
            // code, msg and time.
            result = ResultBody.create(code, message, time);
        }
        return result;
    }
}
