/*
 * Loads and shows the details of one question picked from a list. initData reads the QuestionList
 * stored by toBundle and posts its id with the token to the detail endpoint. On code 200 it fills
 * the title and time views and loads the content field into a WebView. The WebView is set up in
 * initView with JavaScript on, wide-viewport fitting, no cache and no zoom. The toolbar's back
 * button does nothing itself and only runs the Runnable the host passed to setOnBackCallback.
 */
package com.cylanex.sdk.ui.service;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
import com.cylanex.sdk.ui.data.model.QuestionDetail;
import com.cylanex.sdk.ui.data.model.QuestionList;

import java.util.HashMap;
import java.util.Map;

public class QuestionDetailFragment extends BaseFragment {

    /**
     * Bundle key shared by toBundle, which writes the argument, and initData, which reads it.
     */
    private static final String EXTRA_QUESTION_DETAIL = "question_detail";
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Supplied by the host; if it is never set, the toolbar back button does nothing.
     */
    private Runnable onBackCallback;
    private TextView titleView;
    private TextView timeView;
    private WebView webView;

    /**
     * questionList must be non-null, because its id is sent as a decimal string under question_id.
     * With no token, only the alert is shown and no request is made. onSuccess writes to the views
     * bound in initView, so those views must already be bound when the response arrives.
     */
    private void getQuestionDetail(QuestionList questionList)
    {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("token",token);
        map.put("question_id",String.valueOf(questionList.getId()));
        // The loading overlay is shown only when the fragment is user-visible, but each callback
        // dismisses it anyway.
        if(loadingDialogWrapper!=null && getUserVisibleHint())
        {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getQuestionDetail,map,new Callback.PrepareCallback<String, ResultBody<QuestionDetail>>() {
            @Override
            public ResultBody<QuestionDetail> prepare(String rawData) throws Throwable {
                return QuestionDetail.format(rawData);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if(loadingDialogWrapper!=null)
                {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("加载详情失败!");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(loadingDialogWrapper!=null)
                {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("加载详情失败!");
            }

            @Override
            public void onSuccess(ResultBody<QuestionDetail> result) {
                if(loadingDialogWrapper!=null)
                {
                    loadingDialogWrapper.dismiss();
                }
                if(result.getCode()==200)
                {
                    // The content field is passed to loadUrl, so it is loaded as a URL and not as
                    // inline HTML.
                    QuestionDetail questionDetail = result.getData();
                    titleView.setText(questionDetail.title);
                    timeView.setText(questionDetail.createTime);
                    webView.loadUrl(questionDetail.content);
                }else if(result.getCode()==1001)
                {
                    TokenExceedAlertDialog.show(getActivity());
                }else
                {
                    ToastHelper.show(result.getMsg());
                }
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_question_detail";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        // The overlay is created here, so a request started before initView would run without one,
        // as the null checks allow.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(view, "question_detail_toolbar");
        toolBar.setTitle("问题详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        titleView= findViewById(view,"question_detail_title");
        timeView=findViewById(view,"question_detail_time");
        webView = findViewById(view, "question_detail_content");
        // A transparent WebView lets the fragment's background show behind the loaded page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        //webview需要处理的细节
        WebSettings webSettings = webView.getSettings();
        //JS
        webSettings.setJavaScriptEnabled(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        // Used together with the wide viewport, this zooms the page out until its full width fits
        // the view.
        webSettings.setLoadWithOverviewMode(true);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持缩放
        webSettings.setSupportZoom(false);
        // With zoom support and the built-in controls both off, pinch gestures and the zoom
        // buttons are disabled.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        //支持HTTP+HTTPS
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    }

    @Override
    protected void initData() {
        // Falls back to an empty Bundle when no arguments were set, so the read below gives null
        // instead of failing on a null Bundle.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        QuestionList questionList = args.getParcelable(EXTRA_QUESTION_DETAIL);
        getQuestionDetail(questionList);
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    /**
     * Builds the arguments that initData expects; callers should use it so the key matches.
     */
    public static Bundle toBundle(QuestionList questionList) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION_DETAIL, questionList);
        return bundle;
    }
}
