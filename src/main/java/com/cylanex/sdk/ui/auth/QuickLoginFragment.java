/*
 * Runs one-step account creation. On load it asks the server for a generated username and puts it
 * in the account field. The register button checks the typed username and password, then posts
 * them with channel and device details. On a 200 reply it logs straight in with the returned
 * username and the same password. Login results are stored through AccountManager and reported to
 * whoever set the OnAuthResultCallback. The loading dialog is shown before each request only while
 * the fragment is visible, and every callback branch dismisses it.
 */
package com.cylanex.sdk.ui.auth;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.channel.Channel;
import com.cylanex.sdk.core.channel.ChannelReader;
import com.cylanex.sdk.core.util.DeviceHelper;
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

import org.json.JSONObject;

public class QuickLoginFragment extends BaseFragment {

    @Override
    protected String getLayoutResName() {
        // The view ids looked up by name in initView are names inside this layout.
        return "yc_fragment_quick_login";
    }

    /**
     * Created in initView. Every show and dismiss call checks it for null first.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    private EditText xtEditAccount;
    private EditText xtEditPassword;
    private ImageView xtLookPwdIcon;

    /**
     * Receives login outcomes and may stay null. When it is null, doLogin reports nothing, and
     * registration problems still reach the user through toasts.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }

    /**
     * Posts the credentials to the login endpoint, and Account.format turns the raw reply into a
     * ResultBody. In the shown code it is called only from registerAccount's success path, with
     * the username the server returned.
     */
    private void doLogin(String accountText, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", accountText);
        params.put("password", password);

        // The dialog is shown only while the fragment is user-visible. The dismiss calls in the
        // callbacks do not repeat that check.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.login,
                params,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    @Override
                    public ResultBody<Account> prepare(String rawResult) throws Throwable {
                        return Account.format(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        // The auth mode preference is written as QUICK for every reply that
                        // reaches onSuccess, before the response code is looked at.
                        PreferencesHelper.getDefault().put("auth_mode", AuthType.QUICK.name());
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Code 200 marks success. Any other code and message are passed unchanged
                        // to onAuthFailure.
                        if (result.getCode() == 200) {
                            final Account account = result.getData();
                            // Login is reported only after the account is stored. The save
                            // callback's Boolean picks onAuthSuccess, or onAuthFailure with code
                            // -2. The username passed to doLogin is stored next to the server's
                            // Account.
                            AccountManager.with().save(account, accountText, AuthType.QUICK, new Callback.Callable<Boolean>() {
                                @Override
                                public void call(Boolean param) {
                                    if (onAuthResultCallback != null) {
                                        if (param) {
                                            onAuthResultCallback.onAuthSuccess(account, AuthType.QUICK);
                                        } else {
                                            // Code -2 separates a local save failure from the -1
                                            // network failures and from the server's own codes.
                                            onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                        }
                                    }
                                }
                            });
                        } else {
                            LogHelper.e("登录失败:" + result.getMsg());
                            if (onAuthResultCallback != null) {
                                onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (onAuthResultCallback != null) {
                            // Errors and cancellation both map to code -1 with the same message.
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (onAuthResultCallback != null) {
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                        }
                    }
                });
    }

    /**
     * Asks the server for a username suggestion, sending no parameters. The reply is parsed by
     * hand in prepare because its data field is read as a plain string rather than an Account.
     */
    private void getGenerateUsername() {
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getGenerateUsername, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Failures here are only logged, and the account field is left as it is.
                LogHelper.d("生成账号失败：" + cex.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                LogHelper.d("生成账号失败：" + throwable.getMessage());
            }

            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                JSONObject jsonObject = new JSONObject(rawResult);
                // optInt and optString return 0 and an empty string for absent keys, so a reply
                // without a code falls into the failure branch.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 200) {
                    String value = jsonObject.optString("data");
                    // On code 200, data is read as a string. For example, a reply with code 200
                    // and data "abc123" gives a body whose getData() is "abc123".
                    return ResultBody.create(value, code, msg);
                }
                // Replies with any other code carry only the code and message, with no data.
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // The password field is cleared on every reply that reaches onSuccess, whatever
                // its code. The account field is replaced only on 200.
                xtEditPassword.getText().clear();

                if (result.getCode() == 200) {
                    xtEditAccount.setText(result.getData());
                }
            }
        });
    }

    /**
     * Checks the form and submits the registration. Each check stops at the first failure with a
     * toast, so a tap shows at most one message. Spaces are stripped before the checks, and the
     * stripped values are what get sent.
     */
    private void registerAccount() {
        // replaceAll(" +", "") removes every run of spaces: "ab c 12" becomes "abc12". Tabs and
        // other whitespace are kept.
        String accountText = TextHelper.getEditText(xtEditAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(accountText)) {
            ToastHelper.show("用户名不能为空");
            return;
        }
        // The rule lives in TextHelper.verifyAccount; the toast only describes it to the user.
        if (!TextHelper.verifyAccount(accountText)) {
            ToastHelper.show("用户名为字母开头的6-15位数字、字母组合");
            return;
        }
        // Declared final because the registration callback reuses it to log in.
        final String password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请设置密码");
            return;
        }
        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show("密码格式不正确");
            return;
        }
        // Phone, SMS code and email are sent empty. The media id, channel id and channel name from
        // ChannelReader, plus DeviceHelper's device body, go along with the username and password.
        Channel channel = ChannelReader.with().getChannel();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "");
        params.put("sms_code", "");
        params.put("username", accountText);
        params.put("password", password);
        params.put("email", "");
        params.put("mp_id", channel.getMediaId());
        params.put("promote_id", channel.getChannelId());
        params.put("promote_account", channel.getChannelName());
        params.put("mobileconfig", DeviceHelper.getDeviceBody(getActivity()));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.register,
                params,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    @Override
                    public ResultBody<Account> prepare(String rawResult) throws Throwable {
                        return Account.format(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // On 200 the new account logs in at once, using the username the server
                        // returned and the password typed here. The registration reply is not
                        // stored.
                        if (result.getCode() == 200) {
                            ToastHelper.show("注册成功");
                            doLogin(result.getData().getUsername(), password);
                        } else {
                            LogHelper.e("注册失败:" + result.getMsg());
                            // The server's message is shown to the user unchanged.
                            ToastHelper.show(result.getMsg());
                        }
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
    }

    /**
     * open or hide password, password icon close or open
     */
    private void setPasswordEye(EditText editText) {
        // Toggles password visibility. The field's input type comes from the key listener, so each
        // branch installs a listener that reports the opposite state for the next tap.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType()) {
            // The accepted set is ASCII letters and digits only, so either mode also limits what
            // the field accepts.
            DigitsKeyListener keyListener = new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            };
            editText.setKeyListener(keyListener);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The icon shows the state just entered: the unlook icon when the password is now
            // hidden.
            xtLookPwdIcon.setImageDrawable(getDrawable("yc_icon_password_unlook"));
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
            xtLookPwdIcon.setImageDrawable(getDrawable("yc_icon_password_look"));
        }
        // Puts the cursor back at the end of the text after the listener and transformation are
        // swapped.
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        xtEditAccount = findViewById(view, "xt_edit_account");
        xtEditPassword = findViewById(view, "xt_edit_password");
        xtLookPwdIcon = findViewById(view, "xt_rl_look_pwd_icon");
        // Register is the only submit action on this screen; logging in happens inside its success
        // path.
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_register"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAccount();
            }
        });

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });
    }

    @Override
    protected void initData() {
        // Starts the username request. Its success handler writes into the fields that initView
        // looks up.
        getGenerateUsername();
    }
}
