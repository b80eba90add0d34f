/*
 * Stand-in for the union SDK's plug-in helper: one step of a callback chain (here: the channel
 * SDK's init finished, go on with login). Not part of the SDK.
 */
package com.elbeto.sdk.union.plugin;

public interface OnEventChainListener {

    void onExecute(boolean isSuccess, String msg);
}
