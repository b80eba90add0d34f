/*
 * Shows a game notice in a dialog: the title is plain text and the body is a web page loaded from
 * the link argument. initView binds the views, makes both buttons close the dialog and sets up the
 * WebView. initData then reads the arguments bundle, sizes the window and starts the page load.
 * The window size is applied again in onResume and on each configuration change, so it follows the
 * current orientation.
 */
package com.cylanex.sdk.ui.notice;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;

/**
 * 游戏公告
 */
public class GameNoticeDialog extends BaseDialogFragment {

    /**
     * Keys of the arguments bundle. NoticeApiProvider.showNoticeDialog fills all three before
     * showing the dialog.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_LINK = "link";

    private TextView tvTitle;
    /**
     * The notice body is a remote page loaded from the link, not text.
     */
    private WebView webContent;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_game_notice";
    }

    @Override
    protected void initView(View rootView) {
        tvTitle = findViewById(rootView, "xt_tv_title");
        // The layout element under this id must be a WebView, even though the id reads like a text
        // view, or this assignment fails at runtime.
        webContent = findViewById(rootView, "xt_tv_content");

        // Cancel and confirm both only dismiss the dialog, and neither reports a choice back to
        // the caller.
        findViewById(rootView, "xt_tv_confirm_cancel").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(rootView, "xt_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Wide viewport plus overview mode scales the page to fit the dialog width, and zoom and
        // scrollbars are turned off so the notice reads as a fixed panel.
        WebSettings webSettings = webContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // With no cache, every opening fetches the page from the network, so an updated notice
        // shows the next time the dialog appears.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webContent.setHorizontalScrollBarEnabled(false);
        webContent.setVerticalScrollBarEnabled(false);
        webContent.setScrollbarFadingEnabled(false);
        webContent.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
        // to an outside browser.
        webContent.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        Configuration configuration = getResources().getConfiguration();
        // Sizing here does nothing if the dialog or its window is not yet available; the call in
        // onResume covers that case.
        setDialogWindowSize(configuration);

        final Bundle bundle;
        if (this.getArguments() != null) {
            bundle = getArguments();
        } else {
            // Without arguments, Bundle.EMPTY makes every getString return null, so the title is
            // cleared and no page is loaded.
            bundle = Bundle.EMPTY;
        }
        this.tvTitle.setText(bundle.getString(EXTRA_TITLE));

        String link = bundle.getString(EXTRA_LINK);
        // A null or empty link leaves the WebView blank and shows only the title.
        if (TextHelper.isNotEmpty(link)) {
            webContent.loadUrl(link);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Worked example. On a portrait 1080x1920 screen the width is 0.75*1080 = 810 and
                // the height is then set equal to it, giving a square window. On a landscape
                // 1920x1080 screen the width is 0.5*1920 = 960 and the height is 0.85*1080 = 918.
                double widthPercent = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.75 : 0.5;
                int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), widthPercent).intValue();
                int height = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenHeight(), 0.85F).intValue();
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {// 窗口竖屏
                    height = width;
                }
                window.setLayout(width, height);
                // A transparent window background lets the layout's own background show in place
                // of the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }
}
