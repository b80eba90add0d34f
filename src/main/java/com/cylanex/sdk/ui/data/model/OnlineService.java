/*
 * Describes a contact channel with a title, value, logo and a WeChat flag, and builds a fixed
 * two-entry list from a server response. format reads the code, msg and time envelope and, when
 * data is an object, always returns the sdkqq entry first and the wechat entry second. Title and
 * value come from each section's object, and the logo comes from the value key of a separate icon
 * object.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineService implements Parcelable {

    private String  title;
    private String  value;
    private String  logo;
    private boolean isWeChat;

    public OnlineService() {
    }

    protected OnlineService(Parcel in) {
        title = in.readString();
        value = in.readString();
        logo = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        isWeChat = in.readByte() != 0;
    }

    public static final Creator<OnlineService> CREATOR = new Creator<OnlineService>() {
        @Override
        public OnlineService createFromParcel(Parcel in) {
            return new OnlineService(in);
        }

        @Override
        public OnlineService[] newArray(int size) {
            return new OnlineService[size];
        }
    };

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isWeChat() {
        return isWeChat;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWeChat(boolean weChat) {
        isWeChat = weChat;
    }

    public static ResultBody<List<OnlineService>> format(String result) throws JSONException {
        final JSONObject json    = new JSONObject(result);
        final int        code    = json.optInt("code");
        final String     msg     = json.optString("msg");
        final long       time    = json.optLong("time");
        // data must be a JSON object; when it is absent, null or of another type, the result holds
        // no list.
        final boolean    hasData = json.has("data") && json.optJSONObject("data") != null;

        if (!hasData) {
            return ResultBody.create(code, msg, time);
        }

        final JSONObject            data  = json.optJSONObject("data");
        final List<OnlineService>   items = new ArrayList<>();

        // hasData guarantees data is non-null, so qq is null only when sdkqq is missing or not an
        // object, and then a fixed fallback title and an empty value are used.
        JSONObject qq = null != data ? data.optJSONObject("sdkqq") : new JSONObject();
        final OnlineService item1 = new OnlineService();
        item1.setTitle(null != qq ? qq.optString("title") : "QQ公众号");
        item1.setValue(null != qq ? qq.optString("value") : "");

        final JSONObject qqIcon = null != data ? data.optJSONObject("sdkqq_icon") : new JSONObject();
        // The logo is the value key of sdkqq_icon, not of sdkqq; a missing icon object gives an
        // empty logo.
        item1.setLogo(null != qqIcon ? qqIcon.optString("value") : "");
        item1.setWeChat(false);

        items.add(item1);

        final JSONObject wx = null != data ? data.optJSONObject("wechat") : new JSONObject();
        final OnlineService item2 = new OnlineService();
        item2.setTitle(null != wx ? wx.optString("title") : "微信公众号");
        item2.setValue(null != wx ? wx.optString("value") : "");

        final JSONObject wxIcon = null != data ? data.optJSONObject("wechat_icon") : new JSONObject();
        item2.setLogo(null != wxIcon ? wxIcon.optString("value") : "");
        // Only the second entry is flagged, so isWeChat tells the two entries apart even when the
        // server titles are missing or equal.
        item2.setWeChat(true);

        items.add(item2);

        return ResultBody.create(items, code, msg, time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(logo);
        dest.writeByte((byte) (isWeChat ? 1 : 0));
    }
}
