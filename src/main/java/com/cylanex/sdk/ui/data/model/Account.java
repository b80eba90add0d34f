/*
 * Models one signed-in user as a row of the "account" table described by the Table and Column
 * annotations, and builds it from one of two sources. format parses a server JSON reply, reading
 * most fields from data.userInfo but isPassword and visitors from data itself, and hands the
 * account to AccountManager only when code is 200. formatAppAuth reads the same userInfo keys from
 * Intent extras and does not touch AccountManager. Both wrap the account in a ResultBody, and
 * several getters put "" in place of an empty value; hasMobile, hasSecurityCode and isRealNameAuth
 * derive flags from these getters.
 */
package com.cylanex.sdk.ui.data.model;

import android.content.Intent;
import android.os.Bundle;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户对象
 */
@Table(name = "account")
public class Account {

  /**
   * Filled from "expires_in" by both parsers; 0 when the key is missing.
   */
  @Column(name = "expires_in")
  private int expiresIn;

  /**
   * Key column of the table with autoGen false, so the id comes only from the "id" value the
   * parsers read; a missing id leaves 0.
   */
  @Column(isId = true, autoGen = false, name = "id")
  private int id;

  /**
   * Compared against 1 by hasSecurityCode; only format reads it, from userInfo "has_password", so
   * formatAppAuth leaves it 0.
   */
  @Column(name = "has_password")
  private int hasPassword;

  /**
   * format reads this from data "is_password", one level above userInfo; formatAppAuth never sets
   * it.
   */
  @Column(name = "is_password")
  private int isPassword;

  /**
   * Also read from data rather than userInfo, and only by format.
   */
  @Column(name = "visitors")
  private int visitors;

  @Column(name = "score")
  private int score;

  @Column(name = "promote_id")
  private int promoteId;

  @Column(name = "nickname")
  private String nickname;

  @Column(name = "portrait")
  private String portrait;

  @Column(name = "mobile")
  private String mobile;

  @Column(name = "username")
  private String username;

  @Column(name = "email")
  private String email;

  @Column(name = "real_name")
  private String realName;

  @Column(name = "id_card")
  private String idCard;

  @Column(name = "token")
  private String token;

  /**
   * Neither parser sets it, so getPi returns "" until setPi stores a value that
   * TextHelper.isNotEmpty accepts.
   */
  @Column(name = "pi")
  private String pi;

  /**
   * Starts at 1 for every new instance and neither parser changes it, so parsed accounts report 1
   * until setIsReport is called.
   */
  @Column(name = "is_report")
  private int isReport = 1;

  /**
   * Neither parser sets it, so a parsed account holds 0 until setIdCardStatus is called.
   */
  @Column(name = "id_card_status")
  private int idCardStatus;  // 实名认证状态

  /**
   * Parses a full server reply; invalid JSON makes the JSONObject constructor throw JSONException.
   * With "data" present as an object the result carries an Account, otherwise only code, msg and
   * time. Example: {"code":200,"msg":"ok","data":{"visitors":3}} has no userInfo, so an empty
   * object stands in for it, every userInfo field becomes 0 or "", visitors becomes 3, and because
   * code is 200 the account is still passed to modifyAccount.
   */
  public static ResultBody<Account> format(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);

    final int code = jsonObject.optInt("code");
    final String msg = jsonObject.optString("msg");
    final long time = jsonObject.optLong("time");

    ResultBody<Account> result = null;
    if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
      final Account account = new Account();

      JSONObject data = (jsonObject.optJSONObject("data") != null) ? jsonObject.optJSONObject("data") : new JSONObject();
      // A missing or non-object "userInfo" is replaced by an empty JSONObject, so the opt calls
      // below fall back to their defaults instead of failing.
      JSONObject userInfo = (data != null && data.optJSONObject("userInfo") != null) ? data.optJSONObject("userInfo") : new JSONObject();

      // optInt gives 0 and optString gives "" for a missing key; the server spells "idcard" and
      // "realname" without the underscores the column names use.
      account.setId(
          userInfo != null ? userInfo.optInt("id") : 0);
      account.setUsername(
          userInfo != null ? userInfo.optString("username") : "");
      account.setEmail(
          userInfo != null ? userInfo.optString("email") : "");
      account.setMobile(
          userInfo != null ? userInfo.optString("mobile") : "");
      account.setScore(
          userInfo != null ? userInfo.optInt("score") : 0);
      account.setToken(
          userInfo != null ? userInfo.optString("token") : "");
      account.setNickname(
          userInfo != null ? userInfo.optString("nickname") : "");
      account.setIdCard(
          userInfo != null ? userInfo.optString("idcard") : "");
      account.setRealName(
          userInfo != null ? userInfo.optString("realname") : "");
      account.setPortrait(
          userInfo != null ? userInfo.optString("portrait") : "");
      account.setPromoteId(
          userInfo != null ? userInfo.optInt("promote_id") : 0);
      account.setExpiresIn(
          userInfo != null ? userInfo.optInt("expires_in") : 0);

      account.setHasPassword(
          userInfo != null ? userInfo.optInt("has_password") : 0);
      account.setIsPassword(
          data != null ? data.optInt("is_password") : 0);

      account.setVisitors(
          data != null ? data.optInt("visitors") : 0);

      // Only a 200 reply reaches AccountManager; with any other code the parsed account still goes
      // back to the caller, but AccountManager is left alone.
      if (code == 200) {
        AccountManager.with().modifyAccount(account);
      }
      result = ResultBody.create(account, code, msg, time);
    } else {
      result = ResultBody.create(code, msg, time);
    }

    return result;
  }

  /**
   * Builds an account from the extras of an Intent. A null extras bundle is replaced by
   * Bundle.EMPTY, so each getter falls back to its default: 0 for ints and "" for strings,
   * including a string key that maps to null. code and msg come from the same bundle. No time is
   * passed, and hasPassword, isPassword, visitors, pi and idCardStatus keep their defaults.
   */
  public static ResultBody<Account> formatAppAuth(Intent intent) {
    final Bundle extras = (intent.getExtras() != null) ? intent.getExtras() : Bundle.EMPTY;
    final Account account = new Account();

    account.setId(extras.getInt("id", 0));
    account.setUsername(extras.getString("username", ""));
    account.setEmail(extras.getString("email", ""));
    account.setMobile(extras.getString("mobile", ""));
    account.setScore(extras.getInt("score", 0));
    account.setToken(extras.getString("token", ""));
    account.setNickname(extras.getString("nickname", ""));
    account.setIdCard(extras.getString("idcard", ""));
    account.setRealName(extras.getString("realname", ""));
    account.setPortrait(extras.getString("portrait", ""));
    account.setPromoteId(extras.getInt("promote_id", 0));
    account.setExpiresIn(extras.getInt("expires_in", 0));

    final int code = extras.getInt("code", 0);
    final String msg = extras.getString("msg", "");
    return ResultBody.create(account, code, msg);
  }

  public String getEmail() {
    return this.email;
  }

  public int getExpiresIn() {
    return this.expiresIn;
  }

  public int getHasPassword() {
    return hasPassword;
  }

  public int getId() {
    return this.id;
  }

  /**
   * Returns "" instead of the stored value when TextHelper.isNotEmpty rejects it. getMobile,
   * getPi, getRealName and getToken follow the same rule; getEmail, getNickname, getPortrait and
   * getUsername return the field as it is.
   */
  public String getIdCard() {
    return TextHelper.isNotEmpty(idCard) ? idCard : "";
  }

  public int getIdCardStatus() {
    return idCardStatus;
  }

  public int getIsPassword() {
    return isPassword;
  }

  public int getIsReport() {
    return isReport;
  }

  public String getMobile() {
    return TextHelper.isNotEmpty(this.mobile) ? this.mobile : "";
  }

  public String getNickname() {
    return this.nickname;
  }

  public String getPi() {
    return TextHelper.isNotEmpty(pi) ? pi : "";
  }

  public String getPortrait() {
    return this.portrait;
  }

  public int getPromoteId() {
    return promoteId;
  }

  public String getRealName() {
    return TextHelper.isNotEmpty(realName) ? realName : "";
  }

  public int getScore() {
    return score;
  }

  public String getToken() {
    return TextHelper.isNotEmpty(this.token) ? this.token : "";
  }

  public String getUsername() {
    return this.username;
  }

  public int getVisitors() {
    return visitors;
  }

  /**
   * Goes through getMobile, so the check sees "" in place of a rejected value.
   */
  public boolean hasMobile() {
    return TextHelper.isNotEmpty(this.getMobile());
  }

  /**
   * True only when the value is exactly 1; a has_password of 0, 2 or -1 gives false.
   */
  public boolean hasSecurityCode() {
    return this.getHasPassword() == 1;
  }

  /**
   * Both the id card and the real name must pass TextHelper.isNotEmpty; either one alone gives
   * false.
   */
  public boolean isRealNameAuth() {
    return (TextHelper.isNotEmpty(this.getIdCard()) && TextHelper.isNotEmpty(this.getRealName()));
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setExpiresIn(int expiresIn) {
    this.expiresIn = expiresIn;
  }

  public void setHasPassword(int hasPassword) {
    this.hasPassword = hasPassword;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setIdCard(String idCard) {
    this.idCard = idCard;
  }

  public void setIdCardStatus(int idCardStatus) {
    this.idCardStatus = idCardStatus;
  }

  public void setIsPassword(int isPassword) {
    this.isPassword = isPassword;
  }

  public void setIsReport(int isReport) {
    this.isReport = isReport;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setPi(String pi) {
    this.pi = pi;
  }

  public void setPortrait(String portrait) {
    this.portrait = portrait;
  }

  public void setPromoteId(int promoteId) {
    this.promoteId = promoteId;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setVisitors(int visitors) {
    this.visitors = visitors;
  }

  /**
   * Reads the fields directly, not through the getters, so a value the getters would turn into ""
   * prints as stored, such as null.
   */
  @Override
  public String toString() {
    return "{" +
        "id=" + id +
        ", username='" + username + '\'' +
        ", email='" + email + '\'' +
        ", mobile='" + mobile + '\'' +
        ", score=" + score +
        ", token='" + token + '\'' +
        ", nickname='" + nickname + '\'' +
        ", idCard='" + idCard + '\'' +
        ", realName='" + realName + '\'' +
        ", portrait='" + portrait + '\'' +
        ", promoteId=" + promoteId +
        ", expiresIn=" + expiresIn +
        ", hasPassword=" + hasPassword +
        ", isPassword=" + isPassword +
        ", visitors=" + visitors +
        ", pi='" + pi + '\'' +
        ", isReport=" + isReport +
        ", idCardStatus=" + idCardStatus +
        '}';
  }
}
