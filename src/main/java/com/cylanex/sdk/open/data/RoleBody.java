/*
 * Holds a game role's report data as strings: server, identity, level, VIP level, gold, diamonds,
 * profession, rebirth level, combat power and an extension field. Every getter returns "" in place
 * of a value TextHelper treats as empty. toString prints the raw fields with lowercase keys, so an
 * unset field shows as null there.
 */
package com.cylanex.sdk.open.data;

import com.cylanex.sdk.core.util.TextHelper;

public class RoleBody {

  private String reincarnationLevel; // 角色转生
  private String combat; // 角色战力
  private String extend; // 角色扩展数据
  private String roleDiamond; // 角色钻石
  private String roleGold; // 角色金币
  private String roleId; // 角色id
  private String roleLevel; // 角色等级
  private String roleName; // 角色名
  private String roleProfession; // 角色职业
  private String roleVipLevel; // 角色Vip等级
  private String serverId; // 服务器id
  private String serverName; // 服务器名

  /**
   * Every getter below follows this pattern: it returns the stored value if TextHelper finds it
   * non-empty, otherwise "".
   */
  public String getCombat() {
    return TextHelper.isNotEmpty(combat) ? combat : "";
  }

  public String getExtend() {
    return TextHelper.isNotEmpty(extend) ? extend : "";
  }

  public String getReincarnationLevel() {
    return TextHelper.isNotEmpty(reincarnationLevel) ? reincarnationLevel : "";
  }

  public String getRoleDiamond() {
    return TextHelper.isNotEmpty(roleDiamond) ? roleDiamond : "";
  }

  public String getRoleGold() {
    return TextHelper.isNotEmpty(roleGold) ? roleGold : "";
  }

  public String getRoleId() {
    return TextHelper.isNotEmpty(roleId) ? roleId : "";
  }

  public String getRoleLevel() {
    return TextHelper.isNotEmpty(roleLevel) ? roleLevel : "";
  }

  public String getRoleName() {
    return TextHelper.isNotEmpty(roleName) ? roleName : "";
  }

  public String getRoleProfession() {
    return TextHelper.isNotEmpty(roleProfession) ? roleProfession : "";
  }

  public String getRoleVipLevel() {
    return TextHelper.isNotEmpty(roleVipLevel) ? roleVipLevel : "";
  }

  public String getServerId() {
    return TextHelper.isNotEmpty(serverId) ? serverId : "";
  }

  public String getServerName() {
    return TextHelper.isNotEmpty(serverName) ? serverName : "";
  }

  /**
   * Setters store the value unchanged, including null or empty text; the substitution with ""
   * happens only when a getter reads the field.
   */
  public void setCombat(String combat) {
    this.combat = combat;
  }

  public void setExtend(String extend) {
    this.extend = extend;
  }

  public void setReincarnationLevel(String reincarnationLevel) {
    this.reincarnationLevel = reincarnationLevel;
  }

  public void setRoleDiamond(String roleDiamond) {
    this.roleDiamond = roleDiamond;
  }

  public void setRoleGold(String roleGold) {
    this.roleGold = roleGold;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public void setRoleLevel(String roleLevel) {
    this.roleLevel = roleLevel;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public void setRoleProfession(String roleProfession) {
    this.roleProfession = roleProfession;
  }

  public void setRoleVipLevel(String roleVipLevel) {
    this.roleVipLevel = roleVipLevel;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  /**
   * Builds the text from the raw fields rather than the getters, so an unset field appears as null
   * instead of empty. Keys are all lowercase, e.g. serverid and rolename, and do not match the
   * Java field names.
   */
  @Override
  public String toString() {
    return "{" +
      "serverid='" + serverId + '\'' +
      ", servername='" + serverName + '\'' +
      ", roleid='" + roleId + '\'' +
      ", rolename='" + roleName + '\'' +
      ", rolelevel='" + roleLevel + '\'' +
      ", roleviplevel='" + roleVipLevel + '\'' +
      ", rolegold='" + roleGold + '\'' +
      ", rolediamond='" + roleDiamond + '\'' +
      ", roleprofession='" + roleProfession + '\'' +
      ", reincarnationlevel='" + reincarnationLevel + '\'' +
      ", combat='" + combat + '\'' +
      ", extend='" + extend + '\'' +
      '}';
  }
}
