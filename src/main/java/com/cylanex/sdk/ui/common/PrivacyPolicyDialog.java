/*
 * Modal dialog that loads a policy page into a WebView and shows a loading spinner while the page
 * loads. The confirm view stores acceptance in preferences, notifies the optional listener and
 * closes the dialog. The window size is recomputed from the current configuration in initData, in
 * onResume and on each configuration change. Any SSL error cancels the page load.
 */
package com.cylanex.sdk.ui.common;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;

/**
 * 描述　：隐私政策弹窗
 */
public class PrivacyPolicyDialog extends BaseDialogFragment {

    private LinearLayout rootContainer;
    private FrameLayout webContainer;
    private WebView webView;

    /**
     * The spinner is shown on page start and dismissed on page finish and in onDestroyView.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    private TextView confirmView;
    /**
     * Optional, and called only after acceptance has been saved.
     */
    private View.OnClickListener listener;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_privacy_policy";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    /**
     * 初始化视图
     *
     * @param view 根容器
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        rootContainer = findViewById(view, "privacy_policy_root_container");

        confirmView = findViewById(view, "xt_privacy_policy_confirm");
        confirmView.setSelected(true);

        webView = findViewById(view, "xt_privacy_policy");
        webContainer = findViewById(view, "xt_privacy_policy_container");

        WebSettings webSettings = webView.getSettings();
        // Compatibility mode lets the page load some insecure subresources instead of blocking all
        // of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Back presses and outside taps do not close the dialog, so it closes only through the
        // confirm view.
        setCancelable(false);

        setDialogWindowSize(getResources().getConfiguration());

        String url = "https://sdk-host.example/registertreatyframe.html";
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialogWrapper != null)
                    loadingDialogWrapper.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner appears only while the fragment reports itself visible to the user.
                if (loadingDialogWrapper != null && getUserVisibleHint())
                    loadingDialogWrapper.show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is aborted on any certificate error rather than continuing.
                handler.cancel();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before the listener runs, so the listener already sees the
                // policy as accepted.
                PreferencesHelper.getDefault().put("check_privacy_policy", true);

                if (listener != null)
                    listener.onClick(view);
                dismiss();
            }
        });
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page still loading leaves no spinner behind, and the WebView is released once the
        // dialog's window is gone.
        if (loadingDialogWrapper != null)
            loadingDialogWrapper.dismiss();
        webView.destroy();
    }

    /**
     * 设置弹框宽度为屏幕宽度的75%或者50%（横竖屏）
     * 设置弹框的高度为屏幕高度的75%
     *
     * @param newConfig 新配置
     */
    private void setDialogWindowSize(Configuration newConfig) {
        // Returns early until initView has bound the views.
        if (getActivity().getWindow() == null || webContainer == null)
            return;

        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        // Example: a portrait screen of 400x800dp gives 300x600dp, and a landscape screen of
        // 800x400dp gives 400x300dp.
        float rateAll = portrait ? 0.75f : 0.5f;
        int width = BigDecimalHelper.multiplyOperation(newConfig.screenWidthDp, rateAll).intValue();
        int height = BigDecimalHelper.multiplyOperation(newConfig.screenHeightDp, 0.75f).intValue();

        rootContainer.getLayoutParams().width = DisplayHelper.dp2px(getActivity(), width);
        rootContainer.getLayoutParams().height = DisplayHelper.dp2px(getActivity(), height);

        setGravity(Gravity.CENTER);

        //保证设置宽高成功
        rootContainer.post(new Runnable() {
            @Override
            public void run() {
                setDialogWidthAndHeight(rootContainer.getWidth(), rootContainer.getHeight());
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
