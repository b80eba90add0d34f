/*
 * Lets a user recover a password by phone. The send label posts the number to
 * HostConstants.manySendCode, and a status of 1 in a 200 reply starts a countdown that keeps the
 * label unclickable until it ends. The next button posts the number and the typed code to
 * HostConstants.forgetCode. A 200 reply hands the number, the code and the returned token to
 * OnForgetPasswordCallback and closes the dialog. The lifecycle overrides cancel the countdown and
 * keep the window sized to the screen.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.CustomCountDownTimer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialogFragment {

    /**
     * Held for the dialog's whole life, so the countdown is not collected before it starts.
     */
    private AtomicReference<CustomCountDownTimer> countDownTimer;
    /**
     * Created in initView from the activity. Requests show it only while getUserVisibleHint() is
     * true, but each callback dismisses it whether or not it was shown.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    /**
     * Hint line under the number field, rewritten on every text change by the watcher set in
     * initView.
     */
    private TextView tvTelephone;

    /**
     * Null until setCallback is called; with no callback, a successful verification only closes
     * the dialog.
     */
    private OnForgetPasswordCallback callback;


    /**
     * Checks the number and the code locally, toasting and returning on the first problem, then
     * asks the server to verify the code. For any non-200 reply the server's own message is
     * toasted.
     */
    private void checkSmsCode() {
        // Only runs of spaces are removed, so "138 1234 5678" becomes "13812345678" before the
        // emptiness and format checks.
        String mobile = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        } else {
            boolean isMobile = TextHelper.isMobile(mobile);
            if (!isMobile) {
                ToastHelper.show("手机号码格式不正确");
                return;
            }
        }
        // The code is only checked for being non-empty here; its length and content are left to
        // the server.
        String code = TextHelper.getEditText(etCode).replaceAll(" +", "");
        if (code.isEmpty()) {
            ToastHelper.show("请输入验证码");
            return;
        }

        Map<String,String> args =new HashMap<>();
        args.put("mobile", mobile);
        args.put("sms_code", code);

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        // The request body keys are mobile and sms_code. prepare parses the raw response text into
        // the ResultBody that onSuccess receives.
        ClientRequest.with().post(HostConstants.forgetCode,args, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String s) throws Throwable {
                // A body that is not JSON makes the constructor throw, and the JSONException
                // propagates out of prepare, which declares Throwable.
                JSONObject object = new JSONObject(s);
                int code=object.optInt("code");
                String msg=object.optString("msg");
                // optJSONObject returns null when data is missing or is not an object, so only an
                // object supplies the token. optString gives an empty string when token itself is
                // absent.
                if(object.has("data") && object.optJSONObject("data")!=null){
                    JSONObject data=object.optJSONObject("data");
                    return ResultBody.create(data.optString("token"),code,msg);
                }else {
                    return ResultBody.create(code,msg);
                }
            }


            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");

            }

            @Override
            public void onSuccess(ResultBody<String> resultData) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Only code 200 counts as verified. Here code is the SMS code string of
                // checkSmsCode, not prepare's int, which is local to prepare.
                if (resultData.getCode() == 200) {
                    if (callback != null) {
                        callback.onCallback(mobile, code, resultData.getData());
                    }
                    // dismissAllowingStateLoss lets the close go through even if the reply arrives
                    // after the fragment's state was saved.
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show( resultData.getMsg());
                }
            }
        });
    }

    /**
     * Validates the number as checkSmsCode does, then posts it with type forgetcode. The countdown
     * starts only on a confirmed send.
     */
    private void getSmsCode() {
        String mobile = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码!");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("输入的手机号格式不正确!");
            return;
        }
        Map<String,String >args=new HashMap<>();
        args.put( "mobile", mobile);
        args.put("type", "forgetcode");
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.manySendCode, args, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {

            @Override
            public ResultBody<Pair<Integer, String>> prepare(String s) throws Throwable {
                JSONObject object = new JSONObject(s);
                int code=object.optInt("code");
                String msg=object.optString("msg");
                if(object.has("data") && object.optJSONObject("data")!=null){
                    JSONObject data=object.optJSONObject("data");
                    // Packs data.status and data.msg into a Pair. Status 1 is the value onSuccess
                    // treats as sent, and a missing status reads as 0.
                    return ResultBody.create(Pair.create( data.optInt("status"),data.optString("msg")),code,msg);
                }else {
                    return ResultBody.create(code,msg);
                }
            }


            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
                // The cancel and error paths log the exception message in addition to showing the
                // toast.
                LogHelper.e(e.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> resultData) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                String msg;
                // getData() is null when the response had no data object; such a reply shows the
                // server message like any other that is not sent.
                if (resultData.getCode() == 200 && resultData.getData() != null && resultData.getData().first == 1) {
                    // countDownTimer is only assigned in getCountDownTimer(), which initData calls
                    // first.
                    if (countDownTimer.get() != null) {
                        countDownTimer.get().start();
                    }
                    msg = "发送验证成功";
                }else{
                    msg=resultData.getMsg();
                }
                ToastHelper.show(msg);
            }
        });
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }


    /**
     * On first call, creates the AtomicReference and its timer with arguments 60000 and 1000, and
     * returns the same timer afterwards. onPause and onDestroyView also go through this method, so
     * they create a timer if initData never ran.
     */
    public CustomCountDownTimer getCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new AtomicReference<>(new CustomCountDownTimer(60000, 1000));
        }
        return countDownTimer.get();
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_forget_password";
    }

    @Override
    protected void initData() {
        // With cancelling off, back presses and outside taps leave the dialog open. It closes only
        // through the back view or a verified code.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        // The callbacks touch tvGetCode, so they rely on initView having assigned it before the
        // first tick.
        if (getCountDownTimer() != null) {
            getCountDownTimer().setCallback(new CustomCountDownTimer.Callback() {
                @Override
                public void onFinish() {
                    tvGetCode.setClickable(true);
                    tvGetCode.setText("重新获取");
                }

                @Override
                public void onTick(long secondsUntilFinished) {
                    // Disabling on every tick keeps the label inert for the whole countdown;
                    // onFinish re-enables it and changes the text.
                    tvGetCode.setClickable(false);
                    // The tick value is in seconds and is shown with an "s" suffix, e.g. "59s".
                    tvGetCode.setText(String.format("%ss", secondsUntilFinished));
                }
            });
        }
    }

    @Override
    protected void initView(View view) {

        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        etAccount = findViewById(view, "xt_et_account");
        etCode = findViewById(view, "xt_et_code");

        tvGetCode = findViewById(view, "xt_tv_send");
        tvTelephone = findViewById(view, "xt_tv_phone");

        // Runs on every edit of the number field and only updates the hint. The entered number is
        // read and validated again when a button is pressed.
        ViewHelper.setOnAfterTextChangedListener(etAccount, new Callback.Callable<String>() {
            @Override
            public void call(String s) {
                String mobile = s.replaceAll(" +", "");
                // An empty field clears the hint; a non-empty malformed number shows the format
                // error.
                if (TextHelper.isEmpty(mobile)) {
                    tvTelephone.setText("");
                } else if (!TextHelper.isMobile(mobile)) {
                    tvTelephone.setText("手机号格式不正确");
                } else {
                    // The number is masked by keeping the first three characters and everything
                    // from index 7, so an 11-digit 13812345678 becomes 138****5678. The masked
                    // number sits between two resource strings.
                    SpannableString spannableString = new SpannableString(getString("yc_send_verification_code")
                            + mobile.substring(0, 3) + "****" + mobile.substring(7) + getString("yc_check_verification_code"));
                    // The colour span covers characters 12 up to but not including 23 of the
                    // combined text. The range is fixed and does not follow the lengths of the
                    // resource strings.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066ff")), 12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTelephone.setText(spannableString);
                }
            }
        });

        // Plain listener; taps are blocked only while a countdown tick has made the label
        // non-clickable.
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmsCode();
            }
        });

        // The back view closes the dialog without invoking the callback.
        findViewById(view, "xt_tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the width from the new configuration, so rotation switches between the
        // portrait and landscape ratios.
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onDestroyView() {
        // The countdown is cancelled on pause and again on view destruction; cancelling finishes
        // it, so after returning the label reads "重新获取" and is clickable again.
        if (getCountDownTimer() != null) {
            getCountDownTimer().cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancelling on pause means that leaving the screen stops a countdown in progress.
        if (getCountDownTimer() != null) {
            getCountDownTimer().cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setDialogWindowSize does nothing while getDialog() or its window is null, so applying it
        // here also covers an earlier call from initData that found none.
        setDialogWindowSize(getResources().getConfiguration());
    }

    /**
     * Width is a share of the screen width in dp. Portrait 360dp times 0.70 gives 252dp; landscape
     * 800dp times 0.40 gives 320dp. The result is truncated to int and converted to pixels, and
     * the height wraps content.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                boolean portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                float percent = portrait ? 0.70f : 0.40f;    // 设置比例
                float width = configuration.screenWidthDp * percent;    // 计算宽度

                window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                window.setGravity(Gravity.CENTER);      // 设置窗口居中
            }
        }
    }


    public void setCallback(OnForgetPasswordCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the number and the code with spaces removed, and the token from the reply's data
     * object.
     */
    public interface OnForgetPasswordCallback {
        void onCallback(String mobile, String code, String token);
    }
}
