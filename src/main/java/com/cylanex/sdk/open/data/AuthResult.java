/*
 * Carries the outcome of a login or real-name check as an integer code plus user id, nickname,
 * token, ID card number and real name. The static buildRealNameAuthResult overloads set the code
 * from their input. The object passes between components as a Parcelable, with writeToParcel and
 * the Parcel constructor handling the same six fields in the same order. The ID card and real-name
 * getters fall back to the values held by AccountManager when the stored field is empty, while
 * toString prints the stored fields as they are.
 */
package com.cylanex.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

public class AuthResult implements Parcelable {

  /**
   * Stays 0 unless a constructor or builder sets it; the builders here use 1 when real-name data
   * is present and 0 otherwise.
   */
  private int code = 0;
  private String uid;
  private String nickname;
  private String token;
  private String idCard;
  private String realName;

  public AuthResult() {
  }

  /**
   * Fills every string field with an empty string instead of leaving it null, unlike the
   * no-argument constructor.
   */
  public AuthResult(int code) {
    this.code = code;
    this.uid = "";
    this.nickname = "";
    this.token = "";
    this.idCard = "";
    this.realName = "";
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other shifts every value into the wrong field.
   */
  protected AuthResult(Parcel in) {
    code = in.readInt();
    uid = in.readString();
    nickname = in.readString();
    token = in.readString();
    idCard = in.readString();
    realName = in.readString();
  }

  public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
    @Override
    public AuthResult createFromParcel(Parcel in) {
      return new AuthResult(in);
    }

    @Override
    public AuthResult[] newArray(int size) {
      return new AuthResult[size];
    }
  };

  /**
   * Sets only the code, leaving every string field null.
   */
  public static AuthResult buildRealNameAuthResult(int code) {
    AuthResult authResult = new AuthResult();
    authResult.setCode(code);
    return authResult;
  }

  public static AuthResult buildRealNameAuthResult(String uid, String nickname, String token,
      String realName, String idCard) {
    AuthResult authResult = new AuthResult();
    authResult.setUid(uid);
    authResult.setNickname(nickname);
    authResult.setToken(token);
    // Code 1 needs both realName and idCard to be non-empty, and only then are the two stored. If
    // either is missing the code is 0 and neither is kept, e.g. realName "A" with an empty idCard
    // gives code 0 and null for both fields.
    if (TextHelper.isNotEmpty(realName) && TextHelper.isNotEmpty(idCard)) {
      authResult.setCode(1);
      authResult.setIdCard(idCard);
      authResult.setRealName(realName);
    } else {
      authResult.setCode(0);
    }
    return authResult;
  }

  public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult secondaryAccountLoginResult) {
    AuthResult authResult = new AuthResult();
    // Marks the result with code 1 unconditionally; the token is taken from the login result's
    // play token.
    authResult.setCode(1);
    authResult.setUid(secondaryAccountLoginResult.getUid());
    authResult.setNickname(secondaryAccountLoginResult.getNickname());
    authResult.setToken(secondaryAccountLoginResult.getUserPlayToken());
    authResult.setIdCard(secondaryAccountLoginResult.getIdCard());
    authResult.setRealName(secondaryAccountLoginResult.getRealName());
    return authResult;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(code);
    dest.writeString(uid);
    dest.writeString(nickname);
    dest.writeString(token);
    dest.writeString(idCard);
    dest.writeString(realName);
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns the stored ID card, or the one AccountManager currently holds when the stored value is
   * empty; getRealName below follows the same rule for the real name.
   */
  public String getIdCard() {
    return TextHelper.isNotEmpty(idCard) ? idCard : AccountManager.with().getIdCard();
  }

  public String getNickname() {
    return nickname;
  }

  public String getRealName() {
    return TextHelper.isNotEmpty(realName) ? realName : AccountManager.with().getRealName();
  }

  public String getToken() {
    return token;
  }

  public String getUid() {
    return uid;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setIdCard(String idCard) {
    this.idCard = idCard;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  @Override
  public String toString() {
    return "AuthResult{" +
        "code=" + code +
        ", uid='" + uid + '\'' +
        ", nickname='" + nickname + '\'' +
        ", token='" + token + '\'' +
        ", idCard='" + idCard + '\'' +
        ", realName='" + realName + '\'' +
        '}';
  }
}
