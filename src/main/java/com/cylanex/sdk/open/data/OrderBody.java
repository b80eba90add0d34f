/*
 * Carries a payment order: product name, description and price, the player's role and game server,
 * and a CP number, passed between components as a Parcelable. The game and channel id and name
 * getters do not return the object's own fields. Instead, they read the current channel from
 * ChannelReader on every call. writeToParcel and the Parcel constructor must list the twelve
 * fields in the same order.
 */
package com.cylanex.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.TextHelper;

public class OrderBody implements Parcelable {

  private String gameId;
  private String channelId;
  private String gameName;
  private String channelName;
  private String cpNumber;
  private String roleId;
  private String roleName;
  private String gameServerId;
  private String gameServerName;
  private String productName;
  private String productDesc;
  private Number productPrice;

  public OrderBody() {
  }

  /**
   * Price is read back as a Serializable and cast to Number, matching the writeSerializable call
   * in writeToParcel.
   */
  protected OrderBody(Parcel in) {
    this.gameId = in.readString();
    this.gameName = in.readString();
    this.channelId = in.readString();
    this.channelName = in.readString();
    this.productName = in.readString();
    this.productDesc = in.readString();
    this.productPrice = (Number) in.readSerializable();
    this.cpNumber = in.readString();
    this.gameServerId = in.readString();
    this.gameServerName = in.readString();
    this.roleId = in.readString();
    this.roleName = in.readString();
  }

  public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
    @Override
    public OrderBody createFromParcel(Parcel in) {
      return new OrderBody(in);
    }

    @Override
    public OrderBody[] newArray(int size) {
      return new OrderBody[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Asks ChannelReader for the current channel on every call, so the value follows that channel
   * rather than anything stored on this order; the game id and name getters work the same way.
   */
  public String getChannelId() {
    return ChannelReader.with().getChannel().getChannelId();
  }

  public String getChannelName() {
    return ChannelReader.with().getChannel().getChannelName();
  }

  public String getCpNumber() {
    return cpNumber;
  }

  public String getGameId() {
    return ChannelReader.with().getChannel().getGameId();
  }

  public String getGameName() {
    return ChannelReader.with().getChannel().getGameName();
  }

  public String getGameServerId() {
    return gameServerId;
  }

  public String getGameServerName() {
    return gameServerName;
  }

  public String getProductDesc() {
    return productDesc;
  }

  public String getProductName() {
    return productName;
  }

  public Number getProductPrice() {
    return productPrice;
  }

  public String getRoleId() {
    return roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setCpNumber(String cpNumber) {
    this.cpNumber = cpNumber;
  }

  public void setGameServerId(String gameServerId) {
    this.gameServerId = gameServerId;
  }

  public void setGameServerName(String gameServerName) {
    this.gameServerName = gameServerName;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setProductPrice(Number productPrice) {
    this.productPrice = productPrice;
  }

  /**
   * Empty text and the literal "null" in any letter case give a price of 0, e.g. "NULL" gives 0.
   * Any other text goes through BigDecimalHelper.format, and the Number it returns is stored.
   */
  public void setProductPrice(String productPrice) {
    this.productPrice = TextHelper.isNotEmpty(productPrice) && !productPrice.equalsIgnoreCase("null")
        ? BigDecimalHelper.format(productPrice) :
        0;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.gameId);
    dest.writeString(this.gameName);
    dest.writeString(this.channelId);
    dest.writeString(this.channelName);
    dest.writeString(this.productName);
    dest.writeString(this.productDesc);
    // Writing the Number with writeSerializable keeps its concrete type, such as Integer or
    // BigDecimal, so the same type comes back when the Parcel constructor reads it.
    dest.writeSerializable(this.productPrice);
    dest.writeString(this.cpNumber);
    dest.writeString(this.gameServerId);
    dest.writeString(this.gameServerName);
    dest.writeString(this.roleId);
    dest.writeString(this.roleName);
  }
}
