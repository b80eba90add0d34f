/*
 * Hosts a payment page in a WebView and turns its outcome into a PayDispatcher result. initData
 * joins the HTML fragments of the passed OrderPayUrl list into one page and loads it. WebPayClient
 * forwards page start and finish, and hands alipay, weixin, mailto and tel links to
 * onStartThirdPayApplication, which launches an external app. Page script reports through the
 * JsApiCallback bridge: payRes stores a code in the static resultCode, and payResConfirm or the
 * back key turns it into success or failure. onPayResult picks the dispatcher channel from the pay
 * mode and finishes the activity.
 */
package com.cylanex.sdk.ui.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanex.sdk.core.base.BaseActivity;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.StatusBarHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.pay.callback.OnWebPayCallbacks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPayActivity extends BaseActivity implements OnWebPayCallbacks {

    private static final String EXTRA_ORDER_PAY_MODE   = "order_pay_mode";
    private static final String EXTRA_ORDER_PAY_PARAMS = "order_pay_params";
    private static final String URI_MIME_TYPE = "text/html;charset=utf-8";
    private static final String BASE64 = "base64";

    /**
     * Pay modes stored in the extras; only PLATFORM_COIN_RECHARGE selects the recharge channel in
     * onPayResult, and any other value uses the general one.
     */
    public static final int GAME_RECHARGE = 0;      // 游戏充值
    public static final int PLATFORM_COIN_RECHARGE = 1; //平台账户充值

    /**
     * Static so the static JsApiCallback can write it; null or empty means the page has reported
     * nothing yet, "1" means success and any other code means failure.
     */
    private static String resultCode;
    private WebView webView;
    private LoadingDialogWrapper loadingDialogWrapper;
    private int orderPayMode;

    /**
     * Builds the extras that initData reads; the list is copied into an ArrayList because the
     * bundle method accepts only that type.
     */
    public static Bundle toBundle(List<OrderPayUrl> orders, int payMode) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ORDER_PAY_MODE, payMode);
        bundle.putParcelableArrayList(EXTRA_ORDER_PAY_PARAMS, new ArrayList<>(orders));
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_activity_web_pay";
    }

    @Override
    protected void initData() {
        // Cleared on every load, including reloads from onNewIntent, so a code from an earlier
        // payment cannot decide this one.
        resultCode = null;
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : Bundle.EMPTY;
        // A missing mode reads as -1, which onPayResult routes to the general channel like
        // GAME_RECHARGE.
        orderPayMode = bundle.getInt(EXTRA_ORDER_PAY_MODE, -1);
        List<OrderPayUrl> orders = bundle.getParcelableArrayList(EXTRA_ORDER_PAY_PARAMS);
        // Without order data there is nothing to show, so the activity reports failure and closes
        // at once.
        if(orders == null) {
            LogHelper.d("支付参数为空");
            onPayResult(PayDispatcher.PAYMENT_FAILURE);
        } else {
            // Each order's getResult() is appended as-is between one pair of html tags; for two
            // orders A and B the page is <html>AB</html>.
            StringBuilder html = new StringBuilder("<html>");
            for (int i = 0; i <orders.size(); i++) {
                html.append(orders.get(i).getResult());
            }
            html.append("</html>");
            // The page is encoded from UTF-8 bytes to Base64 and loaded with the base64 encoding
            // flag, so the Chinese text and markup characters reach the WebView intact.
            webView.loadData(Base64.encodeToString(html.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), URI_MIME_TYPE, BASE64);
        }
    }

    @Override
    protected void initView() {
        StatusBarHelper.translucent(this);

        loadingDialogWrapper = LoadingDialogWrapper.create(this);

        MaterialToolBar toolbar = findViewById("web_pay_toolbar");
        toolbar.setTitle("订单支付");
        toolbar.setTitleStyle(Typeface.BOLD);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow reuses the back-key path, so it asks for confirmation or
                // reports the stored result; the event is null, which onKeyDown never reads.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        webView = findViewById("web_pay_content");

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        // JavaScript must be on for the page's script to call the bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebViewClient(new WebPayClient(this));
        // Exposes JsApiCallback's @JavascriptInterface methods to page script as the global object
        // android.
        webView.addJavascriptInterface(new JsApiCallback(this), "android");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            // Passing true also drops disk-cached files, not only those in memory.
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onFinished(WebView webView, String url) {
        if(loadingDialogWrapper != null) {
            loadingDialogWrapper.dismiss();
        }
        // A finished page whose URL contains login.html is taken as a completed payment and
        // reported as success.
        if(url.contains("login.html"))  {
            onPayResult(PayDispatcher.PAYMENT_SUCCESS);
        }
    }

    @Override
    public void onStart(WebView webView, String url) {
        if(loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
    }

    @Override
    public boolean onStartThirdPayApplication(String address, String failMsg) {
        try {
            LogHelper.d("启动第三方支付应用");
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // From API 22 the address is parsed with the android-app URI scheme flag; below
                // that it is opened as a plain VIEW intent.
                intent = Intent.parseUri(address, Intent.URI_ANDROID_APP_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            }
            // NEW_TASK starts the payment app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.d("启动第三方支付应用异常：" + failMsg);
            ToastHelper.show(failMsg);
        }
        // Returning true in every case stops the WebView from trying to load the app link itself.
        return true;
    }

    @Override
    public void onPayResult(int result) {
        if(orderPayMode == PLATFORM_COIN_RECHARGE) {
            PayDispatcher.with().notifyRechargeResult(result);
        } else {
            PayDispatcher.with().notifyResult(result);
        }
        // Every reported result, success or failure, closes the page.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // With no code from the page yet, leaving needs confirmation and confirming counts as
            // failure; otherwise the stored code is reported at once, "1" as success and any other
            // as failure.
            if(TextHelper.isEmpty(resultCode)) {
                new MsgAlertDialog.Builder()
                        .setTitle("提示")
                        .setMessage("确认放弃支付？")
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onPayResult(PayDispatcher.PAYMENT_FAILURE);
                            }
                        }).show(getFragmentManager());
            } else {
                onPayResult(resultCode.equals("1")
                        ? PayDispatcher.PAYMENT_SUCCESS
                        : PayDispatcher.PAYMENT_FAILURE);
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so initData reads the new extras rather than those that started
        // the activity.
        setIntent(intent);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null) {
            // Pausing the WebView with the activity suspends its page work while hidden; onResume
            // restarts it.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webView != null) {
            webView.onResume();
        }
    }

    /**
     * 支付回调接口类
     */
    static class JsApiCallback {

        private final OnWebPayCallbacks callbacks;

        public JsApiCallback(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @JavascriptInterface
        public void payRes(String result) {
            try {
                // Html.fromHtml unescapes entities such as &quot;, so JSON sent HTML-encoded
                // becomes parseable.
                String response = Html.fromHtml(result).toString();
                JSONObject jsonResponse = new JSONObject(response);
                // optInt yields 0 when code is missing or not numeric, so such a payload is stored
                // as "0" and later counts as failure; for {"code":1,"msg":"ok"} resultCode becomes
                // "1".
                int retCode = jsonResponse.optInt("code");
                String retMsg = jsonResponse.optString("msg");
                WebPayActivity.resultCode = String.valueOf(retCode);
                LogHelper.d("支付结果回调：" + response + "   code:" + retCode + "   msg:" + retMsg);
            } catch (Exception e) {
                LogHelper.d("支付结果回调：转码失败");
            }
        }

        @JavascriptInterface
        public void payResConfirm() {
            if(callbacks != null) {
                // The null-safe comparison means that if payRes never stored a code, the
                // confirmation reports failure.
                callbacks.onPayResult("1".equals(resultCode)
                        ? PayDispatcher.PAYMENT_SUCCESS
                        : PayDispatcher.PAYMENT_FAILURE);
            }
        }
    }

    /**
     * 自定义WebView支付回调接口类
     */
    private static class WebPayClient extends WebViewClient {

        private final OnWebPayCallbacks callbacks;

        public WebPayClient(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(callbacks != null) {
                callbacks.onFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(callbacks != null) {
                callbacks.onStart(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if(callbacks == null || request == null || request.getUrl() == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            String address = request.getUrl().toString();
            LogHelper.d("支付重定向:" + request.getUrl());
            if(address.startsWith("alipays://") || address.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(address, "未检测到支付宝客户端，请安装后重试。");
            } else if(address.startsWith("weixin://") || address.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(address, "未检测到微信客户端，请安装后重试。");
            } else if(address.startsWith("mailto:") || address.startsWith("tel:")) {
                return callbacks.onStartThirdPayApplication(address, "设备未安装该支付方式应用");
            }
            // Other addresses, including http and https, are left to the default handling.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same routing as the request-based overload, for the String form of the callback.
            LogHelper.d("支付重定向:" + url);
            if(callbacks == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            if(url.startsWith("alipays://") || url.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            } else if(url.startsWith("weixin://") || url.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            } else if(url.startsWith("mailto:") || url.startsWith("tel:")) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
