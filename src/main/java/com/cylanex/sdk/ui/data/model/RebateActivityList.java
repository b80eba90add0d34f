/*
 * Parses a JSON response into a ResultBody holding a list of rebate activity records, and lets
 * each record be passed between Android components as a Parcelable. format reads code, msg and
 * time from the root object, then builds one instance per element of data.list through the
 * setters. The parcel constructor and writeToParcel share one fixed field order, which is not the
 * declaration order: bt_id comes after reward_type_name. Records built by format never get bt_id,
 * so it stays null unless setBt_id is called.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateActivityList implements Parcelable {

    /**
     * Throws JSONException only when the text is not a JSON object; missing keys fall back to 0
     * for optInt and optLong and to "" for optString. Example:
     * {"code":1,"msg":"ok","time":5,"data":{"list":[{"id":"7"}]}} gives code 1 and one record with
     * id "7", title "" and pid_type 0.
     */
    public static ResultBody<List<RebateActivityList>> format(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        int code = root.optInt("code");
        String msg = root.optString("msg");
        long time = root.optLong("time");
        // A data value that is missing, JSON null or not an object gives a result with only code,
        // msg and time and no list.
        if ((!root.has("data")) || (root.optJSONObject("data") == null)) {
            return ResultBody.create(code, msg, time);
        }
        JSONObject data = root.optJSONObject("data");
        List<RebateActivityList> list = new ArrayList<>();
        JSONArray array;
        if (data != null) {
            array = data.optJSONArray("list");
        } else {
            array = new JSONArray();
        }
        int index = 0;
        // When data has no "list" array, array is null and the bound is 0, so the result carries
        // an empty list rather than no list.
        while (index < (array != null ? array.length() : 0)) {
            // Each element must be a JSON object: optJSONObject returns null otherwise, and the
            // optString call on the next line then throws NullPointerException.
            JSONObject item = array.optJSONObject(index);
            RebateActivityList activity = new RebateActivityList();
            activity.setId(item.optString("id"));
            activity.setTitle(item.optString("title"));
            activity.setContent(item.optString("content"));
            activity.setType_name(item.optString("type_name"));
            activity.setBt_type_id(item.optString("bt_type_id"));
            activity.setStarttime(item.optString("starttime"));
            activity.setEndtime(item.optString("endtime"));
            activity.setIntroduce(item.optString("introduce"));
            activity.setPid_type(item.optInt("pid_type"));
            activity.setActivity_description(item.optString("activity_description"));
            activity.setActivity_time(item.optInt("activity_time"));
            activity.setReward_type_name(item.optString("reward_type_name"));
            // The link is read from the key "hearf", so the server payload must use that spelling
            // for href to be filled.
            activity.setHref(item.optString("hearf"));
            activity.setIs_read(item.optInt("is_read"));
            activity.setIs_read_list(item.optInt("is_read_list"));
            list.add(activity);
            index += 1;
        }
        return ResultBody.create(list, code, msg, time);
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances from a Parcel; it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<RebateActivityList> CREATOR = new Creator<RebateActivityList>() {
        @Override
        public RebateActivityList createFromParcel(Parcel in) {
            return new RebateActivityList(in);
        }

        @Override
        public RebateActivityList[] newArray(int size) {
            return new RebateActivityList[size];
        }
    };

    private String id;
    private String title;
    private String content;
    private String type_name;
    private String bt_type_id;
    /**
     * No JSON key sets this field in format, yet it is still written to and read from the parcel.
     */
    private String bt_id;
    private String starttime;
    private String endtime;
    private String introduce;
    private int is_read;
    private int is_read_list;
    private int pid_type;
    private String activity_description;
    private int activity_time;
    private String reward_type_name;
    private String href;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one method without the
     * other shifts every later field and mixes strings with ints.
     */
    protected RebateActivityList(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        type_name = in.readString();
        bt_type_id = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        introduce = in.readString();
        pid_type = in.readInt();
        activity_description = in.readString();
        activity_time = in.readInt();
        reward_type_name = in.readString();
        bt_id = in.readString();
        href = in.readString();
        is_read = in.readInt();
        is_read_list = in.readInt();
    }

    public RebateActivityList() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(type_name);
        dest.writeString(bt_type_id);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeString(introduce);
        dest.writeInt(pid_type);
        dest.writeString(activity_description);
        dest.writeInt(activity_time);
        dest.writeString(reward_type_name);
        dest.writeString(bt_id);
        dest.writeString(href);
        dest.writeInt(is_read);
        dest.writeInt(is_read_list);
    }

    public String getContent() {
        return this.content;
    }

    public String getActivity_description() {
        return this.activity_description;
    }

    public int getActivity_time() {
        return this.activity_time;
    }

    public String getBt_id() {
        return this.bt_id;
    }

    public String getBt_type_id() {
        return this.bt_type_id;
    }

    public String getId() {
        return this.id;
    }

    public String getEndtime() {
        return this.endtime;
    }

    public String getStarttime() {
        return this.starttime;
    }

    public String getType_name() {
        return this.type_name;
    }

    public String getTitle() {
        return this.title;
    }

    public String getReward_type_name() {
        return this.reward_type_name;
    }

    public String getHref() {
        return this.href;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public int getIs_read_list() {
        return this.is_read_list;
    }

    public int getIs_read() {
        return this.is_read;
    }

    public int getPid_type() {
        return this.pid_type;
    }

    public void setActivity_time(int activity_time) {
        this.activity_time = activity_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setActivity_description(String activity_description) {
        this.activity_description = activity_description;
    }

    public void setBt_id(String bt_id) {
        this.bt_id = bt_id;
    }

    public void setBt_type_id(String bt_type_id) {
        this.bt_type_id = bt_type_id;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setPid_type(int pid_type) {
        this.pid_type = pid_type;
    }

    public void setReward_type_name(String reward_type_name) {
        this.reward_type_name = reward_type_name;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setIs_read_list(int is_read_list) {
        this.is_read_list = is_read_list;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields, bt_id included; a null string shows as 'null' inside the
        // quotes.
        return "{id='" + this.id + '\'' + ", title='" + this.title + '\'' + ", content='" + this.content + '\'' + ", type_name='" + this.type_name + '\'' + ", bt_type_id='" + this.bt_type_id + '\'' + ", starttime='" + this.starttime + '\'' + ", endtime='" + this.endtime + '\'' + ", introduce='" + this.introduce + '\'' + ", pid_type=" + this.pid_type + ", activity_description='" + this.activity_description + '\'' + ", activity_time=" + this.activity_time + ", reward_type_name='" + this.reward_type_name + '\'' + ", bt_id='" + this.bt_id + '\'' + ", href='" + this.href + '\'' + ", is_read=" + this.is_read + ", is_read_list=" + this.is_read_list + '}';
    }
}
