/*
 * Parses an order-detail response: format takes the "orderInfo" object under "data" and copies its
 * order number, game name, amounts, status, time and nickname into a RechargeOrderDetail. It then
 * fills the nested OrderGoods and OrderPayLogs lists from their arrays. A ResultBody with no
 * detail comes back only when "data" itself is absent or is not an object; a missing "orderInfo"
 * still yields a detail whose strings are "" and whose status is 0. The two lists stay null when
 * their arrays are absent, and among the readers only getOrderGoodsName guards against that.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrderDetail {

  private String ordernumber;
  private String game_name;
  private String orderamount;
  private String payamount;
  private String createtime;
  private int status;

  private String nickname;
  /**
   * Null unless the response held an "order_goods" array; an empty array gives an empty list
   * instead.
   */
  private List<OrderGoods> order_goods;
  /**
   * Null unless the response held an "order_pay_logs" array, so callers of getOrder_pay_logs must
   * check for null before iterating.
   */
  private List<OrderPayLogs> order_pay_logs;

  public String getCreatetime() {
    return createtime;
  }

  public String getGame_name() {
    return game_name;
  }

  public String getNickname() {
    return nickname;
  }

  /**
   * The first goods' name, or "" when order_goods was never set (the response had no
   * "order_goods" array) or is empty.
   */
  public String getOrderGoodsName() {
    return getOrder_goods() != null && getOrder_goods().size() > 0 ? getOrder_goods().get(0).name : "";
  }

  public List<OrderGoods> getOrder_goods() {
    return order_goods;
  }

  public List<OrderPayLogs> getOrder_pay_logs() {
    return order_pay_logs;
  }

  public String getOrderamount() {
    return orderamount;
  }

  public String getOrdernumber() {
    return ordernumber;
  }

  public String getPayamount() {
    return payamount;
  }

  public int getStatus() {
    return status;
  }

  public void setCreatetime(String createtime) {
    this.createtime = createtime;
  }

  public void setGame_name(String game_name) {
    this.game_name = game_name;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setOrder_goods(List<OrderGoods> order_goods) {
    this.order_goods = order_goods;
  }

  public void setOrder_pay_logs(List<OrderPayLogs> order_pay_logs) {
    this.order_pay_logs = order_pay_logs;
  }

  public void setOrderamount(String orderamount) {
    this.orderamount = orderamount;
  }

  public void setOrdernumber(String ordernumber) {
    this.ordernumber = ordernumber;
  }

  public void setPayamount(String payamount) {
    this.payamount = payamount;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public static class OrderGoods {

    private String details;
    private String name;

    public String getDetails() {
      return details;
    }

    public String getName() {
      return name;
    }

    public void setDetails(String details) {
      this.details = details;
    }

    public void setName(String name) {
      this.name = name;
    }


  }

  public static class OrderPayLogs {

    private String amount;
    private String createtime;
    private String paycodename;
    private String paynumber;
    private int status;

    public String getAmount() {
      return amount;
    }

    public String getCreatetime() {
      return createtime;
    }

    public String getPaycodename() {
      return paycodename;
    }

    public String getPaynumber() {
      return paynumber;
    }

    public int getStatus() {
      return status;
    }

    public void setAmount(String amount) {
      this.amount = amount;
    }

    public void setCreatetime(String createtime) {
      this.createtime = createtime;
    }

    public void setPaycodename(String paycodename) {
      this.paycodename = paycodename;
    }

    public void setPaynumber(String paynumber) {
      this.paynumber = paynumber;
    }

    public void setStatus(int status) {
      this.status = status;
    }
  }

  /**
   * Example: {"code":1,"data":{"orderInfo":{"ordernumber":"A1","status":2}}} gives ordernumber
   * "A1" and status 2, leaves the other strings "", and leaves both lists null.
   */
  public static ResultBody<RechargeOrderDetail> format(String result) throws JSONException {
    JSONObject jsonObject = new JSONObject(result);
    int code = jsonObject.optInt("code");
    String msg = jsonObject.optString("msg");
    long times = jsonObject.optLong("time");
    // A null, array or string "data" fails optJSONObject and takes this early return, so callers
    // must handle a ResultBody that carries no detail.
    if ((!jsonObject.has("data")) || jsonObject.optJSONObject("data") == null) {
      return ResultBody.create(code, msg, times);
    }
    JSONObject data = jsonObject.optJSONObject("data");
    // A missing or non-object "orderInfo" reads as an empty one.
    JSONObject object = data != null && data.optJSONObject("orderInfo") != null ? data.optJSONObject("orderInfo") : new JSONObject();
    RechargeOrderDetail detail = new RechargeOrderDetail();
    detail.setOrdernumber(object.optString("ordernumber"));
    detail.setGame_name(object.optString("game_name"));
    detail.setOrderamount(object.optString("orderamount"));
    // optInt yields 0 when "status" is absent, so a stored 0 and a missing key read the same.
    detail.setStatus(object.optInt("status"));
    detail.setCreatetime(object.optString("createtime"));
    detail.setPayamount(object.optString("payamount"));
    detail.setNickname(object.optString("nickname"));

    JSONArray orderGoodsArray = object.optJSONArray("order_goods");
    // The list is built and set only inside this branch, which is why order_goods stays null when
    // the array is absent.
    if (orderGoodsArray != null) {

      List<OrderGoods> orderGoodsList = new ArrayList<>();

      for (int i = 0; i < orderGoodsArray.length(); i++) {
        OrderGoods orderGoods = new OrderGoods();
        // optJSONObject(i) is called once per field, and each call returns the same element, so
        // name and details come from one entry.
        orderGoods.setName(orderGoodsArray.optJSONObject(i).optString("name"));
        orderGoods.setDetails(orderGoodsArray.optJSONObject(i).optString("details"));
        orderGoodsList.add(orderGoods);
      }

      detail.setOrder_goods(orderGoodsList);

    }

    JSONArray orderPayLogsArray = object.optJSONArray("order_pay_logs");
    if (orderPayLogsArray != null) {

      List<OrderPayLogs> orderPayLogsList = new ArrayList<>();

      for (int i = 0; i < orderPayLogsArray.length(); i++) {
        OrderPayLogs orderPayLogs = new OrderPayLogs();
        orderPayLogs.setPaycodename(orderPayLogsArray.optJSONObject(i).optString("paycodename"));
        orderPayLogs.setAmount(orderPayLogsArray.optJSONObject(i).optString("amount"));
        orderPayLogs.setPaynumber(orderPayLogsArray.optJSONObject(i).optString("paynumber"));
        // status is read for each log entry, separately from the order-level status set above.
        orderPayLogs.setStatus(orderPayLogsArray.optJSONObject(i).optInt("status"));
        orderPayLogs.setCreatetime(orderPayLogsArray.optJSONObject(i).optString("createtime"));
        orderPayLogsList.add(orderPayLogs);
      }

      detail.setOrder_pay_logs(orderPayLogsList);

    }

    return ResultBody.create(detail, code, msg, times);
  }

}
