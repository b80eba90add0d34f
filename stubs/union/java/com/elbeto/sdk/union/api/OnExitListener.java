/*
 * Stand-in for the union SDK's exit listener: the game hears that the player confirmed the
 * channel's exit dialog, before the process ends. Not part of the SDK.
 */
package com.elbeto.sdk.union.api;

public interface OnExitListener {

    void onSdkExit();
}
