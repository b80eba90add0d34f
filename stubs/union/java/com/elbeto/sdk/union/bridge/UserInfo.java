/*
 * Stand-in for the union SDK's logged-in user, made from a passed token check. Not part of the
 * SDK.
 */
package com.elbeto.sdk.union.bridge;

public class UserInfo {

    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
