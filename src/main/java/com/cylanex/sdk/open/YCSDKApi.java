/*
 * Acts as the SDK's single public entry point for a game: registering an activity, login and
 * logout, recharge, the floating window and menu, and the privacy and permissions prompt. register
 * stores the activity, and initSdkOptions then builds the shake sensor, floating window, notice
 * provider and user API provider before saving the option. Only the save's onSuccess marks
 * registration complete and reports success through the task controller. Several calls only log
 * and return until initSdkOptions has created the providers they need. When the registered
 * activity is destroyed, destroy releases what was created and logs out, and every dialog or
 * fragment is shown on the activity held in the shared AtomicReference.
 */
package com.cylanex.sdk.open;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.cylanex.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.cylanex.sdk.core.permissions.PermissionHelper;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.SensorHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.window.FloatWindow;
import com.cylanex.sdk.core.window.IFloatWindowProvider;
import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.account.RealNameAuthDispatcher;
import com.cylanex.sdk.ui.auth.IUserApiProvider;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.auth.UserApiProvider;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;
import com.cylanex.sdk.ui.common.FloatView;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.PermissionsPromptDialog;
import com.cylanex.sdk.ui.common.PictureSelectorProvider;
import com.cylanex.sdk.ui.common.PrivacyPolicyDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.db.OptionManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.cylanex.sdk.ui.menu.MenuFragment;
import com.cylanex.sdk.ui.notice.INoticeApiProvider;
import com.cylanex.sdk.ui.notice.NoticeApiProvider;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.recharge.RechargeFragment;

import java.util.concurrent.atomic.AtomicReference;

public class YCSDKApi implements IYCSDKApi, OnAuthCompletedCallbacks {

    /**
     * volatile is required for the double-checked locking in with(), so another thread cannot see
     * a reference to a partly constructed instance.
     */
    private static volatile IYCSDKApi manager;
    /**
     * Holds the activity from the last register that passed its null checks, and is cleared only
     * by onDestroy while it still holds that same activity.
     */
    private final AtomicReference<Activity> activityReference = new AtomicReference<>();
    private SensorHelper sensorHelper;

    private IUserApiProvider iUserApiProvider;
    private INoticeApiProvider iNoticeApiProvider;
    private IFloatWindowProvider iFloatWindowProvider;

    /**
     * Set true only in the option save onSuccess callback and false in destroy, so it decides
     * whether destroy releases the user provider and logs out.
     */
    private boolean isRegisterCompleted;
    /**
     * Static so isDebug() works without an instance, and overwritten from the option on every
     * initSdkOptions; it stays false before any register.
     */
    private static boolean isDebug;

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static IYCSDKApi with() {
        if (manager == null) {
            synchronized (YCSDKApi.class) {
                if (manager == null) {
                    manager = new YCSDKApi();
                }
            }
        }
        return manager;
    }

    @Override
    public void autoLogin() {
        // iUserApiProvider is assigned only in initSdkOptions, so before a register with non-null
        // arguments this call only logs.
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.showAuthDialog();
    }

    @Override
    public void exit() {
        // The home intent is sent only when an activity is registered, then every activity known
        // to ApplicationWrapper is finished before the process is killed.
        if (getActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        for (Activity activity : ApplicationWrapper.getActivitiesByApplication()) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public Activity getActivity() {
        return activityReference.get();
    }

    @Override
    public String getVersion() {
        // The same literal is written separately into the log tag and the sdk_last_cache_version
        // checks below, and those checks compare against the literal rather than calling this
        // method.
        return "2.2.1";
    }

    @Override
    public boolean isShowingFloatWindow() {
        if (iFloatWindowProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return false;
        }
        return iFloatWindowProvider.isShowing();
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.login(callbacks);
    }

    @Override
    public void logout() {
        showMenu(false);
        showFloatWindow(false);
        // The token is read before the accounts are cleared so the provider's logout still
        // receives the old value, which may be empty when no one was logged in.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            AccountManager.with().clearAccount();
            AccountManager.with().clearSecondaryAccount();
        }
        // Logout listeners are notified even when there was no token, so they also fire when
        // logout runs after a session that never logged in.
        UserApiDispatcher.with().notifyOnLogoutCallbacks();
        if (iUserApiProvider != null) {
            iUserApiProvider.logout(token);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PictureSelectorProvider.with().setOnActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onAuthCompleted(Account account) {
        String idCard = account.getIdCard();
        String realName = account.getRealName();
        String uid = AccountManager.with().getUid();
        String token = AccountManager.with().getUserPlayToken();
        RealNameAuthDispatcher.with().notifyResult(AuthResult.buildRealNameAuthResult(uid, account.getNickname(), token, realName, idCard));
        if (iNoticeApiProvider != null) {
            // 获取公告内容
            iNoticeApiProvider.getNoticeContent(getActivity());
        }
        // The floating window is shown only after authentication completes, which matches the
        // sensor handler showing it only for an authorised user.
        showFloatWindow(true);
    }

    @Override
    public void recharge(OrderBody order, OnRechargeResultCallbacks callbacks) {
        // The callback is stored before the login check, so it replaces any earlier one even when
        // only the "please log in" toast is shown.
        PayDispatcher.with().setCallback(callbacks);
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        // Recharge needs all three: an authorised token, a stored secondary account, and a
        // non-empty user-play token on that account.
        if (AccountManager.with().isAuthToken() && secondaryAccount != null && !TextHelper.isEmpty(secondaryAccount.getUserPlayToken())) {
            Bundle bundle = RechargeFragment.toBundle(order);
            new RechargeFragment().showDialog(getActivity().getFragmentManager(), RechargeFragment.class.getSimpleName(), bundle);
        } else {
            ToastHelper.show("请先登录");
        }
    }

    @Override
    public void register(Activity activity, Option option) {
        register(activity, option, null);
    }

    @Override
    public void register(Activity activity, Option option, OnInitCallbacks callbacks) {
        // A null activity or option reports failure synchronously on the caller's thread and
        // leaves every field unchanged.
        if (activity == null) {
            String msg = "请检查SDK初始化参数activity == null";
            LogHelper.d(msg);
            if (callbacks != null) {
                callbacks.onInitFailure(msg);
            }
            return;
        }
        if (option == null) {
            String msg = "请检查SDK初始化参数option == null";
            LogHelper.d(msg);
            if (callbacks != null) {
                callbacks.onInitFailure(msg);
            }
            return;
        }
        activityReference.set(activity);
        ApplicationWrapper.register(activity);
        // Each accepted register re-runs initSdkOptions, which creates new providers, sensor and
        // floating window, and attaches a new lifecycle observer to this activity.
        initSdkOptions(activity, option, callbacks);
        new ActivityLifecycleCompat(activity) {
            @Override
            protected void onDestroy(Activity activity) {
                LogHelper.d("游戏进程结束");
                // destroy runs before the reference is cleared because destroy returns early when
                // getActivity() is null, and its showMenu call needs the activity too.
                YCSDKApi.this.destroy();
                // The destroyed activity is not kept; a later register sets the next one.
                activityReference.compareAndSet(activity, null);
            }
        };
    }

    @Override
    public void register(Activity activity, String optionString) {
        register(activity, optionString, null);
    }

    @Override
    public void register(Activity activity, String optionString, OnInitCallbacks callbacks) {
        // Whatever Option.getOption returns goes through the same null checks as a directly passed
        // option.
        register(activity, Option.getOption(optionString), callbacks);
    }

    @Override
    public void setAfterSwitchAccountAutoLogin(boolean autoLogin) {
        UserApiDispatcher.with().setAfterSwitchAccountAutoLogin(autoLogin);
    }

    @Override
    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
    }

    @Override
    public void setOnExitGameCallback(OnExitGameCallbacks callbacks) {
        UserApiDispatcher.with().addOnExitGameCallback(callbacks);
    }

    @Override
    public void setOnLogoutCallback(OnLogoutCallbacks callbacks) {
        UserApiDispatcher.with().addLogoutCallback(callbacks);
    }

    @Override
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        RealNameAuthDispatcher.with().setCallbacks(callbacks);
    }

    @Override
    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        UserApiDispatcher.with().addSecondAccountSwitchCallbacks(callbacks);
    }

    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks) {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.setUserPlayerCharacters(roleBody, callbacks);
    }

    @Override
    public void showExitGameAlertDialog(final OnExitGameCallbacks callbacks) {
        // With no registered activity nothing is shown and the callback is never called, and it
        // runs only from the confirm button.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            new MsgAlertDialog.Builder()
                    .setTitle("退出游戏")
                    .setMessage("是否退出游戏")
                    .setOnConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (callbacks != null) {
                                callbacks.onCallback();
                            }
                        }
                    }).show(fm);
        }
    }

    @Override
    public void showFloatWindow(boolean isVisible) {
        if (iFloatWindowProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iFloatWindowProvider.setVisible(isVisible);
    }

    @Override
    public void showMenu(boolean isShow) {
        if (getActivity() == null) {
            LogHelper.d("showMenu函数所需上下文为空!");
            return;
        }
        // An unauthorised show request opens the auth dialog instead of the menu, unless the user
        // provider has not been created yet.
        if (isShow && !AccountManager.with().isAuthToken() && iUserApiProvider != null) {
            iUserApiProvider.showAuthDialog();
            return;
        }
        FragmentManager fm = getActivity().getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("cylanex_menu_content");
        try {
            if (isShow) {
                // Any visible menu is removed before a new one is added, so only one fragment
                // carries the "cylanex_menu_content" tag. Removal uses commitAllowingStateLoss so
                // it does not throw after the activity has saved its state.
                if (null != fragment && fragment.isVisible()) {
                    fm.beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
                new MenuFragment().showDialog(fm, "cylanex_menu_content");
            } else {
                // Dismissal happens only when the tagged fragment is visible and is a
                // MenuFragment, and it uses the state-loss variant so it works after state is
                // saved.
                if (fragment.isVisible() && fragment instanceof MenuFragment) {
                    ((MenuFragment) fragment).dismissAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            // Any exception from either branch is swallowed and only logged with the action that
            // failed, so callers never see it.
            Log.e(getClass().getSimpleName(), (isShow ? "show" : "dismiss") + " menu failure!");
        }
    }

    @Override
    public void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks) {
        if (activity == null) {
            LogHelper.d("showPrivacyAgreementDialog需要的上下文为空!");
            return;
        }
        boolean hasPermissions = PermissionHelper.hasPermissions(activity, PermissionsPromptDialog.PERMISSION);
        boolean isShowPermissionsDialog = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        String lastCacheVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.2.1");
        LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);
        // The prompt appears if permissions are missing, the prompt was never confirmed, or the
        // cached version differs. For example, on a first install show_permissions_dialog reads
        // false and the prompt shows. A missing version key defaults to "2.2.1", so it counts as
        // current, while a stored "2.2.0" forces the prompt even when permissions are granted.
        if (!hasPermissions || !isShowPermissionsDialog || !lastCacheVersion.equals("2.2.1")) {
            showPermissionsPromptDialog(activity, callbacks);
        } else {
            // Rewriting the version on the granted path keeps the key present for later checks.
            PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
            LogHelper.d("已授权，并同意隐私协议!");
            if (callbacks != null) {
                callbacks.onGranted();
            }
        }
    }

    private IFloatWindowProvider createFloatWindow(Context context) {
        // The window's content is the FloatView built below, whose click opens the menu, and it is
        // initially placed at the top-start corner.
        return new FloatWindow.Builder(context)
                .setContentView(createFloatWindowView(context))
                .setSidePattern(FloatWindow.SIDE_NEAREST)
                .setGravity(Gravity.TOP | Gravity.START)
                .setAlpha(1.f, 0.5F)
                .build();
    }

    private FloatView createFloatWindowView(Context context) {
        FloatView floatView = new FloatView(context);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YCSDKApi.this.showMenu(true);
            }
        });
        return floatView;
    }

    private SensorHelper createSensor(Activity activity) {
        // Each sensor event toggles the window, but only while the xian_tu_float_window_action
        // flag is true. For example, if the user is authorised and the window is shown, it is
        // hidden; if authorised and hidden, it is shown. If the user is not authorised it is
        // always hidden.
        return new SensorHelper(activity).setOnSensorEventListener(new SensorHelper.OnSensorEventListener() {
            @Override
            public void onSensorEvent() {
                PreferencesHelper preferencesHelper = PreferencesHelper.getDefault();
                if (preferencesHelper.getBoolean("xian_tu_float_window_action", false)) {
                    boolean isShow = YCSDKApi.this.isShowingFloatWindow();
                    boolean isAuth = AccountManager.with().isAuthToken();
                    YCSDKApi.this.showFloatWindow(isAuth && !isShow);
                }
            }
        });
    }

    private void destroy() {
        if (getActivity() == null) {
            LogHelper.d("release函数所需上下文为空!");
            return;
        }
        // The shake sensor is created before the option is saved, so it is released in any case.
        if (sensorHelper != null) {
            sensorHelper.onDestroy();
        }
        // isRegisterCompleted is set only in the option save onSuccess callback. If the activity
        // is destroyed before saving succeeds, or after an earlier destroy, nothing else is
        // released and logout does not run.
        if (!isRegisterCompleted) {
            return;
        }
        if (iUserApiProvider != null) {
            iUserApiProvider.onDestroy();
        }
        // The flag is cleared before logout so a second destroy without a new successful save
        // releases nothing more.
        isRegisterCompleted = false;
        showMenu(false);
        // logout hides the window, clears stored accounts and notifies logout listeners, so
        // destroying the registered activity ends the session.
        logout();
    }

    private void initSdkOptions(final Activity activity, final Option option, final OnInitCallbacks callbacks) {
        // Sensor, window and providers are created before the save, so most calls work even if
        // saving fails, but isRegisterCompleted stays false in that case.
        isDebug = option.isDebug();
        Log.d("CylaNexSDK-v2.2.1", "========== 开始初始化SDK ===========");
        sensorHelper = createSensor(activity);
        iFloatWindowProvider = createFloatWindow(activity).create();
        // 标记悬浮窗可显示
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
        iNoticeApiProvider = new NoticeApiProvider();
        iUserApiProvider = new UserApiProvider(activity);
        iUserApiProvider.setOnAuthCompletedCallbacks(this);
        OptionManager.with().save(Option.checkOptionParams(option), new Option.OnOptionSaveCallback() {
            @Override
            public void onFailure(final String msg) {
                // Both results are posted through TaskControllerImpl rather than delivered from
                // inside the save callback.
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onInitFailure(msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Option option) {
                isRegisterCompleted = true;
                Log.d("CylaNexSDK-v2.2.1", "========== SDK初始化完成 ==========");
                LogHelper.d("SDK初始化参数：" + option.toString());
                // The host is set up from the option's address before the update request is sent.
                HostConstants.initUrl(option.getIpAddress());
                ClientRequest.with().getUpdateResult(activity);
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onInitSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reflects the debug setting of the most recent initSdkOptions.
     */
    public static boolean isDebug() {
        return isDebug;
    }

    private void showPermissionsPromptDialog(final Activity activity, final OnAuthorizeCallbacks callbacks) {
        LogHelper.d("弹出权限弹框");
        // The listeners are attached after showDialog, and all three of them route back to the
        // same callbacks object.
        final PermissionsPromptDialog permissionsDialog = new PermissionsPromptDialog();
        permissionsDialog.showDialog(activity.getFragmentManager());
        permissionsDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing both keys makes the next showPrivacyAgreementDialog take the granted
                // path, as long as the permissions are also held.
                PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，弹出登录弹框");
                if (callbacks != null) {
                    callbacks.onGranted();
                }
            }
        });
        permissionsDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports denial without writing any preference, so the prompt appears
                // again on the next check.
                if (callbacks != null) {
                    callbacks.onDenied();
                }
            }
        });
        permissionsDialog.setOnShowPrivacyPolicyCallback(new Runnable() {
            @Override
            public void run() {
                // Opening the policy leads to PrivacyPolicyDialog, whose confirm opens a new
                // prompt, so the user can move between the two until confirming or cancelling the
                // prompt.
                showPrivacyPolicy(activity, callbacks);
            }
        });
    }

    private void showPrivacyPolicy(final Activity activity, final OnAuthorizeCallbacks callbacks) {
        LogHelper.d("弹出隐私与协议弹框");
        PrivacyPolicyDialog privacyDialog = new PrivacyPolicyDialog();
        privacyDialog.showDialog(activity.getFragmentManager(), "privacy_policy");
        privacyDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is stored here; confirming the policy only returns to a fresh
                // permissions prompt with the same callbacks.
                showPermissionsPromptDialog(activity, callbacks);
            }
        });
    }

}
