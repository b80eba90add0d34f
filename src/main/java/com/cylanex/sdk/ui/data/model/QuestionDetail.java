/*
 * Holds one question's title, content and creation time, parsed from data.question in a server
 * response.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetail {

    public String title;
    public String content;
    public String createTime;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static ResultBody<QuestionDetail> format(String result) throws JSONException {
        final JSONObject json    = new JSONObject(result);
        final int        code    = json.optInt("code");
        final String     msg     = json.optString("msg");
        final long       time    = json.optLong("time");
        final boolean    hasData = json.has("data") && json.optJSONObject("data") != null;

        // A missing or non-object data gives a result with only code, msg and time and no
        // QuestionDetail.
        if (!hasData) {
            return ResultBody.create(code, msg, time);
        }

        final JSONObject     data =  json.optJSONObject("data");
        // data is non-null past the hasData check; question is null when data has no question
        // object, and then every field is set to an empty string, so data given as {} still yields
        // a QuestionDetail with blank fields.
        final JSONObject     question = null != data ? data.optJSONObject("question") : new JSONObject();
        final QuestionDetail item =  new QuestionDetail();
        item.setTitle(null != question ? question.optString("title") : "");
        item.setContent(null != question ? question.optString("content") : "");
        item.setCreateTime(null != question ? question.optString("createtime") : "");

        return ResultBody.create(item, code, msg, time);
    }
}
