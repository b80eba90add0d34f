/*
 * Parses a JSON response into one MessageDetail, taken from the "article" object inside "data",
 * and wraps it in a ResultBody with the response's code, msg and time. When "data" is not an
 * object, format returns the no-data ResultBody. The class otherwise carries plain public fields
 * with getters and setters.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详细实体类
 */
public class MessageDetail {

    /**
     * Public like the other fields, so it can be set directly as well as through setId.
     */
    public int id;

    /**
     * 标题
     */
    public String title;


    /**
     * 信息描述
     */
    public String description;


    /**
     * 信息主要内容
     */
    public String content;

    /**
     * 消息类型
     */
    public int type;

    /**
     * 消息创建时间
     */
    public String createTime;

    /**
     * 将 消息详细实体类的内容字符串 转换为 本类实体
     * @param body 消息详细实体类的内容字符串
     * @return
     * @throws JSONException
     */
    public static ResultBody<MessageDetail> format(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // Only an object under "data" yields a MessageDetail; anything else returns the ResultBody
        // overload without data.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {

            JSONObject dataObj = jsonObject.optJSONObject("data");
            // A missing "article" makes dataJson null. Every field below then falls back to 0 or
            // "", so the caller still gets an empty MessageDetail rather than the no-data result.
            JSONObject dataJson = dataObj != null ? dataObj.optJSONObject("article") : new JSONObject();

            MessageDetail messageDetail = new MessageDetail();
            // The explicit fallbacks match what the opt getters would return for a missing key, so
            // an article lacking "id" and one that is absent both give id 0.
            messageDetail.setId(dataJson != null ? dataJson.optInt("id") : 0);
            messageDetail.setTitle(dataJson != null ? dataJson.optString("title") : "");
            messageDetail.setDescription(dataJson != null ? dataJson.optString("description") : "");
            messageDetail.setContent(dataJson != null ? dataJson.optString("content") : "");
            messageDetail.setType(dataJson != null ? dataJson.optInt("type") : 0);
            // The JSON key is all lowercase "createtime", while the field is createTime.
            messageDetail.setCreateTime(dataJson != null ? dataJson.optString("createtime") : "");

            return ResultBody.create(messageDetail, code, msg, time);
        } else {
            return ResultBody.create(code, msg, time);
        }
    }

    public String getContent() {
        return content;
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

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 返回给定的调用方法对象的字符串
     * @return 返回给定的调用方法对象的字符串
     */
    @Override
    public String toString() {
        // The text uses key=value pairs with single quotes around strings, so it is meant for
        // reading and is not valid JSON.
        return "{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
