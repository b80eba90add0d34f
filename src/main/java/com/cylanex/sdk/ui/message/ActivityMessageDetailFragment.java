/*
 * Shows one activity message. The list item stored in the arguments supplies an id, which is
 * posted with the session token to the message-detail endpoint, and the parsed reply fills a
 * title, a time and a WebView. The request callbacks write to the views that initView looks up, so
 * initView must have run before a reply arrives. Every successful reply also notifies
 * MessageDispatcher with the ACTIVITY type, which ActivityMessageListFragment answers by
 * requesting its list again. The toolbar's back arrow only forwards to the Runnable given to
 * setOnBackCallback.
 */
package com.cylanex.sdk.ui.message;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.ActivityMessageList;
import com.cylanex.sdk.ui.data.model.MessageDetail;
import com.cylanex.sdk.ui.message.callback.MessageType;

import java.util.HashMap;
import java.util.Map;

public class ActivityMessageDetailFragment extends BaseFragment {
    /**
     * Bundle key shared by toBundle and initData; the list item only reaches this fragment if both
     * use the same key.
     */
    private static final String EXTRA_MESSAGE_DETAIL = "message_detail";

    private LoadingDialogWrapper loadingDialogWrapper;

    private TextView title;
    private WebView content;
    private TextView time;

    /**
     * Set by the host through setOnBackCallback; while it is null, a click on the toolbar's
     * navigation icon does nothing.
     */
    private Runnable onBackCallback;

    /**
     * With no stored token the request is never sent and the token alert dialog is shown instead,
     * so no loading dialog appears in that case.
     */
    private void getMessageDetail(int articleId) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("article_id", String.valueOf(articleId));

        // The dialog is only shown while the fragment is visible to the user, but each of the
        // three outcomes below dismisses it whenever the wrapper exists.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        // A cancel and a network error both end in the same failure toast and leave the title,
        // time and page untouched.
        ClientRequest.with().post(
                HostConstants.getMessageDetail, params,
                new Callback.PrepareCallback<String, ResultBody<MessageDetail>>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("加载详情失败!");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("加载详情失败!");
                    }

                    @Override
                    public void onSuccess(ResultBody<MessageDetail> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // This runs on every successful reply, before the code is checked, so a
                        // 1001 or any other error code still notifies the dispatcher.
                        MessageDispatcher.with().notifyMessageList(MessageType.ACTIVITY);
                        int code = result.getCode();
                        // Code 200 fills the views, 1001 is handled like a missing token, and any
                        // other code toasts the server's message text.
                        if (code == 200) {
                            MessageDetail detail = result.getData();
                            title.setText(detail.title);
                            time.setText(detail.createTime);
                            // The detail's content field is loaded as a URL rather than rendered
                            // as an HTML string.
                            content.loadUrl(detail.content);
                        } else if (code == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public ResultBody<MessageDetail> prepare(String source) throws Throwable {
                        // Runs on the raw response string and turns it into the typed ResultBody
                        // that onSuccess receives.
                        return MessageDetail.format(source);
                    }
                }
        );
    }

    /**
     * Packs a list item under EXTRA_MESSAGE_DETAIL. The fragment's arguments are expected to be
     * this bundle, because initData reads the item back and uses only its id.
     */
    public static Bundle toBundle(ActivityMessageList message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSAGE_DETAIL, message);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_message_detail";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(rootView, "notice_message_toolbar");
        toolBar.setTitle("活动消息详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        title = findViewById(rootView, "xt_notice_det_tv_title");
        content = findViewById(rootView, "xt_notice_det_tv_content");
        time = findViewById(rootView, "xt_notice_det_tv_time");
        // The WebView is configured once here. Because the cache is bypassed, each opening of a
        // message fetches the page again.
        WebSettings settings = content.getSettings();
        settings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        settings.setUseWideViewPort(true);//适配页面
        settings.setLoadWithOverviewMode(true);//适配页面
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        settings.setSupportZoom(false);//支持缩放,默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(false);//设置内置的缩放控件。
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//如果是https站点，webview加载http图片会出现显示不出来，这里是设置一下该属性，使兼容
        content.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        content.setVerticalScrollBarEnabled(false);//垂直不显示滚动条
        content.setScrollbarFadingEnabled(true);//滚动条渐变效果
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so getArguments() is never dereferenced
        // directly. The item is then read under the key that toBundle wrote.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ActivityMessageList message = bundle.getParcelable(EXTRA_MESSAGE_DETAIL);
        getMessageDetail(message.id);
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
