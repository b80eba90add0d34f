/*
 * Binds a phone number to the logged-in account in two steps: sendCode posts the typed number to
 * manySendCode to request an SMS code, and confirmBindMobile posts the token, number and code to
 * bindPhone. A send succeeds only when the reply has code 200 and a data status of 1. That starts
 * a 60-second countdown that keeps the send button disabled. On a bind reply with code 200 the
 * number is saved through AccountManager and handed to the registered callback, while code 1001
 * opens TokenExceedAlertDialog. Both requests share the loading dialog and the timer, and the
 * timer is cancelled when the view goes away.
 */
package com.cylanex.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.CustomCountDownTimer;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.SoftKeyboardHelper;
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

import org.json.JSONObject;

/**
 * 首次绑定手机
 */
public class BindMobile1Fragment extends BaseFragment {

    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private TextView tvGetCode;

    /**
     * Runs for 60 seconds with a one-second step; each tick passes the seconds left, which the
     * button shows as, for example, "42s".
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000, 1000);

    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Receives the bound number, with spaces removed, after a bind reply with code 200; while
     * null, a successful bind only shows the toast.
     */
    private Callback.Callable<String> onBindMobileCompletedCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_bind_mobile_1";
    }

    @Override
    protected void initView(View view) {
        // Shown only while the fragment is visible to the user, but dismissed on every outcome of
        // either request.
        this.loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        mobileEdit = findViewById(view, "xt_et_account");
        verifyCodeEdit = findViewById(view, "xt_et_code");

        tvGetCode = findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvGetCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBindMobile(v);
            }
        });
    }

    @Override
    protected void initData() {
        // The timer callbacks write to tvGetCode, so they rely on initView having found that view
        // before the timer is started.
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
            }

            @Override
            public void onTick(long secondsUntilFinished) {
                // Disabling on every tick keeps the button off for the whole countdown; onFinish
                // turns it back on with a retry label.
                tvGetCode.setEnabled(false);
                tvGetCode.setText(String.format("%ss", secondsUntilFinished));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView stops further ticks from reaching the button of a
        // view that is being torn down.
        countDownTimer.cancel();

        super.onDestroyView();
    }

    /**
     * 发送验证码
     */
    private void sendCode(View v) {
        SoftKeyboardHelper.hideSoftInput(v);
        // Runs of spaces are removed before any check, so a number typed in space-separated groups
        // is validated and sent as one digit string.
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        String toast;
        // An empty or badly formatted number falls through to the single toast at the end; a valid
        // one sends the request and returns early, so that toast is skipped.
        if (TextHelper.isEmpty(mobile)) {
            toast = "请输入手机号";
        } else if (TextHelper.isMobile(mobile)) {
            Map<String, String> param = new HashMap<>();
            param.put("mobile", mobile);
            // The change-number flow calls the same endpoint with type changeMobileFirst; here
            // bindMobile is sent.
            param.put("type", "bindMobile");

            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }

            ClientRequest.with().post(HostConstants.manySendCode, param, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                @Override
                public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                    // optInt and optString fall back to 0 and an empty string when a key is
                    // missing, so a reply without a code never counts as 200.
                    JSONObject jObject = new JSONObject(result);
                    int code = jObject.optInt("code");
                    String msg = jObject.optString("msg");
                    LogHelper.e("绑定手机号，获取验证码：" + code + " " + msg);

                    ResultBody<Pair<Integer, String>> resultBody;

                    // When data is absent or is not an object, the body carries no data, so
                    // getData() is null and onSuccess treats the reply as a failure.
                    if (!jObject.has("data") || jObject.optJSONObject("data") == null) {
                        resultBody = ResultBody.create(code, msg);
                    } else {
                        JSONObject dataObject = jObject.optJSONObject("data");
                        int status = dataObject != null ? dataObject.optInt("status") : 0;
                        String verify = dataObject != null ? dataObject.optString("verify") : "";

                        // The pair holds status first and verify second; only status is read
                        // afterwards.
                        resultBody = ResultBody.create(
                                Pair.create(status, verify),
                                code,
                                msg
                        );
                    }

                    return resultBody;
                }

                @Override
                public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }

                    // All three conditions must hold: a reply with code 200 but status 0 shows the
                    // server message and leaves the timer stopped.
                    if (result.getCode() == 200 && result.getData() != null && result.getData().first == 1) {
                        ToastHelper.show("发送验证成功");
                        countDownTimer.start();
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }

                    // Errors and cancellations are reported with the same generic network toast;
                    // the detail goes only to the log.
                    ToastHelper.show("网络异常");
                    LogHelper.e(e.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }

                    ToastHelper.show("网络异常");
                    LogHelper.e(cex.getMessage());
                }
            });
            return;
        } else {
            toast = "手机号格式不正确";
        }
        ToastHelper.show(toast);
    }

    /**
     * 确认绑定
     */
    private void confirmBindMobile(final View v) {
        // The countdown is cancelled before any validation, so it stops even when the confirm is
        // rejected for a missing token or code.
        countDownTimer.cancel();

        SoftKeyboardHelper.hideSoftInput(v);
        String toast;

        String token = AccountManager.with().getToken();
        // Without a token nothing else is checked; the user is only told to log in.
        if (TextHelper.isEmpty(token)) {
            toast = "请先登录";
        } else {
            final String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
            if (TextHelper.isEmpty(mobile)) {
                toast = "请输入手机号";
            } else if (TextHelper.isMobile(mobile)) {
                String verifyCode = TextHelper.getEditText(verifyCodeEdit).replaceAll(" +", "");
                if (TextHelper.isEmpty(verifyCode)) {
                    toast = "请输入验证码";
                } else {
                    Map<String, String> param = new HashMap<>();
                    // type is sent as an empty string, unlike the bindMobile value used when
                    // requesting the code.
                    param.put("type", "");
                    param.put("token", token);
                    param.put("mobile", mobile);
                    param.put("sms_code", verifyCode);

                    if (loadingDialogWrapper != null && getUserVisibleHint()) {
                        loadingDialogWrapper.show();
                    }

                    ClientRequest.with().post(HostConstants.bindPhone, param, new Callback.PrepareCallback<String, ResultBody<?>>() {
                        @Override
                        public ResultBody<?> prepare(String result) throws Throwable {
                            LogHelper.e("绑定手机号结果：" + result);
                            // Only the code and the message of the parsed body are used below.
                            return ResultBody.format(result);
                        }

                        @Override
                        public void onSuccess(ResultBody<?> result) {
                            if (loadingDialogWrapper != null) {
                                loadingDialogWrapper.dismiss();
                            }

                            if (result.getCode() == 200) {
                                // The number is read again from the field when the reply arrives,
                                // not taken from the request, and is stored locally before the
                                // callback runs.
                                String account = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
                                AccountManager.with().modifyMobile(account);
                                ToastHelper.show("绑定成功");
                                if (onBindMobileCompletedCallback != null) {
                                    onBindMobileCompletedCallback.call(account);
                                }
                            } else if (result.getCode() == 1001) {
                                TokenExceedAlertDialog.show(getActivity());
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e, boolean isOnCallback) {
                            if (loadingDialogWrapper != null) {
                                loadingDialogWrapper.dismiss();
                            }

                            ToastHelper.show("网络异常");
                            LogHelper.e(e.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            if (loadingDialogWrapper != null) {
                                loadingDialogWrapper.dismiss();
                            }

                            ToastHelper.show("网络异常");
                            LogHelper.e(cex.getMessage());
                        }
                    });
                    return;
                }
            } else {
                toast = "手机号格式不正确";
            }
        }
        ToastHelper.show(toast);
    }

    /**
     * Can be set at any time before a bind reply arrives, because the field is read only when a
     * code-200 reply is handled.
     */
    public void setOnBindMobileCompletedCallback(Callback.Callable<String> callback) {
        onBindMobileCompletedCallback = callback;
    }
}
