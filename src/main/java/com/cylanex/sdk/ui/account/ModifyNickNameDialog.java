/*
 * Shows a centered dialog where a logged-in user changes their nickname. initView wires up a live
 * character counter, the cancel and submit buttons, and a back-key handler. Submit reads the token
 * from AccountManager, strips spaces from the input and posts both to the change-nickname
 * endpoint. On code 200 the nickname the server returned is saved through AccountManager, passed
 * to the completion callback and the dialog closes; any other outcome only shows a toast and
 * leaves the dialog open. The window width is recalculated in initData, onResume and
 * onConfigurationChanged so it follows orientation.
 */
package com.cylanex.sdk.ui.account;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.KeyValue;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称弹窗
 */
public class ModifyNickNameDialog extends BaseDialogFragment {
    private EditText etNickname;
    /**
     * Receives the nickname from the server response, not the typed text, and is called only after
     * a code-200 reply. It stays null, and is skipped, unless setOnCompletedCallback runs before
     * the reply arrives.
     */
    private Callback.Callable<String> onCompletedCallback;

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_modify_nickname";
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    protected void initView(View contentView) {
        // Touches outside the dialog and the default back handling can no longer close it. Back is
        // instead caught by the key listener set at the end of this method.
        setCancelable(false);
        etNickname = findViewById(contentView, "xt_et_nickname");
        TextView tvCount = findViewById(contentView, "xt_tv_count");
        ViewHelper.setOnAfterTextChangedListener(etNickname, new Callback.Callable<String>() {
            @Override
            public void call(String nickname) {
                // Spaces are stripped before counting, so "a b c" shows "3/8", the same length
                // that modifyNickname would send. The 8 is fixed text in the label and is not
                // computed here.
                nickname = nickname.replaceAll(" +", "");
                int count = nickname.length();
                tvCount.setText(String.format("%s/8", count));
            }
        });
        findViewById(contentView, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(contentView, "xt_tv_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNickname();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back closes the dialog even though it is not cancelable, and returning true
                // consumes the key. Every other key returns false, so default handling still
                // applies to it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnCompletedCallback(Callback.Callable<String> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    private void modifyNickname() {
        String token = AccountManager.with().getToken();
        // The token is checked before the input, so a logged-out user sees the login prompt even
        // when the field is empty, and no request is sent.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // Spaces are stripped here the same way as in the counter, so input made only of spaces
        // becomes empty and is rejected below.
        String nickName = TextHelper.getEditText(etNickname).replaceAll(" +", "");
        if (TextHelper.isEmpty(nickName)) {
            ToastHelper.show("请输入昵称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickName);
        ClientRequest.with().post(HostConstants.changeNickName,
                params,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    @Override
                    public ResultBody<Account> prepare(String result) throws Throwable {
                        return Account.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        // Only code 200 counts as success. The nickname that is stored and
                        // reported comes from result.getData(), so the local account matches what
                        // the server accepted.
                        if (result.getCode() == 200) {
                            ToastHelper.show("昵称修改成功");
                            String nickname = result.getData().getNickname();
                            AccountManager.with().modifyAccount(new KeyValue("nickname", nickname));
                            if (onCompletedCallback != null) {
                                onCompletedCallback.call(nickname);
                            }
                            // The reply can arrive after the host has saved its state. Plain
                            // dismiss would throw in that case, while this call does not.
                            dismissAllowingStateLoss();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors and cancellation show the same toast and keep the dialog
                        // open, so the user can submit again.
                        ToastHelper.show("昵称修改失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("昵称修改失败");
                    }
                });
    }

    /**
     * @param newConfig current config
     */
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

    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Width is a fraction of the current screen width in dp, then converted to pixels. In
        // portrait at 411 dp: 411 × 0.65 = 267.15, truncated to 267 dp. In landscape at 800 dp:
        // 800 × 0.4 = 320 dp. Height wraps the content. The early returns above cover calls made
        // before the dialog or its window exists.
        float proportion = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.65F : 0.4F;
        float desiredWidth = newConfig.screenWidthDp * proportion;
        int width = (int) desiredWidth;
        window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

}
