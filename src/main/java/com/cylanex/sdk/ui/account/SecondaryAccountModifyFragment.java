/*
 * Shows a form that either adds a new secondary account or renames an existing one, depending on
 * whether an account was passed in the arguments. A host builds the arguments with toBundle, sets
 * the two Runnable callbacks and shows the fragment. initView finds the views and wires the back,
 * cancel and length counter. initData then reads the account, which fixes the mode and the title,
 * and binds confirm to addAccount or modifyAccount. Each of those checks the token and nickname,
 * posts to its own endpoint and runs onAccountChangedCallback only when the server answers 200.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

public class SecondaryAccountModifyFragment extends BaseFragment {

    /**
     * Key that toBundle writes the account under and initData reads it back from.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    /**
     * Run by both the toolbar navigation and the cancel button; while null, those clicks do
     * nothing.
     */
    private Runnable onBackCallback;
    /**
     * Run only after a 200 response to an add or modify request, before the success toast.
     */
    private Runnable onAccountChangedCallback;

    private LoadingDialogWrapper loadingDialogWrapper;

    private MaterialToolBar toolBar;
    private EditText editText;
    private TextView tvLength;
    private TextView confirmView;

    /**
     * A null account stores null under the key, which opens the fragment in add mode.
     */
    public static Bundle toBundle(SecondaryAccount secondaryAccount){
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECONDARY_ACCOUNT,secondaryAccount);
        return args;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_add_secondary_account";
    }

    @Override
    protected void initView(View view) {
        // Created before any request can start so each response callback can dismiss it.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        toolBar = findViewById(view,"secondary_account_toolbar");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) onBackCallback.run();

            }
        });


        editText = findViewById(view,"xt_et_small");
        tvLength = findViewById(view,"xt_tv_length");
        // The filter caps the raw text, spaces included, at 12 characters, so the trimmed nickname
        // checked on submit can be at most 12 long.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

        ViewHelper.setOnAfterTextChangedListener(editText, new Callback.Callable<String>() {
            @Override
            public void call(String str) {
                // The counter counts the trimmed text with its inner spaces, as submission checks
                // it. For example, "ab cd" shows 5/12.
                int length = str.trim().length();
                tvLength.setText(String.format("%s/12",length));
            }
        });
        findViewById(view,"xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) onBackCallback.run();
            }
        });
        confirmView = findViewById(view,"xt_tv_determine");
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        // Bundle.EMPTY stands in when there are no arguments, so getParcelable gives null and the
        // page opens in add mode.
        SecondaryAccount account = (arguments != null ? arguments : Bundle.EMPTY).getParcelable(EXTRA_SECONDARY_ACCOUNT);
        toolBar.setTitle(account == null ? "添加小号" : "修改小号");
        if (account != null) {
            editText.setText(account.getNickname());
        }

        // The account captured here fixes the request for the fragment's life: null sends an add,
        // otherwise a modify for that account's id.
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (account == null) {
                    addAccount();
                } else {
                    modifyAccount(account.getId());
                }
            }
        });

    }

    /**
     * 添加小号
     */
    private void addAccount() {
        // Without a token, only a toast is shown and no request is sent.
        String accessToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(accessToken)) {
            ToastHelper.show("请先登录");
            return;
        }
        String nickname = editText.getText().toString().trim();
        // A nickname is accepted only if 3 to 12 characters long after trimming; for example "  ab
        // " trims to "ab", length 2, and is rejected.
        if (TextHelper.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("token", accessToken);
        param.put("nickname", nickname);
        param.put("mac", DeviceHelper.getMacAddress(getActivity()));
        // The dialog is shown only while getUserVisibleHint is true, but every callback dismisses
        // it whether or not it was shown.
        if (loadingDialogWrapper != null && getUserVisibleHint())
            loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.userPlayRegister, param, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                String toast;
                // 200 runs the change callback and toasts success; 1001 opens the token dialog
                // with no toast; any other code toasts the server's message.
                if (result.getCode() == 200) {
                    if (onAccountChangedCallback != null) onAccountChangedCallback.run();
                    toast = "添加成功";
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    return;
                } else {
                    toast = result.getMsg();
                }
                ToastHelper.show(toast);
            }
        });
    }

    /**
     * 修改小号
     */
    private void modifyAccount(int id) {
        String accessToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(accessToken)) {
            ToastHelper.show("请先登录");
            return;
        }
        String nickname = editText.getText().toString().trim();
        if (TextHelper.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("token", accessToken);
        param.put("nickname", nickname);
        // The edited account's id travels as text, so id 42 is sent as "42".
        param.put("id", String.valueOf(id));
        param.put("mac", DeviceHelper.getMacAddress(getActivity()));
        if (loadingDialogWrapper != null && getUserVisibleHint())
            loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.userPlayCrt, param, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                String toast;
                // Only 200 is treated specially here; every other code, 1001 included, shows the
                // server's message.
                if (result.getCode() == 200) {
                    if (onAccountChangedCallback != null) onAccountChangedCallback.run();
                    toast = "修改成功";
                } else {
                    toast = result.getMsg();
                }
                ToastHelper.show(toast);
            }
        });
    }

    /**
     * Replaces any earlier callback; it must be set before the user taps back or cancel for it to
     * take effect.
     */
    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    /**
     * Replaces any earlier callback; add and modify both run it only on a 200 result.
     */
    public void setOnAccountChangedCallback(Runnable callback) {
        this.onAccountChangedCallback = callback;
    }
}
