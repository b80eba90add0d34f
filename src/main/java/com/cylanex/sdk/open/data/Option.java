/*
 * Holds the SDK start-up settings: game id and name, promotion id and account, access key, server
 * address and a debug flag. getOption is the entry that chains the steps. It checks the file name,
 * has fromJson read a JSON asset into a Builder-built Option, and then passes the result to
 * checkOptionParams, which throws if game id, game name or access key is missing. Table and column
 * annotations map the same object to a row keyed by game id. OnOptionSaveCallback declares success
 * and failure callbacks that take an Option or a message.
 */
package com.cylanex.sdk.open.data;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;
import com.cylanex.sdk.core.util.FileHelper;
import com.cylanex.sdk.core.util.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "option")
public class Option {

  @Column(name = "promote_id")
  private final String promoteId;

  @Column(name = "promote_account")
  private final String promoteAccount;

  /**
   * Game id is the table key and is supplied by the caller rather than generated.
   */
  @Column(name = "id", isId = true, autoGen = false)
  private final String gameId;

  @Column(name = "game_name")
  private final String gameName;

  @Column(name = "access_key")
  private final String accessKey;

  @Column(name = "ip_address")
  private String ipAddress = "https://api.gamesdk.example";

  /**
   * Has no column annotation, unlike the other fields, so it is left out of the table mapping.
   */
  private final boolean isDebug;

  /**
   * Passes empty strings for every text field and true for debug, so an Option made this way fails
   * checkOptionParams.
   */
  public Option() {
    this("", "", "", "", "", true);
  }

  public Option(Builder builder) {
    this.promoteId = builder.promoteId;
    this.promoteAccount = builder.promoteAccount;
    this.gameId = builder.gameId;
    this.gameName = builder.gameName;
    this.accessKey = builder.accessKey;
    this.isDebug = builder.isDebug;
  }

  public Option(String gameId, String gameName, String promoteId, String promoteAccount,
      String accessKey, boolean isDebug) {
    this.gameId = gameId;
    this.gameName = gameName;
    this.promoteId = promoteId;
    this.promoteAccount = promoteAccount;
    this.accessKey = accessKey;
    this.isDebug = isDebug;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static Option checkOptionParams(Option option) {
    // Each required value fails if it is empty or made only of spaces: "  " becomes "" once spaces
    // are removed, and the check throws. Other whitespace, such as tabs, is not removed. The
    // getters return "" in place of a value TextHelper treats as empty.
    if (option.getGameId().isEmpty() || option.getGameId().replaceAll(" +", "").length() <= 0) {
      throw new NullPointerException("初始化SDK时缺少gameId值!");
    }
    if (option.getGameName().isEmpty() || option.getGameName().replaceAll(" +", "").length() <= 0) {
      throw new NullPointerException("初始化SDK时缺少gameName值!");
    }
    if (option.getAccessKey().isEmpty()
        || option.getAccessKey().replaceAll(" +", "").length() <= 0) {
      throw new NullPointerException("初始化SDK时缺少accessKey值!");
    }
    return option;
  }

  /**
   * Loads a JSON asset file by name and builds an Option from its keys; empty or absent content
   * throws before any parsing.
   */
  public static Option fromJson(String fileName) {
    String json = FileHelper.getAssetsFileContent(fileName);
    if (json == null || TextHelper.isEmpty(json)) {
      throw new NullPointerException("缺少配置参数，请完善配置文件!");
    }
    Option option = null;
    try {
      JSONObject jsonObject = new JSONObject(json);
      // optString gives "" for a missing key, and every space is stripped, so "My Game" is stored
      // as "MyGame". A missing isDebug reads as false through optBoolean.
      String promoteId = jsonObject.optString("promoteId").replaceAll(" +", "");
      String promoteAccount = jsonObject.optString("promoteAccount").replaceAll(" +", "");
      String gameId = jsonObject.optString("gameId").replaceAll(" +", "");
      String gameName = jsonObject.optString("gameName").replaceAll(" +", "");
      String accessKey = jsonObject.optString("accessKey").replaceAll(" +", "");
      boolean isDebug = jsonObject.optBoolean("isDebug");
      option = newBuilder()
          .setPromoteId(promoteId)
          .setPromoteAccount(promoteAccount)
          .setGameId(gameId)
          .setGameName(gameName)
          .setAccessKey(accessKey)
          .setDebug(isDebug)
          .build();
    } catch (JSONException e) {
    }
    // A JSON parse error leaves option null here; getOption turns that null into an exception.
    return option;
  }

  /**
   * Checks run in order: file name present, name ending in ".json", asset content present and
   * parseable, then the required fields. Each failing step throws instead of returning.
   */
  public static Option getOption(String fileName) {
    if (TextHelper.isEmpty(fileName)) {
      throw new NullPointerException("缺少配置文件!");
    }
    if (!fileName.endsWith(".json")) {
      throw new IllegalArgumentException("配置文件格式不正确!");
    }

    Option option = fromJson(fileName);
    if (option == null) {
      throw new NullPointerException("缺少配置参数，请完善配置文件!");
    }
    return checkOptionParams(option);
  }

  public String getAccessKey() {
    return TextHelper.isNotEmpty(accessKey) ? accessKey : "";
  }

  public String getGameId() {
    return TextHelper.isNotEmpty(gameId) ? gameId : "";
  }

  public String getGameName() {
    return TextHelper.isNotEmpty(gameName) ? gameName : "";
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public String getPromoteAccount() {
    return TextHelper.isNotEmpty(promoteAccount) ? promoteAccount : "";
  }

  public String getPromoteId() {
    return TextHelper.isNotEmpty(promoteId) ? promoteId : "";
  }

  public boolean isDebug() {
    return isDebug;
  }

  @Override
  public String toString() {
    return "{" +
        "gameId='" + gameId + '\'' +
        ", gameName='" + gameName + '\'' +
        ", promoteId='" + promoteId + '\'' +
        ", promoteAccount='" + promoteAccount + '\'' +
        ", accessKey='" + accessKey + '\'' +
        ", ipAddress='" + ipAddress + '\'' +
        ", isDebug=" + isDebug +
        '}';
  }


  /**
   * Collects values for the Option(Builder) constructor. That constructor copies the promotion,
   * game, access key and debug values but not ipAddress, so an Option made from a Builder keeps
   * the field's initial address.
   */
  public static class Builder {

    private String promoteId;
    private String promoteAccount;
    private String gameId;
    private String gameName;
    private String accessKey;
    private String ipAddress;
    private boolean isDebug;

    public Option build() {
      return new Option(this);
    }

    public Builder setAccessKey(String accessKey) {
      this.accessKey = accessKey;
      return this;
    }

    public Builder setDebug(boolean debug) {
      isDebug = debug;
      return this;
    }

    public Builder setGameId(String gameId) {
      this.gameId = gameId;
      return this;
    }

    public Builder setGameName(String gameName) {
      this.gameName = gameName;
      return this;
    }

    @Deprecated
    public Builder setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
      return this;
    }

    public Builder setPromoteAccount(String promoteAccount) {
      this.promoteAccount = promoteAccount;
      return this;
    }

    public Builder setPromoteId(String promoteId) {
      this.promoteId = promoteId;
      return this;
    }
  }

  public interface OnOptionSaveCallback {

    void onSuccess(Option option);

    void onFailure(String message);
  }
}
