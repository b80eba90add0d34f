/*
 * Holds one opinion message and its reply; format reads them from data.opinion of a server reply
 * and returns them in a ResultBody with code, msg and time.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观点信息实体
 */
public class CommentMessageDetail {

    //留言内容
    public String message;

    //留言时间
    public String createTime;

    //回复内容
    public String replyMessage;

    //回复时间
    public String replyCreateTime;

    /**
     * Returns a ResultBody with a detail only when "data" is a JSON object; otherwise only code,
     * msg and time. Invalid JSON makes the JSONObject constructor throw JSONException.
     */
    public static ResultBody<CommentMessageDetail> format(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        final long time = jsonObject.optLong("time");

        ResultBody<CommentMessageDetail> result = null;
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {

            JSONObject data = jsonObject.optJSONObject("data");
            // optJSONObject returns null when "opinion" is missing or is not an object.
            JSONObject opinion = (data != null) ? data.optJSONObject("opinion") : new JSONObject();

            CommentMessageDetail messageInfo = new CommentMessageDetail();

            // Without an "opinion" object, opinion is null, and these guards then store "" in
            // every field.
            messageInfo.setMessage(opinion != null ? opinion.optString("message") : "");
            messageInfo.setCreateTime(opinion != null ? opinion.optString("createtime") : "");

            // The reply fields come from "replymessage" and "replycreatetime"; an opinion object
            // without these keys gives "" for each.
            messageInfo.setReplyMessage(opinion != null ? opinion.optString("replymessage") : "");
            messageInfo.setReplyCreateTime(opinion != null ? opinion.optString("replycreatetime") : "");

            result = ResultBody.create(messageInfo, code, msg, time);
        } else {
            result = ResultBody.create(code, msg, time);
        }

        return result;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMessage() {
        return message;
    }

    public String getReplyCreateTime() {
        return replyCreateTime;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReplyCreateTime(String replyCreateTime) {
        this.replyCreateTime = replyCreateTime;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    /**
     * Prints all four fields, and a null field shows as null.
     */
    @Override
    public String toString() {
        return "{" +
                "message='" + message + '\'' +
                ", createTime='" + createTime + '\'' +
                ", replyMessage='" + replyMessage + '\'' +
                ", replyCreateTime='" + replyCreateTime + '\'' +
                '}';
    }
}
