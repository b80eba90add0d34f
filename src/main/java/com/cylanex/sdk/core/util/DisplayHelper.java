/*
 * Pixel conversions and screen sizes. Screen width and height come from the system-wide Resources
 * rather than from a given Context.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸帮助类（单位：像素）
 */
public class DisplayHelper {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel, so 10 dp at density 2.75 gives
        // 28 px instead of 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度，系统没有该尺寸时为0
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
