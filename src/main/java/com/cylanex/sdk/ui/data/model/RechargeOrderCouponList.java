/*
 * Parses a coupon-list response into a Pair of the server's "total" count and a list of
 * RechargeOrderCouponList entries, and lets each entry pass between Android components as a
 * Parcelable. format returns a ResultBody with no Pair when "data" is absent or is not an object.
 * Each coupon carries an isSelected flag, which format sets for the first entry only. The Parcel
 * constructor and writeToParcel must keep the same field order for a coupon to survive being
 * passed.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrderCouponList implements Parcelable {


  private int id;
  private int couponId;
  private String amount;
  private String startFee;
  private String startTime;
  private String endTime;
  private String reasons;
  private String range;
  private String expire;
  private String money;
  private String name;
  private String desc;
  /**
   * Not part of the JSON: format sets it for the first entry, and it travels through the Parcel as
   * one byte.
   */
  private boolean isSelected;


  public static ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> format(String result)
      throws JSONException {
    JSONObject jsonObject = new JSONObject(result);
    int code = jsonObject.optInt("code");
    String msg = jsonObject.optString("msg");
    long times = jsonObject.optLong("time");
    if ((!jsonObject.has("data")) || jsonObject.optJSONObject("data") == null) {
      return ResultBody.create(code, msg, times);
    }
    JSONObject data = jsonObject.optJSONObject("data");
    // total is read as sent and never checked against the list length; for example, a "total" of
    // 12 with three list items yields 12 and three coupons.
    int total = data != null ? data.optInt("total") : 0;
    List<RechargeOrderCouponList> lists = new ArrayList<>();
    JSONArray jsonArray = data != null ? data.optJSONArray("list") : new JSONArray();
    for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
      // A non-object entry still becomes a coupon, with ids 0 and "" strings, so the list keeps
      // one coupon per array element.
      JSONObject jsonCoupon = jsonArray.optJSONObject(i);
      RechargeOrderCouponList list = new RechargeOrderCouponList();
      list.setId(jsonCoupon != null ? jsonCoupon.optInt("id") : 0);
      list.setCouponId(jsonCoupon != null ? jsonCoupon.optInt("coupon_id") : 0);
      list.setAmount(jsonCoupon != null ? jsonCoupon.optString("amount") : "");
      list.setStartFee(jsonCoupon != null ? jsonCoupon.optString("startfee") : "");
      list.setStartTime(jsonCoupon != null ? jsonCoupon.optString("starttime") : "");
      list.setEndTime(jsonCoupon != null ? jsonCoupon.optString("endtime") : "");
      list.setReasons(jsonCoupon != null ? jsonCoupon.optString("reasons") : "");
      list.setRange(jsonCoupon != null ? jsonCoupon.optString("range") : "");
      list.setExpire(jsonCoupon != null ? jsonCoupon.optString("expire") : "");
      list.setMoney(jsonCoupon != null ? jsonCoupon.optString("money") : "");
      list.setName(jsonCoupon != null ? jsonCoupon.optString("name") : "");
      list.setDesc(jsonCoupon != null ? jsonCoupon.optString("desc") : "");
      // Only index 0 is marked selected, so a list of three gives true, false, false, and an empty
      // list selects nothing.
      list.setSelected(i == 0);
      lists.add(list);
    }
    return ResultBody.create(Pair.create(total, lists), code, msg, times);
  }

  /**
   * The Parcelable framework finds this field by name to rebuild instances, so it must stay
   * public, static and named CREATOR.
   */
  public static final Creator<RechargeOrderCouponList> CREATOR =
      new Creator<RechargeOrderCouponList>() {
        @Override
        public RechargeOrderCouponList createFromParcel(Parcel in) {
          return new RechargeOrderCouponList(in);
        }

        @Override
        public RechargeOrderCouponList[] newArray(int size) {
          return new RechargeOrderCouponList[size];
        }
      };

  public RechargeOrderCouponList() {
  }

  /**
   * Reads in exactly the order writeToParcel writes: two ints, ten strings, then one byte.
   * Reordering either side shifts every following field.
   */
  protected RechargeOrderCouponList(Parcel in) {
    id = in.readInt();
    couponId = in.readInt();
    amount = in.readString();
    startFee = in.readString();
    startTime = in.readString();
    endTime = in.readString();
    reasons = in.readString();
    range = in.readString();
    expire = in.readString();
    money = in.readString();
    name = in.readString();
    desc = in.readString();
    // Any non-zero byte reads as true, matching the 1 written for a selected coupon.
    isSelected = in.readByte() != 0;
  }

  public String getAmount() {
    return amount;
  }

  public int getCouponId() {
    return couponId;
  }

  public String getDesc() {
    return desc;
  }

  public String getEndTime() {
    return endTime;
  }

  public String getExpire() {
    return expire;
  }

  public int getId() {
    return id;
  }

  public String getMoney() {
    return money;
  }

  public String getName() {
    return name;
  }

  public String getRange() {
    return range;
  }

  public String getReasons() {
    return reasons;
  }

  public String getStartFee() {
    return startFee;
  }

  public String getStartTime() {
    return startTime;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setCouponId(int couponId) {
    this.couponId = couponId;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setExpire(String expire) {
    this.expire = expire;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setMoney(String money) {
    this.money = money;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRange(String range) {
    this.range = range;
  }

  public void setReasons(String reasons) {
    this.reasons = reasons;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void setStartFee(String startFee) {
    this.startFee = startFee;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(couponId);
    dest.writeString(amount);
    dest.writeString(startFee);
    dest.writeString(startTime);
    dest.writeString(endTime);
    dest.writeString(reasons);
    dest.writeString(range);
    dest.writeString(expire);
    dest.writeString(money);
    dest.writeString(name);
    dest.writeString(desc);
    dest.writeByte((byte) (isSelected ? 1 : 0));

  }
}
