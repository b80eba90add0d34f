package com.cylanex.sdk.ui.pay.callback;

import android.webkit.WebView;

/**
 * 支付网页与 WebPayActivity 之间的回调
 */
public interface OnWebPayCallbacks {

    /**
     * Called when the payment page at url finishes loading; onStart below runs when loading
     * begins.
     */
    void onFinished(WebView webView, String url);

    void onStart(WebView webView, String url);

    /**
     * 把支付宝、微信等地址交给对应的应用；已处理时返回 true
     *
     * @param failMsg 没有可打开的应用时的提示
     */
    boolean onStartThirdPayApplication(String address, String failMsg);

    /**
     * @param result PayDispatcher.PAYMENT_SUCCESS 或 PAYMENT_FAILURE
     */
    void onPayResult(int result);
}
