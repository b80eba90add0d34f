/*
 * Represents one opinion message with its reply and status, and parses a list reply from
 * data.opinionList into a ResultBody that wraps a MessageBody. The MessageBody is built with three
 * counts, total, readTotal and reply_total, ahead of the list. Parcelable support lets instances
 * pass between Android components, with the Parcel constructor reading the fields in the order
 * writeToParcel writes them.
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
 * 观点留言信息实体
 */
public class CommentMessageList implements Parcelable {
    //id
    public int id;

    //留言内容
    public String message;

    //回复内容
    public String replyMessage;

    //留言时间
    public String createTime;

    //是否阅读
    public int isRead;

    //状态
    public int status;

    public CommentMessageList() {
    }

    /**
     * Reads id, message, replyMessage, createTime, isRead and status in writeToParcel's order.
     * format fills the fields in another order, which is fine, because only these two methods must
     * match.
     */
    protected CommentMessageList(Parcel in) {
        id = in.readInt();
        message = in.readString();
        replyMessage = in.readString();
        createTime = in.readString();
        isRead = in.readInt();
        status = in.readInt();
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field.
     */
    public static final Creator<CommentMessageList> CREATOR = new Creator<CommentMessageList>() {
        @Override
        public CommentMessageList createFromParcel(Parcel in) {
            return new CommentMessageList(in);
        }

        @Override
        public CommentMessageList[] newArray(int size) {
            return new CommentMessageList[size];
        }
    };

    /**
     * A missing or non-array "opinionList" leaves the list empty while the counts are still read,
     * so a reply with total 5 and no array gives an empty list with total 5. Without a "data"
     * object only code, msg and time are returned.
     */
    public static ResultBody<MessageBody<List<CommentMessageList>>> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        final long time = jsonObject.optLong("time");

        ResultBody<MessageBody<List<CommentMessageList>>> result = null;
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");

            List<CommentMessageList> commentMessageList = new ArrayList<>();

            JSONArray commentMessageArray = (data != null) ? data.optJSONArray("opinionList") : new JSONArray();

            // A null array counts as length 0; a missing key in an item falls back to 0 or "".
            for (int i = 0; i < (commentMessageArray != null ? commentMessageArray.length() : 0); ++i) {
                JSONObject messageObject = commentMessageArray.optJSONObject(i);
                CommentMessageList addMessage = new CommentMessageList();
                addMessage.setId(
                        messageObject.optInt("id")
                );

                addMessage.setMessage(
                        messageObject.optString("message")
                );

                addMessage.setReplyMessage(
                        messageObject.optString("replymessage")
                );
                addMessage.setStatus(
                        messageObject.optInt("status")
                );

                addMessage.setCreateTime(
                        messageObject.optString("createtime")
                );

                addMessage.setIsRead(
                        messageObject.optInt("is_read")
                );
                commentMessageList.add(addMessage);
            }

            // The count keys mix styles, "readTotal" in camel case and "reply_total" in snake
            // case, so each must match the server's exact spelling.
            result = ResultBody.create(
                    MessageBody.build(
                            (data != null) ? data.optInt("total") : 0,
                            (data != null) ? data.optInt("readTotal") : 0,
                            (data != null) ? data.optInt("reply_total") : 0,
                            commentMessageList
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

    public int getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getMessage() {
        return message;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public int getStatus() {
        return status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", message='" + message + '\'' +
                ", replyMessage='" + replyMessage + '\'' +
                ", createTime='" + createTime + '\'' +
                ", isRead=" + isRead +
                ", status=" + status +
                '}';
    }

    /**
     * Keep in step with the Parcel constructor: the same six fields, in the same order, with the
     * same types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(replyMessage);
        dest.writeString(createTime);
        dest.writeInt(isRead);
        dest.writeInt(status);
    }
}
