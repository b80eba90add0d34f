/*
 * Provides the change-password screen. The toolbar's back arrow only calls onBackCallback, and the
 * commit button validates the three fields in a fixed order, then posts the token, old, new and
 * confirmed passwords to the change-password endpoint. On code 200 the user is logged out through
 * YCSDKApi so they must sign in again. A missing token and code 1001 both open
 * TokenExceedAlertDialog; other failures show a toast.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPwdFragment extends BaseFragment {
    /**
     * When this is null, tapping navigation does nothing, because the fragment never removes
     * itself.
     */
    private Runnable onBackCallback;
    private EditText xt_old_pwd;
    private EditText xt_new_pwd;
    private EditText xt_re_new_pwd;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_modify_password";
    }

    @Override
    protected void initView(View contentView) {
        MaterialToolBar toolBar = findViewById(contentView, "modify_password_toolbar");
        toolBar.setTitle("修改密码");
        toolBar.setTitleSize(16F);
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        xt_old_pwd = findViewById(contentView, "xt_old_pwd");
        xt_new_pwd = findViewById(contentView, "xt_new_pwd");
        xt_re_new_pwd = findViewById(contentView, "xt_re_new_pwd");
        View xt_commit_change = findViewById(contentView, "xt_commit_change");
        ViewHelper.setSingleClick(xt_commit_change, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmModify();
            }
        });
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    private void confirmModify() {
        // Checks run in this order: token, old password present, new password present, new
        // password format, then confirmation match. The first failure shows its message and stops,
        // so only one problem is reported per tap.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        // All three fields have spaces stripped, so "ab c" and "abc" count as the same password
        // throughout.
        String oldPwd = TextHelper.getEditText(xt_old_pwd)
                .replaceAll(" +", "");
        if (TextHelper.isEmpty(oldPwd)) {
            ToastHelper.show("请输入原密码");
            return;
        }
        String newPwd = TextHelper.getEditText(xt_new_pwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(newPwd)) {
            ToastHelper.show("请输入新密码");
            return;
        }
        // Only the new password goes through TextHelper.verifyPassword; the old one is only
        // checked for being non-empty.
        if (!TextHelper.verifyPassword(newPwd)) {
            ToastHelper.show("新密码格式不正确");
            return;
        }
        String reNewPwd = TextHelper.getEditText(xt_re_new_pwd).replaceAll(" +", "");
        // An empty confirmation is not checked separately. Because newPwd is already known to be
        // non-empty, an empty confirmation fails here as a mismatch.
        if (!newPwd.equals(reNewPwd)) {
            ToastHelper.show("两次输入的新密码不一致");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("old_password", oldPwd);
        params.put("new_password", newPwd);
        params.put("new_again_password", reNewPwd);
        ClientRequest.with().post(HostConstants.changePassword, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                LogHelper.d("修改密码成功:" + result);
                // The body is parsed without a typed payload, because only the code and message
                // are read below.
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // Code 200 logs out, 1001 opens the token-expired dialog, and any other code shows
                // the server message after a fixed prefix.
                if (result.getCode() == 200) {
                    ToastHelper.show("修改密码成功请重新登录");
                    YCSDKApi.with().logout();
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show("修改密码失败:" + result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation show the same toast and log the exception
                // message. The fields keep their input so the user can retry.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
