/*
 * Holds one question summary with id, title, content, creation time and description, and parses a
 * list of them from data.questionList in a server response. format reads the code, msg and time
 * envelope, maps each array element to an instance, and returns the list in array order. Instances
 * cross Android component boundaries as Parcelable.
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

public class QuestionList implements Parcelable {

    private int id;
    private String title;
    private String content;
    private String createTime;
    private String description;

    public QuestionList() {
    }

    /**
     * Reads id, then title, content, createTime and description, which must stay in step with
     * writeToParcel.
     */
    protected QuestionList(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        createTime = in.readString();
        description = in.readString();
    }

    public static final Creator<QuestionList> CREATOR = new Creator<QuestionList>() {
        @Override
        public QuestionList createFromParcel(Parcel in) {
            return new QuestionList(in);
        }

        @Override
        public QuestionList[] newArray(int size) {
            return new QuestionList[size];
        }
    };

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

    public static ResultBody<List<QuestionList>> format(String result) throws JSONException {
        final JSONObject json    = new JSONObject(result);
        final int        code    = json.optInt("code");
        final String     msg     = json.optString("msg");
        final long       time    = json.optLong("time");
        // Only an object-valued data counts; otherwise the result holds code, msg and time and no
        // list.
        final boolean    hasData = json.has("data") && json.optJSONObject("data") != null;

        if (!hasData) {
            return ResultBody.create(code, msg, time);
        }

        final JSONObject                data  = json.optJSONObject("data");
        final List<QuestionList>        items = new ArrayList<>();
        // data is non-null here after the hasData check; a missing questionList gives a null array
        // and count 0, so the result then carries an empty list.
        final JSONArray                 array = null != data ? data.optJSONArray("questionList") : new JSONArray();
        final int                       count = null != array ? array.length() : 0;

        for (int index = 0; index < count; index++) {
            // A non-object entry makes question null, and the following setters then throw
            // NullPointerException.
            final JSONObject question  = array.optJSONObject(index);
            final QuestionList item  = new QuestionList();
            // Absent keys fall back to 0 from optInt and an empty string from optString; the JSON
            // key createtime is lowercase while the field is createTime.
            item.setId(question.optInt("id"));
            item.setTitle(question.optString("title"));
            item.setContent(question.optString("content"));
            item.setCreateTime(question.optString("createtime"));
            item.setDescription(question.optString("description"));

            // Items keep array order, so index 0 of questionList becomes the first list element.
            items.add(item);
        }

        return ResultBody.create(items, code, msg, time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int id first and then the four strings; a new field has to be added at the same
     * position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(description);
    }
}
