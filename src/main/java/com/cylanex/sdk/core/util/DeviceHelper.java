/*
 * Static lookups of device facts, plus a jump to this app's system settings page. Each method is
 * independent, and only isInstalled and startCurrentApplicationSettingActivity read their Context
 * parameter.
 */
package com.cylanex.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息帮助类
 */
public class DeviceHelper {

    /**
     * wlan0 的硬件地址，取不到时为空串
     */
    public static String getMacAddress(Context context) {
        try {
            // Walks the interfaces and stops at the first one named wlan0, in any case, that
            // reports a hardware address. Failures during enumeration are logged and fall through
            // to the empty result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(networkInterface.getName()) && address != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        // Bytes print as two uppercase hex digits joined by colons, so six bytes
                        // give a 17-character string; %02X formats a negative byte as its unsigned
                        // value.
                        builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            LogHelper.e("获取mac地址失败", e);
        }
        return "";
    }

    /**
     * 设备信息：品牌、型号与系统版本
     */
    public static String getDeviceBody(Context context) {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException means the package is absent; any other exception
            // propagates to the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开本应用的系统设置页
     */
    public static void startCurrentApplicationSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-Activity context requires NEW_TASK, so the flag is added
        // only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
