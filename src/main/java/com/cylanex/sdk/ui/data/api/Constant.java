/*
 * Builds and opens links into the platform app. The link template comes from the server once
 * fetched, and otherwise from a default that carries the game id. startCylaNexApp opens a link
 * only in that app.
 */
package com.cylanex.sdk.ui.data.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.db.OptionManager;

/**
 * 平台APP（com.youcsy.gameapp）的页面链接
 */
public class Constant {
    private static final String APP_PACKAGE_NAME = "com.youcsy.gameapp";

    /**
     * 服务端下发的链接（ClientRequest.getCylaNexAppUrl），未获取时使用默认链接
     */
    static String appAuthUrl;

    /**
     * 平台APP页面链接，%s 为页面名（authorization、commoditydetails、gamedetails），已带查询参数
     */
    public static String getAppAuthUrl() {
        if (TextHelper.isNotEmpty(appAuthUrl)) {
            return appAuthUrl;
        }
        // The %s placeholder is returned unfilled, so the string must be formatted with a page
        // name before use.
        return "ycgameapp://sdk/%s?game_id=" + OptionManager.with().getGameId();
    }

    /**
     * 打开平台APP的页面
     */
    public static void startCylaNexApp(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Restricting the intent to the app's package makes a missing app raise
        // ActivityNotFoundException, which is turned into a toast.
        intent.setPackage(APP_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show("未检测到平台APP，请安装后重试。");
        }
    }
}
