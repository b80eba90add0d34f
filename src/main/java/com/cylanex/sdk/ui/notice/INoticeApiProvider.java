/*
 * Contract for fetching the current notice and showing it in a dialog with a title, content and
 * link.
 */
package com.cylanex.sdk.ui.notice;

import android.app.Activity;

/**
 * 游戏公告：登录后获取当前公告并弹框显示
 */
public interface INoticeApiProvider {

    void getNoticeContent(Activity activity);

    void showNoticeDialog(Activity activity, String title, String content, String link);
}
