/*
 * Handles the last step of password recovery. It receives the phone number, SMS code and token
 * from an earlier step through the Bundle built by toBundle and reads them in initData. On submit
 * it checks the two new-password fields, then posts all four values to the reset endpoint. Back
 * presses and outside touches do not close the dialog; it closes through the back view or after
 * any server reply. Its window width is recalculated as a share of the screen width at initData,
 * on resume and on each configuration change.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.SoftKeyboardHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件说明：找回密码输入新密码界面
 */
public class ResetPasswordDialog extends BaseDialogFragment {
    /**
     * Argument keys shared by toBundle and initData, so the values written and read always match.
     */
    private static final String EXTRA_MOBILE = "mobile";
    private static final String EXTRA_SMS_CODE = "sms_code";
    private static final String EXTRA_TOKEN = "token";

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_reset_password";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    /**
     * Use the returned Bundle as the dialog's arguments. A null value here is read back as null in
     * initData.
     */
    public static Bundle toBundle(String phone, String code, String token) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MOBILE, phone);
        args.putString(EXTRA_SMS_CODE, code);
        args.putString(EXTRA_TOKEN, token);
        return args;
    }

    private EditText newPassword;
    private ImageView lookNewPwdIcon;

    private EditText againNewPassword;
    private ImageView lookAgainNewPwdIcon;

    private LoadingDialogWrapper loadingDialogWrapper;
    private String phone;
    private String code;
    private String tokenCode;

    /**
     * Hides the keyboard first, then checks in order: empty, mismatch, format. Spaces are stripped
     * before comparing, so "ab 12" and "ab12" count as the same password.
     */
    private void resetPassword() {
        SoftKeyboardHelper.hideSoftInput(againNewPassword);

        String newPwdStr = TextHelper.getEditText(newPassword).replaceAll(" +", "");
        String againNewPwdStr = TextHelper.getEditText(againNewPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(newPwdStr)) {
            ToastHelper.show("请输入新密码");
            return;
        }
        if (!newPwdStr.equals(againNewPwdStr)) {
            ToastHelper.show("两次密码输入不一致");
            return;
        }
        // The format check runs last, so an empty or mismatched entry gets its own message instead
        // of the format one.
        if (TextHelper.verifyPassword(newPwdStr) && TextHelper.verifyPassword(againNewPwdStr)) {
            Map<String, String> params = new HashMap<>();
            // The SMS code and token come from the earlier recovery step through the arguments;
            // only the password comes from this screen.
            params.put("mobile", phone);
            params.put("sms_code", code);
            params.put("password", newPwdStr);
            params.put("token", tokenCode);
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            ClientRequest.with().post(HostConstants.forgetPasswordNew,
                    params,
                    new Callback.PrepareCallback<String, ResultBody<Account>>() {
                        @Override
                        public ResultBody<Account> prepare(String rawResult) throws Throwable {
                            // The reply is parsed as an Account body, but only its code and
                            // message are used here.
                            return Account.format(rawResult);
                        }

                        @Override
                        public void onSuccess(ResultBody<Account> result) {
                            if (loadingDialogWrapper != null) {
                                loadingDialogWrapper.dismiss();
                            }
                            if (result.getCode() == 200) {
                                ToastHelper.show("重置密码成功");
                            } else {
                                ToastHelper.show(String.format("重置密码失败：%s", result.getMsg()));
                            }
                            // Closes after any server reply, successful or not. On a network error
                            // or cancellation the dialog stays open.
                            dismissAllowingStateLoss();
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
                        public void onCancelled(Callback.CancelledException cex) {
                            if (loadingDialogWrapper != null) {
                                loadingDialogWrapper.dismiss();
                            }
                            ToastHelper.show("网络异常");
                            LogHelper.e(cex.getMessage());
                        }
                    });
        } else {
            ToastHelper.show("密码格式不正确");
        }
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        newPassword = findViewById(view, "xt_et_new_password");
        lookNewPwdIcon = findViewById(view, "xt_look_new_pwd_icon");
        againNewPassword = findViewById(view, "xt_et_again_new_password");
        lookAgainNewPwdIcon = findViewById(view, "xt_look_again_new_pwd_icon");

        // Each eye icon toggles only its own field and updates only its own icon.
        lookNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(newPassword, lookNewPwdIcon);
            }
        });

        lookAgainNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(againNewPassword, lookAgainNewPwdIcon);
            }
        });

        View backView = findViewById(view, "xt_tv_back");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) in initData makes this view and a server reply the only
                // ways the dialog closes.
                dismissAllowingStateLoss();
            }
        });

        View submitView = findViewById(view, "xt_tv_submit");
        ViewHelper.setSingleClick(submitView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    protected void initData() {
        // Blocks the back key and outside touches from closing the dialog.
        setCancelable(false);
        Configuration configuration = getResources().getConfiguration();
        // setDialogWindowSize does nothing when the dialog or its window is null; onResume and
        // onConfigurationChanged size it again.
        setDialogWindowSize(configuration);

        // Bundle.EMPTY is used when no arguments were set, so the three fields come out null
        // instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        phone = args.getString(EXTRA_MOBILE);
        code = args.getString(EXTRA_SMS_CODE);
        tokenCode = args.getString(EXTRA_TOKEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Sets the width to a share of the current screen width in dp, converted to pixels: 0.7 in
     * portrait, 0.40 otherwise. A 360dp portrait screen gives (int)(0.7f*360) = 252dp, and an
     * 800dp landscape screen gives 320dp. Height wraps the content, the background is transparent,
     * and the window is centred.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                float w = isPortrait ? 0.7f : 0.40f;
                window.setLayout(DisplayHelper.dp2px(getActivity(), (int) (w * configuration.screenWidthDp)),
                        WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * open or hide password, password icon close or open
     */
    private void setPasswordEye(EditText editText, ImageView imageView) {
        // Same toggle as in QuickLoginFragment. The icon passed in is updated to match the field it
        // belongs to.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType()) {
            DigitsKeyListener keyListener = new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    // Letters and digits only, the same set as the quick-login toggle, so
                    // switching modes also limits what the field accepts.
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            };
            editText.setKeyListener(keyListener);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageDrawable(getDrawable("yc_icon_password_unlook"));
        } else {
            DigitsKeyListener keyListener = new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
            };
            editText.setKeyListener(keyListener);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageDrawable(getDrawable("yc_icon_password_look"));
        }
        // Puts the cursor back at the end of the text after the swap.
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the width each time the dialog resumes, using the current configuration.
        setDialogWindowSize(getResources().getConfiguration());
    }
}
