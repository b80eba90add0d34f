/*
 * Logs the user in with an account name and password. doLogin strips spaces, checks that both
 * fields are filled and posts them to the login endpoint. On a 200 result it saves the account
 * through AccountManager before reporting success to the OnAuthResultCallback. initView wires the
 * password toggle, the forgot-password link and the login button; initData then builds the
 * login-record dropdown and toggles it with the arrow. Failures reach the callback as -1 for
 * network errors, -2 when the save fails, or the server's own code.
 */
package com.cylanex.sdk.ui.auth;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.auth.callback.OnAuthResultCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号登录Fragment
 */
public class AccountLoginFragment extends BaseFragment {
    //账号
    private EditText xtEditAccount;
    //密码显隐
    private ImageView xtLookPwdIcon;
    //登录扩展按钮
    private ImageView loginExtendArrow;
    //登录记录
    private LoginRecordWindow loginRecordWindow;
    //密码
    private EditText xtEditPassword;
    //回调接口
    private OnAuthResultCallback onAuthResultCallback;

    //加载提示框
    private LoadingDialogWrapper loadingDialogWrapper;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_account_login";
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initView(View view) {
        //加载提示框
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        // These views are read again in initData and setPasswordEye, so initView has to run before
        // both.
        xtEditAccount = findViewById(view, "xt_edit_account");
        loginExtendArrow = findViewById(view, "xt_rl_record_icon");
        xtEditPassword = findViewById(view, "xt_edit_password");

        xtLookPwdIcon = findViewById(view, "xt_rl_look_pwd_icon");
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_forget_password"), v -> {
            showForgetPasswordDialog();
        });//忘记密码
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_login"), v -> {
            doLogin();
        });//登录
    }

    @Override
    protected void initData() {
        //登录记录
        loginRecordWindow = new LoginRecordWindow(getActivity());
        // The dropdown is built against the account field's parent view. Picking a record only
        // fills the account text and leaves the password untouched.
        loginRecordWindow.create((View) xtEditAccount.getParent());
        loginRecordWindow.setOnItemClickCallback(loginRecord -> {
            xtEditAccount.setText(loginRecord.getAccount());
        });
        // Resets the arrow rotation whenever the window closes, including closes that the arrow
        // did not trigger.
        loginRecordWindow.setOnDismissCallback(() -> {
            loginExtendArrow.animate().rotationX(0).start();
        });
        ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = v.isSelected();
                // Opens only when the arrow is unselected and the window is closed. In any other
                // state the click closes the window and clears the selected flag.
                if (!isSelected && !loginRecordWindow.isShowing()) {
                    isSelected = true;
                    loginExtendArrow.animate().rotationX(180).start();
                    loginRecordWindow.show();
                } else {
                    isSelected = false;
                    loginExtendArrow.animate().rotationX(0).start();
                    loginRecordWindow.dismiss();
                }
                v.setSelected(isSelected);
            }
        });
    }

    /**
     * 切换显隐
     */
    private void setPasswordEye(EditText xtEditPassword) {
        // TYPE_CLASS_TEXT is 0x01 and the visible-password variation is 0x90, so the visible state
        // is exactly 0x91; the hidden state is 0x81. Any other input type, such as one carrying
        // extra flags, counts as hidden and is switched to visible.
        if (xtEditPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_CLASS_TEXT)) {//密码可见，设置不可见
            xtEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            xtLookPwdIcon.setImageDrawable(getDrawable("yc_icon_password_unlook"));
        } else {//密码不可见，设置可见
            xtEditPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            xtLookPwdIcon.setImageDrawable(getDrawable("yc_icon_password_look"));
        }
        // Puts the caret after the last character, so typing continues at the end after the input
        // type switch.
        xtEditPassword.setSelection(xtEditPassword.getText().toString().length());
    }

    /**
     * 忘记密码
     */
    private void showForgetPasswordDialog() {
        String tag = ForgetPasswordDialog.class.getSimpleName();
        ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog();
        // The result callback is attached after the dialog is shown. It delivers the account,
        // verification code and SMS flag that the reset dialog needs.
        forgetPasswordDialog.showDialog(getActivity().getFragmentManager(), tag);
        forgetPasswordDialog.setCallback((account, code, smsFlag) -> {
            showResetPasswordDialog(account, code, smsFlag);
        });
    }

    /**
     * 重置密码
     */
    private void showResetPasswordDialog(String account, String code, String smsFlag) {
        String tag = ResetPasswordDialog.class.getSimpleName();
        // ResetPasswordDialog gets these three values through the bundle built by its own
        // toBundle.
        Bundle bundle = ResetPasswordDialog.toBundle(account, code, smsFlag);
        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog();
        resetPasswordDialog.showDialog(getActivity().getFragmentManager(), tag, bundle);
    }

    /**
     * 账户登录
     */
    private void doLogin() {
        // Removes every space character, not only leading or trailing ones: "13 800 138" becomes
        // "13800138". Tabs and other whitespace are kept. The password gets the same treatment.
        String username = TextHelper.getEditText(xtEditAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(username)) {
            ToastHelper.show("请输入游尘账号或手机号!");
            return;
        }
        String password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入账号密码!");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // The loading dialog is shown only while the fragment is visible to the user, but every
        // completion path dismisses it whenever it exists.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.login, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String s) throws Throwable {
                // Turns the raw response string into a ResultBody via Account.format; onSuccess
                // receives this parsed result.
                return Account.format(s);
            }

            @Override
            public void onSuccess(ResultBody<Account> rs) {
                // Written before the status check, so the account auth mode is stored whatever
                // code the server returns.
                PreferencesHelper.getDefault().put("auth_mode", AuthType.ACCOUNT.name());
                //关闭加载框
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (rs.getCode() == 200) {
                    Account account = rs.getData();
                    // The trimmed name the user typed is stored as the login name. Success is
                    // reported only after the save completes with true.
                    AccountManager.with().save(account, username, AuthType.ACCOUNT, new Callback.Callable<Boolean>() {
                        @Override
                        public void call(Boolean tag) {
                            if (onAuthResultCallback != null) {
                                if (tag) {
                                    onAuthResultCallback.onAuthSuccess(account, AuthType.ACCOUNT);
                                } else {
                                    // A failed save is reported as -2. The toast and the callback
                                    // both happen only when a callback is set.
                                    ToastHelper.show(rs.getMsg());
                                    onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                }
                            }
                        }
                    });
                } else {
                    ToastHelper.show(rs.getMsg());
                    LogHelper.e("登录失败:" + rs.getMsg());
                    // Non-200 results pass the server's code and message straight through to the
                    // callback.
                    if (onAuthResultCallback != null) {
                        onAuthResultCallback.onAuthFailure(rs.getCode(), rs.getMsg());
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //关闭加载框
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Cancellation and network errors share code -1 and the same message. With no
                // callback set, no toast appears either.
                if (onAuthResultCallback != null) {
                    ToastHelper.show("网络异常");
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //关闭加载框
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (onAuthResultCallback != null) {
                    ToastHelper.show("网络异常");
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
                }
            }
        });
    }

    /**
     * 登录回调
     */
    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        // Needs to be set before a login completes; while it is null, results are not reported to
        // anyone.
        this.onAuthResultCallback = onAuthResultCallback;
    }
}
