/*
 * Holds one service-question category and parses a response into a list of them. It is Parcelable,
 * so instances can travel in an Intent or Bundle. The parcel constructor and writeToParcel must
 * keep the same field order.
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

public class ServiceQuestion implements Parcelable {
    private int id;
    private String name;
    private String icon;

    public ServiceQuestion() {
    }

    /**
     * Reads id, name and icon in exactly the order writeToParcel writes them. Adding a field means
     * changing both in step, or the later fields are read from the wrong positions.
     */
    protected ServiceQuestion(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceQuestion> CREATOR = new Creator<ServiceQuestion>() {
        @Override
        public ServiceQuestion createFromParcel(Parcel in) {
            return new ServiceQuestion(in);
        }

        @Override
        public ServiceQuestion[] newArray(int size) {
            return new ServiceQuestion[size];
        }
    };

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * typeList is read with getJSONArray, unlike the list parsers for wallet and welfare-coin
     * records. A data object without a typeList array therefore makes format throw JSONException
     * rather than return an empty list.
     */
    public static ResultBody<List<ServiceQuestion>> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");

        ResultBody<List<ServiceQuestion>> result;
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray listArray;
            if (data != null) {
                listArray = data.getJSONArray("typeList");
            } else {
                listArray = new JSONArray();
            }
            List<ServiceQuestion> list = new ArrayList<>();
            // Each element's typename key is stored as name, a missing id becomes 0 and missing
            // strings become empty. An empty typeList gives an empty list with the code, not the
            // no-payload body.
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject listObject = listArray.optJSONObject(i);
                ServiceQuestion question = new ServiceQuestion();
                question.setId(listObject.optInt("id"));
                question.setName(listObject.optString("typename"));
                question.setIcon(listObject.optString("icon"));
                list.add(question);
            }
            result = ResultBody.create(list, code, message, time);
        } else {
            result = ResultBody.create(code, message, time);
        }
        return result;
    }
}
