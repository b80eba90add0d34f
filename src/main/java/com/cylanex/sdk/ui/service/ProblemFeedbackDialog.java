/*
 * Shows a centred feedback dialog that posts the user's text and the stored account token to the
 * opinion endpoint. The window is resized to a fraction of the screen width in initData, onResume
 * and onConfigurationChanged, so it follows rotation. Submitting checks the token, then the text,
 * then shows a loading overlay and sends the request. Every callback path hides the overlay. The
 * dialog closes only on code 200 or 1001, or straight away when no token is stored.
 */
package com.cylanex.sdk.ui.service;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class ProblemFeedbackDialog extends BaseDialogFragment {

    /**
     * Bound in initView; submitContent reads its text when submit is clicked.
     */
    private EditText editText;
    /**
     * Created in initView; it is shown before the post and dismissed in each of the three response
     * callbacks.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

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

    /**
     * Returns early when the dialog or its window does not exist yet, so calling it before the
     * dialog is built does nothing. Width is screenWidthDp times 0.7 in portrait or 0.4 otherwise,
     * truncated to int dp and then converted to pixels. For example, 411 dp in portrait gives
     * 287.7, which becomes 287 dp; 800 dp in landscape gives 320 dp. Height wraps the content.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        //是否是竖屏
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        float widthRatio = isPortrait ? 0.7F : 0.4F;
        float width = configuration.screenWidthDp * widthRatio;
        window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_problem_feedback";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        editText = findViewById(view, "xt_et_feedback");
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_feedback_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_feedback_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitContent();
            }
        });
    }

    @Override
    protected void initData() {
        // Sizes the window on first display as well, alongside the calls in onResume and on
        // rotation.
        setDialogWindowSize(getResources().getConfiguration());
    }

    private void submitContent() {
        String token = AccountManager.with().getToken();
        // Without a token, nothing is sent: the dialog closes and the token alert opens.
        if (TextHelper.isEmpty(token)) {
            dismissAllowingStateLoss();
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        // A null Editable is treated as empty text, so it falls into the empty-content toast
        // below.
        String content = editText.getText() != null ? editText.getText().toString() : "";
        if (TextHelper.isEmpty(content)) {
            ToastHelper.show("请输入想反馈的问题");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("token",token);
        map.put("message",content);
        // The overlay is shown only while getUserVisibleHint is true; dismiss is still called
        // later regardless.
        if(loadingDialogWrapper!=null && getUserVisibleHint())
        {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.subOpinion,map,new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                // Runs before onSuccess and turns the raw response string into a ResultBody.
                return ResultBody.format(rawData);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if(loadingDialogWrapper!=null)
                {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("反馈失败，请重试!");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(loadingDialogWrapper!=null)
                {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("反馈失败，请重试!");
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if(loadingDialogWrapper!=null)
                {
                    loadingDialogWrapper.dismiss();
                }
                // Codes 200 and 1001 fall through to close the dialog. Any other code shows the
                // server message and returns, so the dialog stays open with the typed text kept
                // for another try.
                if(result.getCode()==200)
                {
                    ToastHelper.show("反馈成功!");
                }else if(result.getCode()==1001)
                {
                    TokenExceedAlertDialog.show(getActivity());
                }
                else
                {
                    ToastHelper.show(result.getMsg());
                    return;
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
