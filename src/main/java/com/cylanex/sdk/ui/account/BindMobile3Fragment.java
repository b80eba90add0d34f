/*
 * Verifies the already bound number as the first step of changing it, taking that number from
 * AccountManager rather than from user input. sendCode requests an SMS code for the number with
 * type changeMobileFirst and the username. A reply with code 200 and data status 1 starts the
 * 60-second countdown on the send button. submit posts the token, number and entered code to
 * changeMobileFirst, and only a code-200 reply with data status 1 runs the completion runnable
 * supplied by the host. Both requests share the loading dialog and the timer, which is cancelled
 * when the view is destroyed.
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
 * 修改绑定手机原手机验证
 */
public class BindMobile3Fragment extends BaseFragment {

    private TextView tvSendCode;
    private EditText verifyCodeEdit;
    /**
     * One-second ticks over 60 seconds; the seconds left are shown on tvSendCode as, for example,
     * "42s".
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000, 1000);

    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Run only when the verification reply has code 200 and data status 1; while null, such a
     * reply only shows the server message.
     */
    private Runnable onModifyMobileVerifyCompletedCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_bind_mobile_3";
    }

    @Override
    protected void initView(View view) {
        this.loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        TextView tvMobile = findViewById(view, "xt_et_phone");
        // Shows the stored number in full, read once when the view is built; the requests take the
        // number from AccountManager, not from this view.
        tvMobile.setText(AccountManager.with().getMobile());

        verifyCodeEdit = findViewById(view, "xt_et_code");
        tvSendCode = findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    @Override
    protected void initData() {
        // The callbacks touch tvSendCode, which initView assigns, so the timer depends on that
        // view having been found first.
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
            }

            @Override
            public void onTick(long secondsUntilFinished) {
                // Disabled on every tick, so no second code can be requested until onFinish
                // re-enables the button.
                tvSendCode.setEnabled(false);
                tvSendCode.setText(String.format("%ss", secondsUntilFinished));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops ticks from reaching tvSendCode once the view is being destroyed.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    private void sendCode(View v) {
        SoftKeyboardHelper.hideSoftInput(v);

        String token = AccountManager.with().getToken();
        String mobile = AccountManager.with().getMobile();

        // Only the token is checked here; the number is taken from AccountManager as stored.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请登录");
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("type", "changeMobileFirst");
        // Unlike the first-bind request, this one also sends the username and uses type
        // changeMobileFirst.
        param.put("username", AccountManager.with().getUsername());

        // The dialog is shown only while the fragment is visible, but every callback below
        // dismisses it.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.manySendCode, param, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                // Missing keys fall back to 0 or an empty string; when data is absent or is not an
                // object, the body has no data, so the success check below fails.
                JSONObject jObject = new JSONObject(result);
                int code = jObject.optInt("code");
                String msg = jObject.optString("msg");
                LogHelper.e("更换手机号，获取验证码：" + code + " " + msg);

                ResultBody<Pair<Integer, String>> resultBody;

                if (!jObject.has("data") || jObject.optJSONObject("data") == null) {
                    resultBody = ResultBody.create(code, msg);
                } else {
                    JSONObject dataObject = jObject.optJSONObject("data");
                    int status = dataObject != null ? dataObject.optInt("status") : 0;
                    String verify = dataObject != null ? dataObject.optString("verify") : "";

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

                // Code 200 alone is not enough: status must also be 1, otherwise the server
                // message is shown and the timer does not start.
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

                // Errors and cancellations get the same generic toast, with the detail only in the
                // log.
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
    }

    /**
     * 提交旧手机验证
     */
    private void submit(View v) {
        // The countdown is cancelled before validation, so it stops even if the submission is
        // rejected for a missing token or code.
        countDownTimer.cancel();

        SoftKeyboardHelper.hideSoftInput(v);
        String toast;

        String token = AccountManager.with().getToken();
        String mobile = AccountManager.with().getMobile();

        if (TextHelper.isEmpty(token)) {
            toast = "请登录";
        } else {
            // Runs of spaces are stripped, so a code typed as separate groups is sent as one
            // string; an empty result is rejected locally.
            final String verifyCode = TextHelper.getEditText(verifyCodeEdit).replaceAll(" +", "");
            if (TextHelper.isEmpty(verifyCode)) {
                toast = "请输入短信验证码";
            } else {
                Map<String, String> param = new HashMap<>();
                param.put("token", token);
                param.put("mobile", mobile);
                param.put("sms_code", verifyCode);

                if (loadingDialogWrapper != null && getUserVisibleHint()) {
                    loadingDialogWrapper.show();
                }

                ClientRequest.with().post(HostConstants.changeMobileFirst, param, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                    @Override
                    public ResultBody<Integer> prepare(String result) throws Throwable {
                        JSONObject jObject = new JSONObject(result);
                        int code = jObject.optInt("code");
                        String msg = jObject.optString("msg");

                        int status = 0;
                        ResultBody<Integer> resultBody;

                        // When data is missing or is not an object, the body carries no data, so
                        // getData() is null and the runnable is not run.
                        if (!jObject.has("data") || jObject.optJSONObject("data") == null) {
                            resultBody = ResultBody.create(code, msg);
                        } else {
                            JSONObject dataObject = jObject.optJSONObject("data");
                            // Only status is read from data; if data is present but has no status,
                            // the value becomes 0.
                            status = dataObject != null ? dataObject.optInt("status") : 0;

                            resultBody = ResultBody.create(
                                    status,
                                    code,
                                    msg
                            );
                        }

                        return resultBody;
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        // Any code-200 reply shows the server message, even one whose status is
                        // not 1; for example, status 0 shows the message without running the
                        // runnable.
                        if (result.getCode() == 200) {
                            ToastHelper.show(result.getMsg());

                            // The null check comes first because comparing a null Integer with 1
                            // would throw on unboxing.
                            if (result.getData() != null && result.getData() == 1) {
                                if (onModifyMobileVerifyCompletedCallback != null) {
                                    onModifyMobileVerifyCompletedCallback.run();
                                }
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
        }
        ToastHelper.show(toast);
    }

    /**
     * The runnable is read only when a successful verification reply is handled, so it can be set
     * at any time before then.
     */
    public void setOnModifyMobileVerifyCompletedCallback(Runnable onModifyMobileVerifyCompletedCallback) {
        this.onModifyMobileVerifyCompletedCallback = onModifyMobileVerifyCompletedCallback;
    }
}
