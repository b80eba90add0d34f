/*
 * Holds one notice entry and turns a server JSON response into a result that carries a page of
 * these entries. format reads the code, msg and time envelope, builds one instance per element of
 * data.articleList, and wraps the list with the data object's total and readTotal counts through
 * MessageBody.build. Instances travel between Android components as Parcelable.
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

public class NoticeMessageList implements Parcelable {

    public int id;
    public int type;
    /**
     * Kept as the int read from the is_read key; optInt gives 0 when the key is absent, so a
     * missing flag reads as 0.
     */
    public int isRead;
    public String title;
    public String description;
    public String createTime;

    public NoticeMessageList() {
    }

    /**
     * Reads id, type, isRead, title, description and createTime in the order writeToParcel writes
     * them; changing one side alone shifts every later field.
     */
    protected NoticeMessageList(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        isRead = in.readInt();
        title = in.readString();
        description = in.readString();
        createTime = in.readString();
    }

    public static final Creator<NoticeMessageList> CREATOR = new Creator<NoticeMessageList>() {
        @Override
        public NoticeMessageList createFromParcel(Parcel in) {
            return new NoticeMessageList(in);
        }

        @Override
        public NoticeMessageList[] newArray(int size) {
            return new NoticeMessageList[size];
        }
    };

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
                ", type=" + type +
                ", isRead=" + isRead +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }

    /**
     * A string that is not a JSON object makes the JSONObject constructor throw JSONException to
     * the caller. When data is missing or is not an object, for example data given as an array,
     * the result holds only code, msg and time and no MessageBody.
     */
    public static ResultBody<MessageBody<List<NoticeMessageList>>> format(String result) throws JSONException {
        final JSONObject json    = new JSONObject(result);
        final int        code    = json.optInt("code");
        final String     msg     = json.optString("msg");
        final long       time    = json.optLong("time");
        final boolean    hasData = json.has("data") && json.optJSONObject("data") != null;

        if (!hasData) {
            return ResultBody.create(code, msg, time);
        }

        final JSONObject               data  = json.optJSONObject("data");
        final List<NoticeMessageList> items = new ArrayList<>();
        // data is non-null here because hasData checked it, so optJSONArray is always used; a
        // missing or non-array articleList gives null and count 0, which still yields a
        // MessageBody with an empty list.
        final JSONArray                array = null != data ? data.optJSONArray("articleList") : new JSONArray();
        final int                      count = null != array ? array.length() : 0;

        for (int index = 0; index < count; index++) {
            // An entry that is not a JSON object makes article null, and the next line then throws
            // NullPointerException.
            final JSONObject article  = array.optJSONObject(index);
            final NoticeMessageList item = new NoticeMessageList();
            // JSON keys differ from field names: is_read and createtime fill isRead and
            // createTime, and absent keys become 0 or an empty string.
            item.setId(article.optInt("id"));
            item.setType(article.optInt("type"));
            item.setIsRead(article.optInt("is_read"));
            item.setTitle(article.optString("title"));
            item.setDescription(article.optString("description"));
            item.setCreateTime(article.optString("createtime"));

            items.add(item);
        }

        // The counts come from the data object, not from the list size; with three articles and no
        // total key, total is 0 while the list holds three items.
        final int total     = null != data ? data.optInt("total") : 0;
        final int readTotal = null != data ? data.optInt("readTotal") : 0;

        return ResultBody.create(MessageBody.build(total, readTotal, items), code, msg, time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(isRead);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(createTime);
    }
}
