/*
 * Holds one coupon and parses a reply whose "data" is a JSON array of coupons into a ResultBody
 * that holds a list. Unlike the other reply parsers shown, it reads no "time" field and passes
 * only the list, code and msg to ResultBody.create.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券实体
 */
public class CouponList {

  private String gameName; //游戏名称
  private String gameId;
  private String name; //优惠券名称
  private int couponId; //优惠券编号
  private String amount; //优惠券金额
  private String startFee; //起用金额
  private String startTime; //起用时间
  private String endTime;  //优惠券截止时间
  private String closeTime; //关闭时间
  private int status; //使用状态
  private String condition; //使用条件
  private String reasons; //优惠券关闭原因
  private String range; //使用范围
  private String createTime;
  private String activityEndTime; //活动界限时间

  /**
   * Only an array under "data" produces a list; an object, a missing key or any other value gives
   * a ResultBody with just code and msg. An empty array gives an empty list, and invalid JSON
   * makes the constructor throw JSONException.
   */
  public static ResultBody<List<CouponList>> format(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);

    final int code = jsonObject.optInt("code");
    final String msg = jsonObject.optString("msg");

    ResultBody<List<CouponList>> result = null;
    if (jsonObject.has("data") && jsonObject.optJSONArray("data") != null) {
      List<CouponList> coupons = new ArrayList<>();
      JSONArray resultJsonData = jsonObject.optJSONArray("data");

      // A null array counts as length 0.
      for (int i = 0; i < (resultJsonData != null ? resultJsonData.length() : 0); ++i) {
        JSONObject jsonCoupon = resultJsonData.optJSONObject(i);
        CouponList coupon = new CouponList();

        coupon.setGameName(
            jsonCoupon.optString("game_name")
        );

        // game_id is kept as text, so a number 1024 in the reply is read as "1024", while
        // coupon_id is read as an int.
        coupon.setGameId(
            jsonCoupon.optString("game_id")
        );

        coupon.setName(
            jsonCoupon.optString("name")
        );

        coupon.setCouponId(
            jsonCoupon.optInt("coupon_id")
        );

        // amount and startfee stay strings, so a numeric 5.5 becomes "5.5" and a missing key
        // becomes "".
        coupon.setAmount(
            jsonCoupon.optString("amount")
        );

        coupon.setStartFee(
            jsonCoupon.optString("startfee")
        );

        // The time fields are copied as text, with no parsing or format check.
        coupon.setStartTime(
            jsonCoupon.optString("starttime")
        );

        coupon.setEndTime(
            jsonCoupon.optString("endtime")
        );

        coupon.setCloseTime(
            jsonCoupon.optString("closetime")
        );

        // status is an int; a missing key or a non-numeric value gives 0.
        coupon.setStatus(
            jsonCoupon.optInt("status")
        );

        coupon.setCondition(
            jsonCoupon.optString("condition")
        );

        coupon.setReasons(
            jsonCoupon.optString("reasons")
        );

        coupon.setRange(
            jsonCoupon.optString("range")
        );

        coupon.setCreateTime(
            jsonCoupon.optString("createtime")
        );

        // "activity_end_time" is the only time key with underscores; the others are run together
        // in lowercase.
        coupon.setActivityEndTime(
            jsonCoupon.optString("activity_end_time")
        );

        coupons.add(coupon);
      }

      result = ResultBody.create(coupons, code, msg);
    } else {
      result = ResultBody.create(code, msg);
    }
    return result;

  }

  public String getActivityEndTime() {
    return activityEndTime;
  }

  public String getAmount() {
    return amount;
  }

  public String getCloseTime() {
    return closeTime;
  }

  public String getCondition() {
    return condition;
  }

  public int getCouponId() {
    return couponId;
  }

  public String getCreateTime() {
    return createTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public String getGameId() {
    return gameId;
  }

  public String getGameName() {
    return gameName;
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

  public int getStatus() {
    return status;
  }

  public void setActivityEndTime(String activityEndTime) {
    this.activityEndTime = activityEndTime;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setCloseTime(String closeTime) {
    this.closeTime = closeTime;
  }

  public void setCondition(String condition) {
    this.condition = condition;
  }

  public void setCouponId(int couponId) {
    this.couponId = couponId;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setGameId(String gameId) {
    this.gameId = gameId;
  }

  public void setGameName(String gameName) {
    this.gameName = gameName;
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

  public void setStartFee(String startFee) {
    this.startFee = startFee;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
