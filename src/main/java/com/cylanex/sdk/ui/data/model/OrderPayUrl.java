/*
 * Pairs a payment method name with its result string and parses the server's list of payment
 * options. format reads code and msg, requires data to be a JSON array, and keeps only entries
 * whose name matches one of the two PayDispatcher method constants, ignoring case. Callers then
 * pick an entry with hasWeChatPay or hasAliPay, both of which go through getName so a null name
 * compares as empty.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.pay.PayDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayUrl implements Parcelable {

    private String name;
    private String result;

    /**
     * Reads name and then result, the order writeToParcel writes them.
     */
    protected OrderPayUrl(Parcel in) {
        name = in.readString();
        result = in.readString();
    }

    public OrderPayUrl(String name, String result) {
        this.name = name;
        this.result = result;
    }

    public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
        @Override
        public OrderPayUrl createFromParcel(Parcel in) {
            return new OrderPayUrl(in);
        }

        @Override
        public OrderPayUrl[] newArray(int size) {
            return new OrderPayUrl[size];
        }
    };

    public String getName() {
        // Never returns null, so hasWeChatPay and hasAliPay can call equalsIgnoreCase on it directly.
        return TextHelper.isNotEmpty(name) ? name : "";
    }

    public String getResult() {
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    /**
     * This envelope has no time field, so the two- and three-argument ResultBody.create overloads
     * are used.
     */
    public static ResultBody<List<OrderPayUrl>> format(String result) throws JSONException {
        final JSONObject json    = new JSONObject(result);
        final int        code    = json.optInt("code");
        final String     msg     = json.optString("msg");
        final boolean    hasData = json.has("data") && json.optJSONArray("data") != null;

        if (!hasData) {
            return ResultBody.create(code, msg);
        }

        final List<OrderPayUrl> items = new ArrayList<>();
        final JSONArray         array = json.optJSONArray("data");
        final int               count = null != array ? array.length() : 0;

        for (int index = 0; index < count; index++) {
            // Elements that are not objects, such as a bare string, are skipped instead of failing
            // the whole list.
            final JSONObject entry  = array.optJSONObject(index);

            if (null == entry) {
                continue;
            }

            // The empty default keeps name non-null for the equalsIgnoreCase calls below.
            final String name   = entry.optString("name", "");
            final String payResult = entry.optString("result", "");

            // only Alipay and WeChat payment entries are kept
            if (name.equalsIgnoreCase(PayDispatcher.PAYMENT_METHOD_ALIPAY)
                    || name.equalsIgnoreCase(PayDispatcher.PAYMENT_METHOD_WECHAT)) {

                // The name keeps its server casing; an entry named in upper case is stored that
                // way and still matches through equalsIgnoreCase.
                items.add(OrderPayUrl.create(name, payResult));
            }
        }

        return ResultBody.create(items, code, msg);
    }

    /**
     * Factory equal to the public constructor; format builds each kept entry through it.
     */
    public static OrderPayUrl create(String name, String result) {
        return new OrderPayUrl(name, result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(result);
    }

    public boolean hasWeChatPay() {
        // Any letter case, as format accepts.
        return getName().equalsIgnoreCase(PayDispatcher.PAYMENT_METHOD_WECHAT);
    }

    public boolean hasAliPay() {
        return getName().equalsIgnoreCase(PayDispatcher.PAYMENT_METHOD_ALIPAY);
    }
}
