/*
 * Collects a real name and ID number, validates them and posts them with the token to the
 * user-verification endpoint, showing a loading dialog while the request runs. On code 200 the
 * returned name and ID are saved through AccountManager and the completion callback runs, which
 * the hosting dialog uses to show the result screen. Failures build an AuthResult and send it
 * through RealNameAuthDispatcher, with code 2 for server code 102 and -1 for everything else. Each
 * failure then shows the under-age alert, the token dialog or a toast.
 */
package com.cylanex.sdk.ui.account;

import android.view.View;
import android.widget.EditText;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RealNameResult;

import java.util.HashMap;

/**
 * 实名认证编辑
 */
public class RealNameAuthEditFragment extends BaseFragment {
    private EditText realNameEdit;
    private EditText idCardEdit;
    private Runnable onRealNameAuthCompletedCallbacks;
    /**
     * Created in initView. The null checks cover a submission or callback that happens before that
     * point.
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_realname_auth_edit";
    }

    @Override
    protected void initView(View contentView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        realNameEdit = findViewById(contentView, "realname_name");
        idCardEdit = findViewById(contentView, "realname_idcard");
        findViewById(contentView, "realname_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealNameAuthInfo();
            }
        });
    }

    public void setOnRealNameAuthCompletedCallbacks(Runnable onRealNameAuthCompletedCallbacks) {
        this.onRealNameAuthCompletedCallbacks = onRealNameAuthCompletedCallbacks;
    }

    private void submitRealNameAuthInfo() {
        // Checks run in this order: token, name present, name Chinese-only, ID present, ID format.
        // The first failure stops the submission, and spaces are stripped from both fields before
        // checking.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        String realName = TextHelper.getEditText(realNameEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(realName)) {
            ToastHelper.show("请输入真实姓名");
            return;
        }
        if (!TextHelper.isChinese(realName)) {
            ToastHelper.show("请输入正确真实姓名");
            return;
        }
        String idCard = TextHelper.getEditText(idCardEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(idCard)) {
            ToastHelper.show("请输入证件号码");
            return;
        }
        if (!TextHelper.isIdCard(idCard)) {
            ToastHelper.show("请输入正确的证件号码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("idcard", idCard);
        params.put("realname", realName);
        params.put("version", "133");
        // The loading dialog appears only while the fragment is user-visible, but the request is
        // sent either way.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userVerified, params, new Callback.PrepareCallback<String, ResultBody<RealNameResult>>() {
            @Override
            public ResultBody<RealNameResult> prepare(String result) throws Throwable {
                return RealNameResult.format(result);
            }

            @Override
            public void onSuccess(ResultBody<RealNameResult> result) {
                // All three callbacks dismiss the loading dialog first, so it closes whatever the
                // outcome.
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    LogHelper.d("实名认证完成：" + result);
                    RealNameResult data = result.getData();
                    // A missing data object is stored as empty strings rather than null.
                    String realname = null != data ? data.getRealName() : "";
                    String identityNumber = null != data ? data.getIdCard() : "";
                    AccountManager.with().modifyRealName(realname, identityNumber);
                    // In this file success is not sent through RealNameAuthDispatcher; only the
                    // failure branches notify it.
                    if (onRealNameAuthCompletedCallbacks != null) {
                        onRealNameAuthCompletedCallbacks.run();
                    }
                } else if (result.getCode() == 102) {
                    // Code 102 reports 2 and shows the under-age alert. Code 1001 reports -1 and
                    // opens the token dialog. Any other code reports -1 and shows the server
                    // message.
                    LogHelper.d("未满18岁,拒绝登录");
                    notifyRealNameAuthError(2);
                    showAntiAddictionAlertDialog();
                } else if (result.getCode() == 1001) {
                    notifyRealNameAuthError(-1);
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    notifyRealNameAuthError(-1);
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                notifyRealNameAuthError(-1);
                // An HttpException shows its own message; any other error shows the generic text.
                ToastHelper.show(ex instanceof HttpException ? ((HttpException) ex).getMessage() : "实名认证失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                notifyRealNameAuthError(-1);
                ToastHelper.show("实名认证失败!");
            }
        });
    }

    private void notifyRealNameAuthError(int code) {
        // The code is wrapped with AuthResult.buildRealNameAuthResult and delivered synchronously
        // to the dispatcher's current listener, if any.
        AuthResult authResult = AuthResult.buildRealNameAuthResult(code);
        RealNameAuthDispatcher.with().notifyResult(authResult);
    }

    private void showAntiAddictionAlertDialog() {
        // The activity can be gone if the reply arrives after detaching. In that case no alert is
        // shown, although the dispatcher has already been notified.
        if (getActivity() == null) {
            LogHelper.d("弹出防沉迷警告弹框失败，所依赖Activity不存在!");
            return;
        }
        LogHelper.d("弹出防沉迷警告弹框");
        // The alert has no cancel button and cannot be dismissed. Confirming logs the user out
        // and, when this fragment sits inside RealNameAuthDialog, closes that dialog too.
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("根据国家相关规定，您未满18周岁，暂时不可登录游戏")
                .setCancelable(false)
                .setCancelButtonEnable(false)
                .setOnConfirmListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YCSDKApi.with().logout();
                        if (getParentFragment() instanceof RealNameAuthDialog) {
                            ((RealNameAuthDialog) getParentFragment()).dismissAllowingStateLoss();
                        }
                    }
                })
                .show(getFragmentManager());
    }
}
