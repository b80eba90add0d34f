/*
 * Result of setUserPlayerCharacters in IYCSDKApi; failure carries a message.
 */
package com.cylanex.sdk.open.api;

/**
 * 角色信息上报回调
 */
public interface OnUserPlayerCharactersCallbacks {

    void onSuccess();

    void onFailure(String msg);
}
