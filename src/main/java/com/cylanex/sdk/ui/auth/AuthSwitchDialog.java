/*
 * Shows a non-cancelable, centered dialog where the user picks a login method from four tabs, and
 * puts the matching login fragment in a container. initData picks the starting method. It reads
 * the saved mode from preferences, or uses app login when the platform account app is installed
 * and mobile login otherwise. Once the container is attached, initData styles that tab and loads
 * its fragment, and tab clicks repeat the same two steps. Child fragments report back through
 * onAuthSuccess and onAuthFailure. A success either passes the account token to the
 * secondary-account callback, or for some mobile logins first asks for a password and posts it to
 * the server.
 */
package com.cylanex.sdk.ui.auth;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthSwitchDialog extends BaseDialogFragment implements View.OnClickListener, OnAuthResultCallback {

    /**
     * Preferences key holding an AuthType constant name; initData reads it to choose the first tab
     * and fragment.
     */
    public static final String KEY_AUTH_MODE = "auth_mode";
    /**
     * Receives the account token after a login succeeds, either directly from onAuthSuccess or
     * after the server accepts a new password; set through
     * setOnStartGetSecondaryAccountListCallback.
     */
    private OnConsumer<String> onStartSecondaryAccountCallback;
    /**
     * Receives only the message from onAuthFailure; the numeric code is not passed on.
     */
    private OnConsumer<String> onAuthFailureCallback;
    /**
     * Created in initView and shown while the set-password request runs.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Holds the receiver registered in initData with this dialog as its result callback;
     * onDestroyView unregisters whatever it still refers to.
     */
    private WeakReference<AuthBroadcastReceiver> authReceiver;
    //快捷登录、手机登录、账号登录、注册Tab
    private TextView quickTabView, mobileTabView, accountTabView, registerTabView;
    //切换认证方式显示容器
    private FrameLayout container;

    /**
     * Maps APP_AUTH to the quick tab, ACCOUNT and MOBILE to their own tabs, and any other type,
     * such as QUICK, to the register tab. The install flag does not change the result.
     */
    private TextView getCurrentSelectedTabView(AuthType type, boolean isInstallAppAuth) {
        switch (type) {
            case APP_AUTH:
                return quickTabView;
            case ACCOUNT:
                return accountTabView;
            case MOBILE:
                return mobileTabView;
            default:
                return registerTabView;
        }
    }


    /**
     * Removes each child fragment with an immediate commit, so the login fragments are gone before
     * the container is cleared. The loop only runs on API level O and above, and on lower levels
     * this method removes nothing.
     */
    private void removeAllFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            for (Fragment childFragment : fragmentList) {
                getChildFragmentManager().beginTransaction()
                        .remove(childFragment)
                        .commitNowAllowingStateLoss();
            }
        }
    }

    /**
     * 设置窗口大小，用于支持dp、dp单位
     *
     * @param newConfig - Configuration
     */
    private void setDialogWindowSize(Configuration newConfig) {
        // Width is a share of the current screen width in dp: 70% in portrait, 40% otherwise. For
        // example, a 400 dp portrait screen gives 280 dp, which is converted to pixels, and the
        // height wraps the content. Nothing changes while there is no dialog or window.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                boolean portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                float percent = portrait ? 0.7f : 0.4f;
                float width = newConfig.screenWidthDp * percent;
                window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * 添加认证Fragment到容器
     */
    private void setTabPageContainer(AuthType type, boolean isInstallAppAuth) {
        // Does nothing until the container is attached, which is why initData defers the first
        // call to an attach listener.
        if (container.isAttachedToWindow()) {
            container.removeAllViews();
            BaseFragment mFragment;
            LogHelper.d("登录方式弹框：" + type.name());
            // APP_AUTH loads the app fragment only when the app is installed. Otherwise it reaches
            // the final else and returns, so the container stays empty. The account, quick and
            // mobile fragments report their results back to this dialog.
            if (type == AuthType.APP_AUTH && isInstallAppAuth) {
                mFragment = new AppAuthLoginFragment();
            } else if (type == AuthType.ACCOUNT) {
                mFragment = new AccountLoginFragment();
                ((AccountLoginFragment) mFragment).setOnAuthResultCallback(this);
            } else if (type == AuthType.QUICK) {
                mFragment = new QuickLoginFragment();
                ((QuickLoginFragment) mFragment).setOnAuthResultCallback(this);
            } else if (type == AuthType.MOBILE) {
                mFragment = new MobileLoginFragment();
                ((MobileLoginFragment) mFragment).setOnAuthResultCallback(this);
            } else {
                return;
            }
            // replace drops whatever fragment the container held. Allowing state loss keeps a
            // switch made after the state is saved from throwing.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), mFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Tab选中效果
     */
    private void setTabTextSizeAnimator(TextView targetView) {
        // Grows the chosen tab's text from 12 sp to 14 sp over the animator's default duration.
        // Each frame is applied only while the view is attached, and if reading the animated value
        // fails, the size snaps straight to 14 sp.
        ValueAnimator show = ValueAnimator.ofFloat(12, 14);
        if (show.isRunning()) {
            show.cancel();
        }
        show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (targetView.isAttachedToWindow()) {
                    try {
                        float textValue = (float) animation.getAnimatedValue();
                        targetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textValue);
                    } catch (Exception e) {
                        targetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                }
            }
        });
        show.start();
    }

    /**
     * Tab样式
     */
    private void setTabTextStyle(TextView targetView, TextView... views) {
        // Each tab is compared with targetView by id. The match animates to 14 sp and is marked
        // selected, and every other tab drops to 12 sp and is deselected. onClick reads the
        // selected flag to avoid reloading the current tab.
        for (TextView view : views) {
            boolean isCurrent = view.getId() == targetView.getId();
            if (isCurrent) {
                setTabTextSizeAnimator(view);
            } else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            view.setSelected(isCurrent);
        }
    }


    /**
     * 设置账号密码成功再去获取辅号数据
     */
    private void settingLoginPassword(String password) {
        // An empty password, or one that fails TextHelper.verifyPassword, only shows a toast. A
        // valid password is posted with the current account token.
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入密码");
        } else if (TextHelper.verifyPassword(password)) {
            String token = AccountManager.with().getToken();
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("password", password);
            // The loading dialog is shown only when the user-visible hint is true, but every
            // callback below dismisses it when it exists.
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            // prepare parses the raw response into a ResultBody before onSuccess sees it;
            // cancelled, error and success each dismiss the loading dialog first.
            ClientRequest.with().post(HostConstants.setPassword, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("网络异常");
                    LogHelper.e(cex.getMessage());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    LogHelper.e("设置账号密码失败：" + ex.getMessage());
                    // An HttpException shows its own message; any other error shows a generic
                    // network message.
                    ToastHelper.show(ex instanceof HttpException ? ex.getMessage() : "网络异常");
                }

                @Override
                public void onSuccess(ResultBody<String> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // Only code 200 with a callback set passes on the token captured before the
                    // request. Any other code, or a missing callback, shows the server's message
                    // instead.
                    if (result.getCode() == 200 && onStartSecondaryAccountCallback != null) {
                        onStartSecondaryAccountCallback.accept(token);
                    } else {
                        ToastHelper.show(result.getMsg());
                    }

                }

                @Override
                public ResultBody<String> prepare(String response) throws Throwable {
                    return ResultBody.format(response);
                }
            });
        } else {
            ToastHelper.show("密码格式不正确");
        }
    }

    /**
     * 适用手机登录设置密码弹框
     */
    private void showSettingPasswordDialog() {
        // The callback is attached right after showDialog. Each password the user submits goes to
        // settingLoginPassword, which validates it and can be retried.
        SettingPasswordDialog dialog = new SettingPasswordDialog();
        dialog.showDialog(getChildFragmentManager(), SettingPasswordDialog.class.getSimpleName());
        dialog.setCallback(new SettingPasswordDialog.OnSettingPasswordCallback() {
            @Override
            public void onCallback(SettingPasswordDialog dialog, String password) {
                settingLoginPassword(password);
            }
        });
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_auth_switch";
    }

    @Override
    protected void initData() {
        // Back presses and outside touches do not close the dialog.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        //动态广播监听平台账号系统广播
        authReceiver = new WeakReference<>(AuthBroadcastReceiver.register(getActivity(), this));
        //是否安装平台账号
        final boolean isInstalledAppAuth = DeviceHelper.isInstalled(getActivity(), "com.youcsy.gameapp");
        // The quick tab is hidden when the app is not installed, which is why a saved APP_AUTH is
        // replaced below.
        quickTabView.setVisibility(isInstalledAppAuth ? View.VISIBLE : View.GONE);
        //设置默认登录方式
        final String defLoginKey = isInstalledAppAuth ? AuthType.APP_AUTH.name() : AuthType.MOBILE.name();
        // valueOf throws if the stored string is not an AuthType constant name. A stored APP_AUTH
        // whose app is no longer installed falls back to the default, as its tab is hidden.
        final AuthType savedType = AuthType.valueOf(PreferencesHelper.getDefault().getString(KEY_AUTH_MODE, defLoginKey));
        final AuthType authType = isInstalledAppAuth || savedType != AuthType.APP_AUTH ? savedType : AuthType.valueOf(defLoginKey);
        // Tab styling and fragment loading wait for the container to attach, because
        // setTabPageContainer ignores calls before that. The chosen type and install flag are
        // captured here as final values.
        ViewHelper.addOnAttachStateChangeListener(container, new OnConsumer<View>() {
            @Override
            public void accept(View v) {
                TextView currentTabView = getCurrentSelectedTabView(authType, isInstalledAppAuth);
                setTabTextStyle(currentTabView, quickTabView, mobileTabView, accountTabView, registerTabView);
                setTabPageContainer(authType, isInstalledAppAuth);
            }
        });
    }

    @Override
    protected void initView(View mRootView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        quickTabView = findViewById(mRootView, "yx_auth_switch_quick_tab");
        mobileTabView = findViewById(mRootView, "yx_auth_switch_mobile_tab");
        accountTabView = findViewById(mRootView, "yx_auth_switch_account_tab");
        registerTabView = findViewById(mRootView, "yx_auth_switch_register_tab");
        container = findViewById(mRootView, "yc_auth_switch_container");
        // All four tabs route their clicks to onClick.
        quickTabView.setOnClickListener(this);
        mobileTabView.setOnClickListener(this);
        accountTabView.setOnClickListener(this);
        registerTabView.setOnClickListener(this);
    }

    @Override
    public void onAuthFailure(int code, String msg) {
        // Without a host callback, the failure is dropped silently.
        if (onAuthFailureCallback != null) {
            onAuthFailureCallback.accept(msg);
        }
    }

    @Override
    public void onAuthSuccess(Account account, AuthType type) {
        // Only a MOBILE login whose account reports getIsPassword() equal to 1 asks for a password
        // first; its token is passed on later, from settingLoginPassword, once the server returns
        // 200. Every other success passes the token on at once.
        if (account.getIsPassword() == 1 && type == AuthType.MOBILE) {
            showSettingPasswordDialog();
        } else {
            if (onStartSecondaryAccountCallback != null) {
                onStartSecondaryAccountCallback.accept(account.getToken());
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The install check is repeated on each click, so the quick tab loads the app fragment
        // only if the app is still installed at that moment.
        boolean isInstalledAppAuth = DeviceHelper.isInstalled(getActivity(), "com.youcsy.gameapp");
        if (quickTabView != null && v.getId() == quickTabView.getId()) {
            // Clicking the tab that is already selected restyles it without replacing its
            // fragment.
            if (!quickTabView.isSelected()) {
                setTabPageContainer(AuthType.APP_AUTH, isInstalledAppAuth);
            }
            setTabTextStyle(quickTabView, quickTabView, mobileTabView, accountTabView, registerTabView);
        } else if (mobileTabView != null && v.getId() == mobileTabView.getId()) {
            if (!mobileTabView.isSelected()) {
                setTabPageContainer(AuthType.MOBILE, isInstalledAppAuth);
            }
            setTabTextStyle(mobileTabView, quickTabView, mobileTabView, accountTabView, registerTabView);
        } else if (accountTabView != null && v.getId() == accountTabView.getId()) {
            if (!accountTabView.isSelected()) {
                setTabPageContainer(AuthType.ACCOUNT, isInstalledAppAuth);
            }
            setTabTextStyle(accountTabView, quickTabView, mobileTabView, accountTabView, registerTabView);
        } else if (registerTabView != null && v.getId() == registerTabView.getId()) {
            // The register tab loads QuickLoginFragment through AuthType.QUICK.
            if (!registerTabView.isSelected()) {
                setTabPageContainer(AuthType.QUICK, isInstalledAppAuth);
            }
            setTabTextStyle(registerTabView, quickTabView, mobileTabView, accountTabView, registerTabView);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the 70% or 40% width share using the new orientation and screen width.
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Child fragments and container views are cleared before the receiver is unregistered and
        // the base view is destroyed.
        removeAllFragment();
        if (container.isAttachedToWindow()) {
            container.removeAllViews();
        }
        if (authReceiver != null) {
            // Unregisters from the host activity the receiver that the weak reference still holds.
            getActivity().unregisterReceiver(authReceiver.get());
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is applied again on each resume, so the dialog keeps its share of the
        // current screen width.
        setDialogWindowSize(getResources().getConfiguration());
    }



    /**
     * 获取小号列表回调
     */
    public void setOnStartGetSecondaryAccountListCallback(OnConsumer<String> callback) {
        onStartSecondaryAccountCallback = callback;
    }

    /**
     * 获取登录信息失败回调
     */
    public void setOnAuthFailureCallback(OnConsumer<String> callback) {
        onAuthFailureCallback = callback;
    }
}
