/*
 * Stand-in for the union aggregation SDK's static API, with only the member the plug-in calls:
 * the union logout that sends the game back to its login flow, through the active plug-in's
 * logout (see UnionHost). Not part of the SDK.
 */
package com.elbeto.sdk.union.api;

import android.app.Activity;

import com.elbeto.sdk.union.bridge.UnionHost;

public class JzUnionSDK {

    public static void logout(Activity activity) {
        UnionHost.current().logout(activity);
    }
}
