/*
 * Runs the last step of changing the bound phone number: the user types a new number, requests an
 * SMS code for it, then submits the number and the code. sendCode and submit each check the token
 * and the inputs locally, show the loading dialog and post to the server, and prepare parses the
 * reply before onSuccess acts on it. A send the server reports as done starts the shared
 * countDownTimer, whose callback from initData disables the send button and shows the seconds
 * left; submit and onDestroyView cancel it. An accepted submit stores the new number in
 * AccountManager and then runs onCompletedCallback.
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

public class BindMobile4Fragment extends BaseFragment {

    private EditText etPhone, etCode;

    /**
     * Send-button cooldown, created with 60 * 1000 and 1000; it is started only after a send the
     * server reports as done, and both submit and onDestroyView cancel it.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000, 1000);
    private TextView tvSendCode;

    /**
     * Set by the host and run only after the server accepts the change and the stored number is
     * updated; when null, an accepted change just shows the toast.
     */
    private Runnable onCompletedCallback;

    /**
     * Created in initView and null until then, so every show and dismiss below checks it first.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    /**
     * 发送新手机号的短信验证码
     */
    private void sendCode(View view) {
        SoftKeyboardHelper.hideSoftInput(view);

        // The do/while(false) block lets each failed check break out with only its toast shown;
        // once the request is posted, return ends the method.
        do {
            String token = AccountManager.with().getToken();
            if (TextHelper.isEmpty(token)) {
                ToastHelper.show("请登录");
                break;
            }

            // Runs of spaces are removed before checking, so "123 4567" is validated and sent as
            // "1234567".
            String mobile = TextHelper.getEditText(etPhone).replaceAll(" +", "");
            if (TextHelper.isEmpty(mobile)) {
                ToastHelper.show("请输入手机号");
                break;
            }

            if (!TextHelper.isMobile(mobile)) {
                ToastHelper.show("手机号格式不正确");
                break;
            }


            // Only the number and the fixed type go in the body; the token is checked above but is
            // not sent with this request.
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("type", "changeMobile");

            // The dialog is shown only while getUserVisibleHint() is true, but every callback
            // dismisses it regardless, so a hidden fragment gets no dialog and a shown one is
            // closed on any outcome.
            if (null != loadingDialogWrapper && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }

            ClientRequest.with().post(HostConstants.manySendCode, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    if (null != loadingDialogWrapper) {
                        loadingDialogWrapper.dismiss();
                    }

                    ToastHelper.show("网络异常");

                    LogHelper.e(e.getMessage());
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    if (null != loadingDialogWrapper) {
                        loadingDialogWrapper.dismiss();
                    }

                    ToastHelper.show("网络异常");

                    LogHelper.e(e.getMessage());
                }

                @Override
                public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                    if (null != loadingDialogWrapper) {
                        loadingDialogWrapper.dismiss();
                    }

                    // The send counts as done only when the code is 200 and prepare built a Pair
                    // whose status is 1; a 200 reply with status 0, or with no data object, takes
                    // the else branch and shows the server's msg.
                    if (result.getCode() == 200 && result.getData() != null && result.getData().first == 1) {

                        ToastHelper.show("发送验证成功");

                        countDownTimer.start();
                    } else {

                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public ResultBody<Pair<Integer, String>> prepare(String src) throws Throwable {
                    JSONObject json = new JSONObject(src);

                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    // The reply is logged without its data, which may carry the code sent.
                    LogHelper.e("更换手机号，获取验证码：" + code + " " + msg);

                    // The server may omit data or send it as a non-object. In that case the result
                    // carries no Pair, and onSuccess shows the send as failed.
                    if (json.has("data") && json.optJSONObject("data") != null) {

                        JSONObject data = json.optJSONObject("data");

                        // optInt gives 0 when status is missing from the data object, and
                        // onSuccess treats that as not sent.
                        int status = data != null ? data.optInt("status") : 0;
                        String verify = data != null ? data.optString("verify") : "";

                        return ResultBody.create(Pair.create(status, verify), code, msg);
                    } else {
                        return ResultBody.create(code, msg);
                    }
                }
            });

            return;
        } while (false);
    }

    /**
     * 提交换绑手机号
     */
    private void submit(View view) {
        // Submitting stops the cooldown at once, even when validation below fails. The send button
        // is enabled again, so a new code can be requested.
        countDownTimer.cancel();
        SoftKeyboardHelper.hideSoftInput(view);

        do {
            String token = AccountManager.with().getToken();

            if (TextHelper.isEmpty(token)) {
                ToastHelper.show("请先登录");
                break;
            }

            String mobile = TextHelper.getEditText(etPhone).replaceAll(" +", "");

            if (TextHelper.isEmpty(mobile)) {
                ToastHelper.show("请输入手机号码");
                break;
            }

            // 判断手机号码是否合法
            if (!TextHelper.isMobile(mobile)) {
                ToastHelper.show("请输入正确的手机号码");
                break;
            }


            // The code gets the same space stripping as the number; only emptiness is checked
            // here, and the server decides whether it matches.
            String code = TextHelper.getEditText(etCode).replaceAll(" +", "");
            if (TextHelper.isEmpty(code)) {
                ToastHelper.show("请输入短信验证码");
                break;
            }

            // Unlike sendCode, this request carries the token, together with the number and the
            // code under the key sms_code.
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("mobile", mobile);
            params.put("sms_code", code);


            if (null != loadingDialogWrapper && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }

            ClientRequest.with().post(HostConstants.changeMobile, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    if (null != loadingDialogWrapper) {
                        loadingDialogWrapper.dismiss();
                    }

                    ToastHelper.show("网络异常");

                    LogHelper.e(e.getMessage());
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    if (null != loadingDialogWrapper) {
                        loadingDialogWrapper.dismiss();
                    }

                    ToastHelper.show("网络异常");

                    LogHelper.e(e.getMessage());
                }

                @Override
                public void onSuccess(ResultBody<String> result) {
                    if (null != loadingDialogWrapper) {
                        loadingDialogWrapper.dismiss();
                    }

                    // On 200 the local account is updated with mobile, the value checked above,
                    // before the completion callback runs, so the host already sees the new
                    // number.
                    if (result.getCode() == 200) {

                        AccountManager.with().modifyMobile(mobile);

                        ToastHelper.show("换绑成功");

                        if (null != onCompletedCallback) {
                            onCompletedCallback.run();
                        }

                    } else if (result.getCode() == 1001) {
                        // Code 1001 goes to TokenExceedAlertDialog instead of a toast; every other
                        // code shows the server's msg.
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public ResultBody<String> prepare(String src) throws Throwable {
                    LogHelper.e("更换手机号：" + src);

                    // Unlike sendCode, the whole raw reply is logged here and parsing is left to
                    // ResultBody.format.
                    return ResultBody.format(src);
                }
            });

            return;
        } while (false);
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_bind_mobile_4";
    }

    @Override
    protected void initData() {
        // The timer callback writes to tvSendCode, which initView assigns; the button stays
        // disabled from the first tick until onFinish re-enables it.
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long secondsUntilFinished) {
                tvSendCode.setEnabled(false);
                // The tick value is in seconds and is shown with an "s" suffix, e.g. "59s".
                tvSendCode.setText(String.format("%ss", secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
            }
        });
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        etPhone = findViewById(view, "xt_et_phone");
        etCode = findViewById(view, "xt_et_code");

        tvSendCode = findViewById(view, "xt_tv_send");
        // Both buttons go through ViewHelper.setSingleClick, and the clicked view is passed on so
        // the soft keyboard can be hidden from it.
        ViewHelper.setSingleClick(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });

        View viewSubmit = findViewById(view, "xt_tv_submit");
        ViewHelper.setSingleClick(viewSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the view goes away, since its callback writes to
        // tvSendCode.
        countDownTimer.cancel();

        super.onDestroyView();
    }

    /**
     * A later call replaces the earlier callback; only the last one set runs after a change.
     */
    public void setOnCompletedCallback(Runnable callback) {
        this.onCompletedCallback = callback;
    }
}
