package com.cylanex.sdk.core.permissions;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cylanex.sdk.core.util.LogHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限帮助类
 */
public class PermissionHelper {

    /**
     * 全部权限都已授予时为 true
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Below Android 6.0 permissions are granted at install time, so everything counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // With no perms given the result is true.
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Fragment host, int requestCode, String... perms) {
        host.requestPermissions(perms, requestCode);
    }

    /**
     * 有权限被拒绝且勾选了"不再询问"（系统不会再弹出授权框）时为 true
     */
    public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> perms) {
        for (String perm : perms) {
            // The rationale flag is also false for a permission never requested, so pass only
            // permissions just denied.
            if (!host.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把系统的授权结果分为授予与拒绝两组回调 receiver（PermissionCallbacks）；全部授予时再执行 receiver 中
     * 标注了 @PermissionGranted(requestCode) 的方法（可为 private，参数传 null）。
     */
    public static void onRequestPermissionsResult(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are parallel arrays; an empty result, as from a cancelled
        // request, calls nothing.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
        // Annotated methods run only when every permission in the request was granted.
        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Superclasses up to Object are searched too, so annotated private methods in a base class
        // also run.
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                PermissionGranted annotation = method.getAnnotation(PermissionGranted.class);
                if (annotation != null && annotation.value() == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, new Object[method.getParameterTypes().length]);
                    } catch (ReflectiveOperationException e) {
                        // A failing method is logged and the remaining methods still run.
                        LogHelper.e("执行@PermissionGranted方法失败:" + method.getName(), e);
                    }
                }
            }
        }
    }
}
