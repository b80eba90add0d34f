/*
 * Lets the content draw behind the status bar and colors the bar; the single-argument form uses a
 * transparent bar.
 */
package com.cylanex.sdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏帮助类：内容延伸到状态栏下，状态栏为给定的颜色
 */
public class StatusBarHelper {

    public static void translucent(Activity activity) {
        translucent(activity.getWindow(), Color.TRANSPARENT);
    }

    public static void translucent(Window window, int color) {
        // setStatusBarColor takes effect only when the translucent flag is cleared and system bar
        // backgrounds are enabled, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }
}
