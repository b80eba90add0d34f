/*
 * Represents one activity message and parses a paged list reply into a ResultBody that holds a
 * MessageBody of these messages plus the server's total and readTotal counts. The class is
 * Parcelable, so instances can pass between Android components; the Parcel constructor must read
 * the six fields in exactly the order writeToParcel writes them.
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

/**
 * 活动消息实体
 */
public class ActivityMessageList implements Parcelable {

    //id
    public int id;

    // 标题
    public String title;

    //描述
    public String description;

    //创建时间
    public String createTime;

    //类型
    public int type;

    //是否阅读
    public int isRead;

    public ActivityMessageList() {
    }

    /**
     * Reads id, title, description, createTime, type and isRead in the order writeToParcel writes
     * them; reordering one side without the other shifts values into the wrong fields.
     */
    protected ActivityMessageList(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        createTime = in.readString();
        type = in.readInt();
        isRead = in.readInt();
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field.
     */
    public static final Creator<ActivityMessageList> CREATOR = new Creator<ActivityMessageList>() {
        @Override
        public ActivityMessageList createFromParcel(Parcel in) {
            return new ActivityMessageList(in);
        }

        @Override
        public ActivityMessageList[] newArray(int size) {
            return new ActivityMessageList[size];
        }
    };

    /**
     * Builds the list from data.list. When "list" is missing or not an array the loop runs zero
     * times and the MessageBody gets an empty list. total and readTotal come from the server, not
     * from the list size, so a page of 10 items can report total 57. Without a "data" object the
     * ResultBody holds only code, msg and time.
     */
    public static ResultBody<MessageBody<List<ActivityMessageList>>> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        final long time = jsonObject.optLong("time");

        ResultBody<MessageBody<List<ActivityMessageList>>> result = null;
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");

            List<ActivityMessageList> messageList = new ArrayList<>();
            JSONArray messageArray = (data != null) ? data.optJSONArray("list") : new JSONArray();

            // The bound is worked out again on each pass, and a null array counts as length 0.
            for (int i = 0; i < (messageArray != null ? messageArray.length() : 0); ++i) {
                JSONObject messageObject = messageArray.optJSONObject(i);
                ActivityMessageList addMessage = new ActivityMessageList();
                addMessage.setId(
                        messageObject.optInt("id")
                );
                addMessage.setType(
                        messageObject.optInt("type")
                );

                // Item keys use snake case ("is_read") or plain lowercase ("createtime"), while
                // the count below is read from "readTotal" in camel case.
                addMessage.setIsRead(
                        messageObject.optInt("is_read")
                );

                addMessage.setTitle(
                        messageObject.optString("title")
                );
                addMessage.setDescription(
                        messageObject.optString("description")
                );
                addMessage.setCreateTime(
                        messageObject.optString("createtime")
                );

                messageList.add(addMessage);
            }
            result = ResultBody.create(
                    MessageBody.build(
                            (data != null) ? data.optInt("total") : 0,
                            (data != null) ? data.optInt("readTotal") : 0,
                            messageList
                    ),
                    code, msg, time);
        } else {
            result = ResultBody.create(code, msg, time);
        }

        return result;
    }

    /**
     * 0 means the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", createTime='" + createTime + '\'' +
                ", type=" + type +
                ", isRead=" + isRead +
                '}';
    }

    /**
     * Must stay in step with the Parcel constructor: the same six fields, in the same order, with
     * the same types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(createTime);
        dest.writeInt(type);
        dest.writeInt(isRead);
    }
}
