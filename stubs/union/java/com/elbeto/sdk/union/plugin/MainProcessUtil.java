/*
 * Stand-in for the union SDK's plug-in helper: tells the app's main process (named after the
 * package) from its other processes. Not part of the SDK.
 */
package com.elbeto.sdk.union.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class MainProcessUtil {

    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
