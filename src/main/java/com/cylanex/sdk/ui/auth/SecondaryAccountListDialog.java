/*
 * A non-cancelable dialog lists the secondary accounts passed in through a bundle built by
 * toBundle. The user can pick one to log in, add another account or switch account, and each
 * choice goes to the OnSecondaryAccountListCallback before the dialog closes. initView binds the
 * views and the cancel and tips handlers. initData then fills the adapter from the arguments and
 * wires the submit, add and set-default handlers, and because it uses tvSubmit and addSubAccount
 * it depends on initView having run first. Setting a default account posts to the server and
 * changes the adapter only on code 200, while the tips popup is tracked in popWnd and closed in
 * onDestroyView.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.auth.adapter.SecondaryAccountAdapter;
import com.cylanex.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//小号登录列表

public class SecondaryAccountListDialog extends BaseDialogFragment {

    /**
     * Argument key for the int that controls the tips popup; initData reads it with a default of
     * 0, and 0 shows the popup.
     */
    private static final String EXTRA_FIRST_USER_PLAY = "first_user_play";
    private static final String EXTRA_SECONDARY_ACCOUNT_LIST = "secondary_account_list";
    /**
     * Holds the rows, the current selection and the default-account state; it is created with the
     * fragment, so it exists before initView attaches it to the list.
     */
    private final SecondaryAccountAdapter adapter = new SecondaryAccountAdapter();
    private LoadingDialogWrapper loadingDialogWrapper;
    private TextView tvSubmit, addSubAccount, tvTips;
    private OnSecondaryAccountListCallback callback;
    /**
     * The tips popup currently tracked; showPopWind replaces it on each call and onDestroyView
     * dismisses it.
     */
    private PopupWindow popWnd;

    //设置默认账号
    private void setDefaultAccount(final SecondaryAccount account) {
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(account.getId()));
        // "is_all" carries the account's current isDefault value as a string, and the same value
        // goes to the adapter on success.
        params.put("is_all", String.valueOf(account.getIsDefault()));
        // The spinner is shown only while the fragment reports a user-visible hint; each outcome
        // below dismisses it whenever the wrapper exists.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayTransfer, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String data) throws Throwable {
                return ResultBody.format(data);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Only code 200 updates the adapter; any other code shows the server message as a
                // toast and leaves the list as it was.
                if (result.getCode() == 200) {
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cce) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Cancellation and error both show the same network-error toast and make no change
                // to the list.
                ToastHelper.show("网络异常");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("网络异常");
            }

        });
    }

    /**
     * Width is a share of the screen width in dp, truncated to an int: 70% in portrait and 40%
     * otherwise, so 400 dp portrait gives 280 dp and 800 dp landscape gives 320 dp. Height wraps
     * content, and nothing happens while the dialog or its window is null.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (null != getDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                int widthDp = 0, width;
                boolean portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                widthDp = configuration.screenWidthDp;
                width = (int) (widthDp * (portrait ? 0.7f : 0.4f));
                window.setLayout(DisplayHelper.dp2px(getActivity(), width), LinearLayout.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    //通知后台更新小号登录弹层状态
    private void setSecondaryAccountStatus() {
        String token = AccountManager.with().getToken();
        // With an empty token no request is sent. Every outcome is only logged, so the UI never
        // depends on this call.
        if (!TextHelper.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            ClientRequest.with().post(HostConstants.loginLayer, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public ResultBody<String> prepare(String data) throws Throwable {
                    return ResultBody.format(data);
                }

                @Override
                public void onSuccess(ResultBody<String> result) {
                    String resultMsg = result.getCode() == 200 ? "LoginLayer update success!" : "LoginLayer update failure!" + result.getMsg();
                    LogHelper.e(resultMsg);
                }

                @Override
                public void onCancelled(Callback.CancelledException cce) {
                    LogHelper.e(cce.getMessage());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogHelper.e(ex.getMessage());
                }

            });
        }
    }

    private void showPopWind(View targetView) {
        View popView = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "yc_popwind_account_tips"), null);
        // The anchor's parent is cast to LinearLayout, so the anchor must sit directly inside one;
        // the parent's width is 0 if it has not been laid out yet.
        LinearLayout parent = (LinearLayout) targetView.getParent();
        // Each call builds a new PopupWindow in place of the one showing, so popWnd is the only
        // one open and the close button dismisses it.
        if (popWnd != null) {
            popWnd.dismiss();
        }
        popWnd = new PopupWindow(getActivity());
        popWnd.setContentView(popView);
        popWnd.setOutsideTouchable(false);
        // The popup takes 65% of the parent's width, so a 600 px parent gives 390 px.
        popWnd.setWidth((int) (parent.getWidth() * 0.65));
        popWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The offsets are raw pixels from the anchor's lower-left corner and are not scaled by
        // screen density.
        popWnd.showAsDropDown(targetView, -240, -25);
        findViewById(popView, "popwind_account_tips_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
    }

    /**
     * The 300 ms delay lets layout finish first, since showPopWind reads the parent's width. The
     * popup is anchored to tvTips, not to the view passed in, and not shown once the dialog is
     * gone.
     */
    private void showTipsWindow(View view, boolean isLogin) {
        // Nothing is scheduled when the view is null or isLogin is false.
        if (view != null && isLogin) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showPopWind(tvTips);
                    }
                }
            }, 300);
        }
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_secondary_account_list";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayList takes only that type; a
     * null list throws from the ArrayList constructor.
     */
    public static Bundle toBundle(List<SecondaryAccount> secondaryAccountList, int firstUserPlay) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FIRST_USER_PLAY, firstUserPlay);
        bundle.putParcelableArrayList(EXTRA_SECONDARY_ACCOUNT_LIST, new ArrayList<>(secondaryAccountList));
        return bundle;
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        // Without arguments, the reads below get their defaults: flag 0, which shows the popup,
        // and a null list.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        int accountStatus = bundle.getInt(EXTRA_FIRST_USER_PLAY, 0);
        // getView() can be null at this point, and then no popup is scheduled.
        showTipsWindow(getView(), accountStatus == 0);

        ArrayList<SecondaryAccount> secondaryAccountList = bundle.getParcelableArrayList(EXTRA_SECONDARY_ACCOUNT_LIST);
        adapter.setDataChanged(SecondaryAccount.formatAccountList(secondaryAccountList));

        // The adapter calls this once for each set-default tap on a row, which sends the server
        // request above.
        adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount account) {
                setDefaultAccount(account);
            }

        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection the user is asked to choose an account and the dialog stays
                // open; otherwise the chosen account's uid goes to the callback.
                if (adapter.getSelectedAccount() == null) {
                    ToastHelper.show("请选择要登录的小号");
                } else {
                    SecondaryAccount account = adapter.getSelectedAccount();
                    if (callback != null) {
                        callback.onLoginSecondaryAccount(account.getUid());
                    }
                    // The dialog closes even when no callback is set, and dismissAllowingStateLoss
                    // also works after the state has been saved.
                    dismissAllowingStateLoss();
                }
            }
        });

        // Reports a request to add an account and then closes, whether or not a callback is set.
        addSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddSecondaryAccount();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initView(View contentView) {
        // Back and outside taps cannot close the dialog, so only the submit, add and cancel
        // buttons close it.
        setCancelable(false);
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        addSubAccount = findViewById(contentView, "xt_tv_add_account");
        ((ListView) findViewById(contentView, "xt_list_view")).setAdapter(adapter);
        tvSubmit = findViewById(contentView, "xt_tv_submit");
        View cancelView = findViewById(contentView, "xt_tv_cancel");
        // Cancel is reported as onSwitcherAccount rather than as a plain dismissal.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSwitcherAccount();
                }
                dismissAllowingStateLoss();
            }
        });
        tvTips = findViewById(contentView, "xt_tv_tips");
        // Each tap sends the status request and reopens the popup anchored to the tapped view.
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecondaryAccountStatus();//请求后台接口
                showPopWind(v);
            }
        });
    }

    public void setCallback(OnSecondaryAccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏监听做处理
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied again here because the dialog window is available by the time of
        // resume.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onDestroyView() {
        // The tips popup closes with the dialog.
        if (popWnd != null) {
            popWnd.dismiss();
        }
        super.onDestroyView();
    }

}
