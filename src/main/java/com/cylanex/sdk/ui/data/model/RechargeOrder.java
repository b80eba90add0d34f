/*
 * Turns the JSON text of a recharge-order response into a ResultBody. format fills a RechargeOrder
 * with its amounts, an AppDiscount and two lists of PayList entries, while formatPayConfig reads
 * only the two payment lists and returns them as a Pair. Both methods read code, msg and time from
 * the top level first, and return a ResultBody with no value when "data" is missing or is not an
 * object. Past that point parsing is lenient: absent string keys become "", absent numbers 0,
 * absent booleans false and absent arrays empty lists. The JSONException comes from new
 * JSONObject(result) when the text is not a JSON object.
 */
package com.cylanex.sdk.ui.data.model;

import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrder {


  /**
   * Always non-null after format, even when "app_discount" is absent; in that case its payExtendId
   * is 0 and its value is "".
   */
  private AppDiscount appDiscount;
  private String gameIcon;
  private String orderNumber;
  private List<PayList> payList;
  private List<PayList> payListExtend;
  private String moneyPlain;
  private String money;
  private String balance;
  private String welfare;
  private String giveMoney;
  private String welfareExchange;
  private String moneyPayEventValue;
  private String promoteMonery;
  private String moneySum;

  /**
   * Example: {"code":1,"msg":"ok","time":5,"data":{"money":"6.00"}} yields a model with money
   * "6.00", orderNumber "", an AppDiscount of 0 and "", and two empty pay lists, wrapped with code
   * 1, msg "ok" and time 5.
   */
  public static ResultBody<RechargeOrder> format(String result) throws JSONException {
    JSONObject jsonObject = new JSONObject(result);
    int code = jsonObject.optInt("code");
    String msg = jsonObject.optString("msg");
    long time = jsonObject.optLong("time");
    // The has() test alone is not enough, because "data" may be JSON null, an array or a string,
    // and optJSONObject returns null for each of these. Both cases take this early return with no
    // model.
    if ((!jsonObject.has("data")) || jsonObject.optJSONObject("data") == null) {
      return ResultBody.create(code, msg, time);
    }
    JSONObject data = jsonObject.optJSONObject("data");
    RechargeOrder model = new RechargeOrder();
    // Past the check above, data is never null here, so each ternary reads from data and its ""
    // branch is not taken.
    model.setGameIcon(data != null ? data.optString("game_icon") : "");
    model.setOrderNumber(data != null ? data.optString("ordernumber") : "");
    model.setMoneyPlain(data != null ? data.optString("money_plain") : "");
    model.setMoney(data != null ? data.optString("money") : "");
    model.setMoneySum(data != null ? data.optString("money_sum") : "");
    model.setBalance(data != null ? data.optString("balance") : "");
    model.setWelfare(data != null ? data.optString("welfare") : "");
    model.setGiveMoney(data != null ? data.optString("give_money") : "");
    model.setWelfareExchange(data != null ? data.optString("welfare_exchange") : "");
    model.setMoneyPayEventValue(
        data != null ? data.optString("moneypay_event_value") : "");

    AppDiscount appDiscount = new AppDiscount();
    // optJSONObject yields null when "app_discount" is absent or is not an object, and the null
    // checks below then fall back to 0 and "".
    JSONObject discount = data != null ? data.optJSONObject("app_discount") : new JSONObject();
    appDiscount.setPayExtendId(discount != null ? discount.optInt("pay_extend_id") : 0);
    appDiscount.setValue(discount != null ? discount.optString("value") : "");
    model.setAppDiscount(appDiscount);

    List<RechargeOrder.PayList> payList = new ArrayList<>();
    // A missing or non-array "payList" gives null, which the loop bound turns into zero passes and
    // an empty list.
    JSONArray jsonArrayList =
        data != null ? data.optJSONArray("payList") : new JSONArray();
    for (int i = 0; i < (jsonArrayList != null ? jsonArrayList.length() : 0); i++) {
      // An element that is not an object still produces a PayList with "" strings and payStatus
      // false, so the list stays as long as the JSON array and the indexes line up.
      JSONObject jsonList = jsonArrayList.optJSONObject(i);
      PayList payItem = new PayList();
      payItem.setPayCode(jsonList != null ? jsonList.optString("pay_code") : "");
      payItem.setPayCodeName(jsonList != null ? jsonList.optString("pay_code_name") : "");
      payItem.setPayStatus(jsonList != null && jsonList.optBoolean("pay_status"));
      payItem.setIcon(jsonList != null ? jsonList.optString("icon") : "");
      payList.add(payItem);
    }
    model.setPayList(payList);

    // Applies the same element mapping as payList to "payListExtend", so an absent array leaves
    // this list empty, not null.
    List<RechargeOrder.PayList> payListExtend = new ArrayList<>();
    JSONArray jsonArrayListExtend =
        data != null ? data.optJSONArray("payListExtend") : new JSONArray();
    for (int i = 0; i < (jsonArrayListExtend != null ? jsonArrayListExtend.length() : 0); i++) {
      JSONObject jsonListExtend = jsonArrayListExtend.optJSONObject(i);
      PayList payExtendItem = new PayList();
      payExtendItem.setPayCode(jsonListExtend != null ? jsonListExtend.optString("pay_code") : "");
      payExtendItem.setPayCodeName(
          jsonListExtend != null ? jsonListExtend.optString("pay_code_name") : "");
      payExtendItem
          .setPayStatus(jsonListExtend != null && jsonListExtend.optBoolean("pay_status"));
      payExtendItem.setIcon(jsonListExtend != null ? jsonListExtend.optString("icon") : "");
      payListExtend.add(payExtendItem);
    }
    model.setPayListExtend(payListExtend);

    model.setPromoteMonery(
        data != null ? data.optString("promote_monery") : "");
    // The four-argument create carries the model, while the three-argument form above carries
    // none.
    return ResultBody.create(model, code, msg, time);
  }

  /**
   * Reads only the two payment-method arrays, with the same per-element rules as format.
   * Pair.first holds the "payList" entries and Pair.second the "payListExtend" entries, and each
   * is empty when its array is absent.
   */
  public static ResultBody<Pair<List<PayList>, List<PayList>>> formatPayConfig(String result)
      throws JSONException {
    JSONObject jsonObject = new JSONObject(result);
    int code = jsonObject.optInt("code");
    String msg = jsonObject.optString("msg");
    long time = jsonObject.optLong("time");
    // Same early return as format: no Pair at all is returned when "data" is not an object.
    if ((!jsonObject.has("data")) || jsonObject.optJSONObject("data") == null) {
      return ResultBody.create(code, msg, time);
    }

    JSONObject data = jsonObject.optJSONObject("data");
    List<PayList> payList = new ArrayList<>();
    JSONArray jsonList =
        data != null ? data.optJSONArray("payList") : new JSONArray();
    for (int i = 0; i < (jsonList != null ? jsonList.length() : 0); i++) {
      JSONObject jsonPay = jsonList.optJSONObject(i);
      PayList resp = new PayList();
      resp.setPayCode(jsonPay != null ? jsonPay.optString("pay_code") : "");
      resp.setPayCodeName(jsonPay != null ? jsonPay.optString("pay_code_name") : "");
      resp.setPayStatus(jsonPay != null && jsonPay.optBoolean("pay_status"));
      resp.setIcon(jsonPay != null ? jsonPay.optString("icon") : "");
      payList.add(resp);
    }
    List<PayList> payListExtend = new ArrayList<>();
    JSONArray jsonArrayListExtend =
        data != null ? data.optJSONArray("payListExtend") : new JSONArray();
    for (int i = 0; i < (jsonArrayListExtend != null ? jsonArrayListExtend.length() : 0); i++) {
      JSONObject jsonListExtend = jsonArrayListExtend.optJSONObject(i);
      PayList payExtendItem = new PayList();
      payExtendItem.setPayCode(jsonListExtend != null ? jsonListExtend.optString("pay_code") : "");
      payExtendItem.setPayCodeName(
          jsonListExtend != null ? jsonListExtend.optString("pay_code_name") : "");
      payExtendItem
          .setPayStatus(jsonListExtend != null && jsonListExtend.optBoolean("pay_status"));
      payExtendItem.setIcon(jsonListExtend != null ? jsonListExtend.optString("icon") : "");
      payListExtend.add(payExtendItem);
    }
    return ResultBody.create(Pair.create(payList, payListExtend), code, msg, time);
  }

  /**
   * Private, so only format sets this value; outside code can read it but not change it.
   */
  private void setMoneyPayEventValue(String moneyPayEventValue) {
    this.moneyPayEventValue = moneyPayEventValue;
  }

  public AppDiscount getAppDiscount() {
    return appDiscount;
  }

  public String getBalance() {
    return balance;
  }

  public String getGameIcon() {
    return gameIcon;
  }

  public String getGiveMoney() {
    return giveMoney;
  }

  public String getMoney() {
    return money;
  }

  public String getMoneyPayEventValue() {
    return moneyPayEventValue;
  }

  public String getMoneyPlain() {
    return moneyPlain;
  }

  public String getMoneySum() {
    return moneySum;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  /**
   * Returns the stored list itself, so a caller's edits change this order. When the field was
   * never set, a read-only empty list comes back instead of null.
   */
  public List<PayList> getPayList() {
    return null == payList ? Collections.<PayList>emptyList() : payList;
  }

  public List<PayList> getPayListExtend() {
    return null == payListExtend ? Collections.<PayList>emptyList() : payListExtend;
  }

  public String getPromoteMonery() {
    return promoteMonery;
  }

  public String getWelfare() {
    return welfare;
  }

  public String getWelfareExchange() {
    return welfareExchange;
  }

  public void setAppDiscount(AppDiscount appDiscount) {
    this.appDiscount = appDiscount;
  }

  public void setBalance(String balance) {
    this.balance = balance;
  }

  public void setGameIcon(String gameIcon) {
    this.gameIcon = gameIcon;
  }

  public void setGiveMoney(String giveMoney) {
    this.giveMoney = giveMoney;
  }

  public void setMoney(String money) {
    this.money = money;
  }

  public void setMoneyPlain(String moneyPlain) {
    this.moneyPlain = moneyPlain;
  }

  public void setMoneySum(String moneySum) {
    this.moneySum = moneySum;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public void setPayList(List<PayList> payList) {
    this.payList = payList;
  }

  public void setPayListExtend(List<PayList> payListExtend) {
    this.payListExtend = payListExtend;
  }

  public void setPromoteMonery(String promoteMonery) {
    this.promoteMonery = promoteMonery;
  }

  public void setWelfare(String welfare) {
    this.welfare = welfare;
  }

  public void setWelfareExchange(String welfareExchange) {
    this.welfareExchange = welfareExchange;
  }

  /**
   * AppDiscount and PayList do not override toString, so they print as class name and hash code
   * rather than as their fields.
   */
  @Override
  public String toString() {
    return "RechargeOrder{" +
        "appDiscount=" + appDiscount +
        ", gameIcon='" + gameIcon + '\'' +
        ", orderNumber='" + orderNumber + '\'' +
        ", payList=" + payList +
        ", payListExtend=" + payListExtend +
        ", moneyPlain='" + moneyPlain + '\'' +
        ", money='" + money + '\'' +
        ", balance='" + balance + '\'' +
        ", welfare='" + welfare + '\'' +
        ", giveMoney='" + giveMoney + '\'' +
        ", welfareExchange='" + welfareExchange + '\'' +
        ", moneyPayEventValue='" + moneyPayEventValue + '\'' +
        ", promoteMonery='" + promoteMonery + '\'' +
        ", moneySum='" + moneySum + '\'' +
        '}';
  }

  /**
   * payExtendId defaults to 0 and value to "" when the response lacks "app_discount" or either of
   * those keys.
   */
  public static class AppDiscount {

    private int payExtendId;
    private String value;

    public int getPayExtendId() {
      return payExtendId;
    }

    public String getValue() {
      return value;
    }

    public void setPayExtendId(int payExtendId) {
      this.payExtendId = payExtendId;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }


  /**
   * One payment-method entry, filled the same way by format and formatPayConfig. payStatus is
   * false unless the entry holds "pay_status" as true.
   */
  public static class PayList {

    private String icon;
    private String payCode;
    private String payCodeName;
    private boolean payStatus;

    public String getIcon() {
      return icon;
    }

    public String getPayCode() {
      return payCode;
    }

    public String getPayCodeName() {
      return payCodeName;
    }

    public boolean getPayStatus() {
      return payStatus;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }

    public void setPayCode(String payCode) {
      this.payCode = payCode;
    }

    public void setPayCodeName(String payCodeName) {
      this.payCodeName = payCodeName;
    }

    public void setPayStatus(boolean payStatus) {
      this.payStatus = payStatus;
    }
  }

}
