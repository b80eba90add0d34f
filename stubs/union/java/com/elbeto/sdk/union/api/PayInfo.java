/*
 * Stand-in for the union SDK's pay request from the game: the server pay data (JSON with
 * "product_price" in fen and "cp_number", the game's order id), the product name and the role
 * it is for. Not part of the SDK.
 */
package com.elbeto.sdk.union.api;

public class PayInfo {

    private final String serverPayData;
    private final String productName;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;

    public PayInfo(String serverPayData, String productName, String serverId, String serverName, String roleId, String roleName) {
        this.serverPayData = serverPayData;
        this.productName = productName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public String getProductName() {
        return productName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
