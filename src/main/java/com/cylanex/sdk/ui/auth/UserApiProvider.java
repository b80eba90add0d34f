/*
 * Runs the SDK's login flow for one Activity and reports each outcome through UserApiDispatcher.
 * The flow starts at the permissions and privacy prompt. It then shows either the auto-login
 * dialog or the account switch dialog. Once the main account has a token, it fetches that
 * account's sub-account list and logs in one sub-account. Each step reads shared state from
 * AccountManager (token, account, sub-account) and PreferencesHelper keys, and reuses one loading
 * dialog and one main-looper handler. Tagged dialog fragments carry the user between steps, and
 * dismissAllDialog closes them when an attempt ends. The same object also reports role data to the
 * server and sends logout requests.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.permissions.PermissionHelper;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.account.RealNameAuthDialog;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;
import com.cylanex.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.PermissionsPromptDialog;
import com.cylanex.sdk.ui.common.PrivacyPolicyDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements OnConsumer<Message> so LoginHandler can hand it delayed messages; the only message it
 * acts on is ACTION_AUTO_LOGIN_ACCOUNT.
 */
public class UserApiProvider implements IUserApiProvider, OnConsumer<Message> {
    /**
     * Fragment tags are the dialogs' simple class names. The show methods and dismissAllDialog
     * must use the same tag for findFragmentByTag to find each dialog again.
     */
    private static final String TAG_AUTO_LOGIN = AutoLoginDialog.class.getSimpleName();
    private static final String TAG_AUTH_SWITCHER = AuthSwitchDialog.class.getSimpleName();
    private static final String TAG_UNOPENED_SERVICE = UnopenedServiceDialog.class.getSimpleName();
    private static final String TAG_SECONDARY_ACCOUNT = SecondaryAccountListDialog.class.getSimpleName();
    private static final String TAG_CREATE_SECONDARY_ACCOUNT = CreateSecondaryAccountDialog.class.getSimpleName();

    /**
     * Message code for the delayed auto-login. showAutoLoginDialog schedules it, and both the
     * switch-account callback and onDestroy cancel it.
     */
    private static final int ACTION_AUTO_LOGIN_ACCOUNT = 10001;

    /**
     * Bound to the main looper, so handleMessage and the forwarded accept call run on the main
     * thread whichever thread sent the message.
     */
    public static class LoginHandler extends Handler {
        private OnConsumer<Message> onCallback;

        public void setOnCallback(OnConsumer<Message> onCallback) {
            this.onCallback = onCallback;
        }

        {
            this.removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        }

        public LoginHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no callback set, messages are dropped; UserApiProvider sets itself in its
            // constructor.
            if (onCallback != null) {
                onCallback.accept(msg);
            }
        }
    }

    /**
     * Holds at most one callback, because setOnAuthCompletedCallbacks clears before adding. Being
     * copy-on-write, the set lets notifyAuthCompletedCallbacks iterate a snapshot without
     * ConcurrentModificationException if it is replaced meanwhile.
     */
    private final CopyOnWriteArraySet<OnAuthCompletedCallbacks> onAuthCompletedCallbacks = new CopyOnWriteArraySet<>();
    /**
     * One spinner is shared by every request below: it is shown before each post and dismissed at
     * the start of that post's success, cancel and error callbacks.
     */
    private final LoadingDialogWrapper loadingDialogWrapper;
    private final LoginHandler loginHandler = new LoginHandler();
    private final Activity activity;

    public UserApiProvider(Activity activity) {
        this.activity = activity;
        // Registered in the constructor, before any auto-login can be scheduled, so the handler's
        // messages reach accept.
        this.loginHandler.setOnCallback(this);
        this.loadingDialogWrapper = LoadingDialogWrapper.create(activity);
    }

    /**
     * Runs on the main thread when the delayed auto-login message fires.
     */
    @Override
    public void accept(Message message) {
        if (message.what == ACTION_AUTO_LOGIN_ACCOUNT) {
            String token = AccountManager.with().getToken();
            // The token is read when the message fires, three seconds after scheduling, not when
            // the auto-login dialog appeared. An empty token at that moment ends the attempt with
            // a login failure and closes the login dialogs.
            if (TextHelper.isNotEmpty(token)) {
                getSecondaryAccountList(token);
            } else {
                LogHelper.d("自动登录时，token为空...");
                UserApiDispatcher.with().notifyLoginFailure("登录失败");
                dismissAllDialog();
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Entry point for a login request: either goes straight to the login dialogs or first asks for
     * permissions and privacy consent.
     */
    @Override
    public void login(OnAuthCallbacks callback) {
        // The caller is registered first, so the success or failure notifications sent from any
        // later branch can reach it.
        UserApiDispatcher.with().addOnLoginCallback(callback);
        final boolean hasPermissions = PermissionHelper.hasPermissions(getActivity(), PermissionsPromptDialog.PERMISSION);
        final boolean showPermissionsDialog = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        final String lastCacheVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.2.1");
        LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);
        // The fast path needs three things: granted permissions, the flag written by the prompt's
        // confirm button, and a stored cache version equal to "2.2.1". An absent key also passes,
        // since the default is that same value. Any other stored version sends the user through
        // the prompt again.
        if (hasPermissions && showPermissionsDialog && lastCacheVersion.equals("2.2.1")) {
            // Writes the version key so it is present from now on.
            PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
            LogHelper.d("已授权，弹出登录弹框");
            showAuthDialog();
        } else {
            showPermissionsPromptDialog();
        }
    }

    /**
     * Does nothing for a null or empty token. Otherwise, after 500 ms it posts two requests with
     * the same token map: first getUserLogintimeSum, logged as going offline, then logout. Each
     * reply is only logged, so the caller learns nothing of the result.
     */
    @Override
    public void logout(final String token) {
        if (!TextHelper.isEmpty(token)) {
            TaskControllerImpl.with().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    notifyService(HostConstants.getUserLogintimeSum, params, true);
                    notifyService(HostConstants.logout, params, false);
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        // A pending auto-login would otherwise still run for the destroyed Activity.
        getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        // Uses the state-loss dismiss, since the Activity may already have saved its state at this
        // point.
        dismissAllDialog();
    }

    /**
     * Replaces rather than adds: after this call the set holds only this callback, which runs
     * after a successful sub-account login.
     */
    @Override
    public void setOnAuthCompletedCallbacks(OnAuthCompletedCallbacks callback) {
        this.onAuthCompletedCallbacks.clear();
        this.onAuthCompletedCallbacks.add(callback);
    }

    /**
     * Posts the role's fields to setUserPlayInfo, keyed by the main account token and the
     * logged-in sub-account's uid. When no account or sub-account is stored, or either token is
     * empty, no request is sent and callbacks is never invoked. Every outcome reaches callbacks
     * through TaskControllerImpl.post, not directly from the network callback.
     */
    @Override
    public void setUserPlayerCharacters(RoleBody userBody, final OnUserPlayerCharactersCallbacks callbacks) {
        final Account account = AccountManager.with().getAccount();
        final SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        if (account != null && secondaryAccount != null && TextHelper.isNotEmpty(account.getToken()) && TextHelper.isNotEmpty(secondaryAccount.getUserPlayToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", account.getToken());
            params.put("uid", secondaryAccount.getUid());
            params.put("serverid", userBody.getServerId());
            params.put("servername", userBody.getServerName());
            params.put("roleid", userBody.getRoleId());
            params.put("rolename", userBody.getRoleName());
            params.put("rolelevel", userBody.getRoleLevel());
            params.put("roleviplevel", userBody.getRoleVipLevel());
            params.put("rolegold", userBody.getRoleGold());
            params.put("rolediamond", userBody.getRoleDiamond());
            params.put("roleprofession", userBody.getRoleProfession());
            params.put("reincarnationlevel", userBody.getReincarnationLevel());
            params.put("combat", userBody.getCombat());
            params.put("extend", userBody.getExtend());
            ClientRequest.with().post(HostConstants.setUserPlayInfo, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public ResultBody<String> prepare(String result) throws Throwable {
                    return ResultBody.format(result);
                }

                @Override
                public void onSuccess(final ResultBody<String> result) {
                    if (callbacks != null) {
                        TaskControllerImpl.with().post(new Runnable() {
                            @Override
                            public void run() {
                                // Only code 200 counts as success. Any other server code, for
                                // example 500, yields the fixed failure text rather than the
                                // server's message.
                                if (result.getCode() == 200) {
                                    callbacks.onSuccess();
                                } else {
                                    callbacks.onFailure("角色信息回传失败!");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    if (callbacks != null) {
                        TaskControllerImpl.with().post(new Runnable() {
                            @Override
                            public void run() {
                                callbacks.onFailure("角色信息回传失败!");
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // An HttpException passes its own message to the caller; any other error gets
                    // the fixed failure text.
                    if (ex instanceof HttpException) {
                        final String msg = ex.getMessage();
                        if (callbacks != null) {
                            TaskControllerImpl.with().post(new Runnable() {
                                @Override
                                public void run() {
                                    callbacks.onFailure(msg);
                                }
                            });
                        }
                    } else {
                        if (callbacks != null) {
                            TaskControllerImpl.with().post(new Runnable() {
                                @Override
                                public void run() {
                                    callbacks.onFailure("角色信息回传失败!");
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The auto-login flag is stored per account id: account id 42 reads "42_auto_login", and with
     * no stored account the key is "0_auto_login". Auto-login is offered only when that flag is
     * true and AccountManager reports an authorized token; otherwise the account switch dialog
     * appears.
     */
    @Override
    public void showAuthDialog() {
        Account account = AccountManager.with().getAccount();
        int accountId = account != null ? account.getId() : 0;
        String key = String.format("%s_auto_login", accountId);
        if (PreferencesHelper.getDefault().getBoolean(key, false) &&
                AccountManager.with().isAuthToken()) {
            showAutoLoginDialog();
        } else {
            showAuthSwitchDialog();
        }
    }

    /**
     * Registers a new sub-account under the current main token, then on code 200 fetches the list
     * again with that same token. Code 1001 shows the token-limit alert and closes the login
     * dialogs; any other code reports the server message as a login failure.
     */
    private void addSecondaryAccount(String nickName) {
        // The token is read once and captured, so the list fetch in onSuccess uses the value the
        // request was sent with.
        final String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mac", DeviceHelper.getMacAddress(getActivity()));
        // A null or empty nickname becomes "xh" plus TextHelper.getRandomCode(8). This is how the
        // fallback in getSecondaryAccountList creates an account without asking the user.
        params.put("nickname", !TextHelper.isNotEmpty(nickName) ?
                "xh" + TextHelper.getRandomCode(8) : nickName);

        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayRegister, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(final ResultBody<String> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    getSecondaryAccountList(token);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    UserApiDispatcher.with().notifyLoginFailure(result.getMsg());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                UserApiDispatcher.with().notifyLoginFailure("添加小号失败!");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (ex instanceof HttpException) {
                    String msg = ex.getMessage();
                    UserApiDispatcher.with().notifyLoginFailure(msg);
                } else {
                    UserApiDispatcher.with().notifyLoginFailure("添加小号失败!");
                }
            }
        });
    }

    /**
     * Closes only dialogs shown under the five tags above, and only when they are visible
     * BaseDialogFragments; the permissions prompt, privacy policy and message alerts are not
     * looked up here. dismissAllowingStateLoss keeps this from throwing when it is called after
     * the Activity saved its state.
     */
    private void dismissAllDialog() {
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_AUTH_SWITCHER);
        if (fragment != null && fragment.isVisible() && fragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment).dismissAllowingStateLoss();
        }
        Fragment autoFragment = getFragmentManager().findFragmentByTag(TAG_AUTO_LOGIN);
        if (autoFragment != null && autoFragment.isVisible() && autoFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) autoFragment).dismissAllowingStateLoss();
        }
        Fragment listFragment = getFragmentManager().findFragmentByTag(TAG_SECONDARY_ACCOUNT);
        if (listFragment != null && listFragment.isVisible() && listFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) listFragment).dismissAllowingStateLoss();
        }
        Fragment createFragment = getFragmentManager().findFragmentByTag(TAG_CREATE_SECONDARY_ACCOUNT);
        if (createFragment != null && createFragment.isVisible() && createFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) createFragment).dismissAllowingStateLoss();
        }
        Fragment unopenedFragment = getFragmentManager().findFragmentByTag(TAG_UNOPENED_SERVICE);
        if (unopenedFragment != null && unopenedFragment.isVisible() && unopenedFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) unopenedFragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Uses the framework android.app FragmentManager, matching the android.app.Fragment lookups in
     * this class.
     */
    private FragmentManager getFragmentManager() {
        return getActivity().getFragmentManager();
    }

    private LoginHandler getHandler() {
        return loginHandler;
    }

    /**
     * Central step once the main account is authorized: fetches the sub-account list and chooses
     * which sub-account to log in. The order of choice is a uid stored under
     * secondary_account_uid, then the list's default account, then the list dialog for the user.
     */
    private void getSecondaryAccountList(final String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
        // SecondaryAccount.format parses the reply into a pair, with the account list first and an
        // int that is passed on to the list dialog second.
        ClientRequest.with().post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                return SecondaryAccount.format(result);
            }

            @Override
            public void onSuccess(final ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    List<SecondaryAccount> list = result.getData().first;
                    String secondaryUID = PreferencesHelper.getDefault().getString("secondary_account_uid");
                    LogHelper.d("小号列表——>本地存储的小号：" + secondaryUID);
                    // The stored uid wins even if it is absent from the list just fetched.
                    // loginSecondaryAccount removes that key on any server reply, so it drives a
                    // single attempt.
                    if (TextHelper.isNotEmpty(secondaryUID)) {
                        loginSecondaryAccount(secondaryUID);
                    } else {
                        // If there is no stored uid and no default account, the list dialog is
                        // shown. The second value of the pair is the reply's first_user_play.
                        SecondaryAccount account = SecondaryAccount.getDefaultAccount(list);
                        if (account != null) {
                            loginSecondaryAccount(account.getUid());

                        } else {
                            // 弹出 小号列表
                            int firstUserPlay = result.getData().second;
                            showSecondaryAccountDialog(list, firstUserPlay);
                        }
                    }
                } else if (result.getCode() == 1001) {
                    // Code 1001 shows the token-limit alert and closes the login dialogs without
                    // sending a failure notification from here.
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    // Any other code, for example 500, falls back to addSecondaryAccount with an
                    // empty nickname. That creates an auto-named account and, on code 200, runs
                    // this method again.
                    addSecondaryAccount("");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                UserApiDispatcher.with().notifyLoginFailure("登录失败");
                dismissAllDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (ex instanceof HttpException) {
                    String msg = ex.getMessage();
                    UserApiDispatcher.with().notifyLoginFailure(msg);
                } else {
                    UserApiDispatcher.with().notifyLoginFailure("登录失败");
                }
                // Failures close all login dialogs, so the user is not left on a dialog whose
                // request has ended.
                dismissAllDialog();
            }
        });
    }

    /**
     * Logs in one sub-account with the current main token and reports the outcome through
     * UserApiDispatcher. Code 200 saves the result before notifying success; codes 101, 102, 2 and
     * 1001 each open a different follow-up dialog.
     */
    private void loginSecondaryAccount(String uid) {
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // The version value is sent as a fixed string with every sub-account login.
        params.put("version", "133");

        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.userPlayLogin, params, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(final ResultBody<SecondaryAccountLoginResult> result) {
                // Clears the stored uid whatever the reply code, so the next list fetch moves on
                // to the default account or the list dialog. A cancelled or failed request leaves
                // the key in place.
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ClientRequest.with().getCylaNexAppUrl();
                if (result.getCode() == 200) {
                    // Success is reported from inside saveSecondaryAccount's callback rather than
                    // right after the call.
                    AccountManager.with().saveSecondaryAccount(result.getData(), new OnConsumer<SecondaryAccountLoginResult>() {
                        @Override
                        public void accept(SecondaryAccountLoginResult loginResult) {
                            // 通知登录成功
                            Account account = AccountManager.with().getAccount();
                            // If the main account is missing at this point, the request succeeded
                            // but the login is reported as failed.
                            if (account != null) {
                                AuthResult authResult = AuthResult.buildRealNameAuthResult(loginResult);
                                // The success notification goes out first, with an AuthResult
                                // built from the reply. The real name and id card from the same
                                // reply are then copied onto the account before auth-completed
                                // callbacks receive it.
                                UserApiDispatcher.with().notifyLoginSuccess(authResult);

                                account.setRealName(loginResult.getRealName());
                                account.setIdCard(loginResult.getIdCard());
                                notifyAuthCompletedCallbacks(account);
                            } else {
                                LogHelper.d("登录API调用成功，存储登录数据失败!");
                                UserApiDispatcher.with().notifyLoginFailure("登录失败!");
                            }
                            dismissAllDialog();
                        }
                    });
                } else {
                    // Code 101 opens the real-name alert, and finishing real-name entry calls this
                    // method again with the same uid. No failure is reported in this branch.
                    if (result.getCode() == 101) {
                        showRealNameAlertDialog(uid);
                    } else if (result.getCode() == 102) {
                        LogHelper.d("禁止未成年登录：" + result.getMsg());
                        UserApiDispatcher.with().notifyLoginFailure(result.getMsg());
                        // The failure is reported before the alert, whose only button calls
                        // YCSDKApi logout.
                        showAntiAddictionAlertDialog();
                    } else if (result.getCode() == 2) {
                        UserApiDispatcher.with().notifyLoginFailure(result.getMsg());
                        showUnopenedServiceDialog(result.getData().getFirstTime(), result.getMsg());
                        // Returning here skips dismissAllDialog, whose tag set covers the
                        // unopened-service dialog just opened, so that dialog stays up; the other
                        // login dialogs also stay open.
                        return;
                    } else if (result.getCode() == 1001) {
                        UserApiDispatcher.with().notifyLoginFailure(result.getMsg());
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        UserApiDispatcher.with().notifyLoginFailure(result.getMsg());
                    }
                    // Closes the tagged login dialogs for codes 101, 102, 1001 and any other
                    // non-200 code.
                    dismissAllDialog();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                LogHelper.e("取消小号登录：" + e.getMessage());
                UserApiDispatcher.with().notifyLoginFailure("登录失败");
                dismissAllDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                LogHelper.e("小号登录失败：" + ex.getMessage());
                if (ex instanceof HttpException) {
                    String msg = ex.getMessage();
                    UserApiDispatcher.with().notifyLoginFailure(msg);
                } else {
                    UserApiDispatcher.with().notifyLoginFailure("登录失败");
                }
                dismissAllDialog();
            }
        });
    }

    /**
     * Iterates a snapshot of the set, which holds at most the one callback set last.
     */
    private void notifyAuthCompletedCallbacks(Account account) {
        for (OnAuthCompletedCallbacks callback : onAuthCompletedCallbacks) {
            callback.onAuthCompleted(account);
        }
    }

    /**
     * Sends a request used only by logout. The isOffline flag selects only the log wording, and
     * the result is never passed on.
     */
    private void notifyService(final String url, Map<String, String> params, final boolean isOffline) {
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(final ResultBody<String> result) {
                String msg;
                if (result.getCode() == 200) {
                    // Both requests' log lines end with the server message.
                    msg = (isOffline ? "请求下线成功：" : "退出登录成功：") + result.getMsg();
                } else {
                    msg = (isOffline ? "请求下线失败：" : "退出登录失败：") + result.getMsg();
                }
                LogHelper.e(msg);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogHelper.e(e.getMessage());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }
        });
    }

    /**
     * Removes a visible fragment with the same tag before a new one is shown, so a visible copy is
     * not stacked under that tag. A fragment with the tag that is not visible is left in place.
     */
    private void removeDialogByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The nickname entered goes to addSecondaryAccount. The switch link fetches the list again,
     * which logs in a stored or default sub-account or shows the list dialog.
     */
    private void showAddSecondaryAccountDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示添加小号弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出添加小号弹框");
            removeDialogByTag(TAG_CREATE_SECONDARY_ACCOUNT);
            CreateSecondaryAccountDialog dialog = new CreateSecondaryAccountDialog();
            dialog.showDialog(getFragmentManager(), TAG_CREATE_SECONDARY_ACCOUNT);
            dialog.setOnCallback(new Callback.Callable<String>() {
                @Override
                public void call(String nickname) {
                    LogHelper.d("添加小号弹框——>添加小号");
                    addSecondaryAccount(nickname);
                }
            });
            dialog.setOnSwitchAccountCallback(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("添加小号弹框——>切换小号");
                    getSecondaryAccountList(AccountManager.with().getToken());
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出添加小号弹框异常：" + e.getMessage());
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * Modal alert without a cancel button, so the only way out is confirm, which calls YCSDKApi
     * logout. It shows nothing when there is no Activity.
     */
    private void showAntiAddictionAlertDialog() {
        if (getActivity() == null) {
            LogHelper.d("弹出防沉迷警告弹框失败，所依赖Activity不存在!");
            return;
        }
        LogHelper.d("弹出防沉迷警告弹框");
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("根据国家相关规定，您未满18周岁，暂时不可登录游戏")
                .setCancelable(false)
                .setCancelButtonEnable(false)
                .setOnConfirmListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YCSDKApi.with().logout();
                    }
                })
                .show(getFragmentManager());
    }

    /**
     * Dialog for choosing or authorizing the main account. When it yields a token it hands over to
     * getSecondaryAccountList, and its auth failures go to the dispatcher.
     */
    private void showAuthSwitchDialog() {
        if (getActivity() == null) {
            LogHelper.e("显示登录弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出登录弹框");
            removeDialogByTag(TAG_AUTH_SWITCHER);
            AuthSwitchDialog dialog = new AuthSwitchDialog();
            dialog.showDialog(getFragmentManager(), TAG_AUTH_SWITCHER);
            dialog.setOnStartGetSecondaryAccountListCallback(new OnConsumer<String>() {
                @Override
                public void accept(String token) {
                    getSecondaryAccountList(token);
                }
            });
            dialog.setOnAuthFailureCallback(new OnConsumer<String>() {
                @Override
                public void accept(String msg) {
                    UserApiDispatcher.with().notifyLoginFailure(msg);
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出登录弹框异常：" + e.getMessage());
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * Shows the auto-login countdown dialog. The user can either let login start or switch to
     * another account.
     */
    private void showAutoLoginDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示自动登录弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出自动登录弹框");
            removeDialogByTag(TAG_AUTO_LOGIN);
            AutoLoginDialog dialog = new AutoLoginDialog();
            dialog.showDialog(getFragmentManager(), TAG_AUTO_LOGIN);
            dialog.setOnStartAutoLoginCallback(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("开始自动登录...");
                    // The 3000 ms delay leaves time to press switch account; when it ends,
                    // LoginHandler delivers the message to accept.
                    getHandler().sendEmptyMessageDelayed(ACTION_AUTO_LOGIN_ACCOUNT, 3000L);
                }
            });
            dialog.setOnSwitcherAccountCallback(new Runnable() {
                @Override
                public void run() {
                    // The stored account and sub-account are cleared, and the pending message is
                    // removed so the delayed auto-login cannot fire behind the switch dialog.
                    AccountManager.with().clearAccount();
                    AccountManager.with().clearSecondaryAccount();
                    getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
                    LogHelper.d("暂停自动登录，切换账号");
                    showAuthSwitchDialog();
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出自动登录弹框异常：" + e.getMessage());
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * The prompt is shown without a tag, so removeDialogByTag and dismissAllDialog never find it.
     */
    private void showPermissionsPromptDialog() {
        LogHelper.d("弹出权限弹框");
        PermissionsPromptDialog dialog = new PermissionsPromptDialog();
        dialog.showDialog(getFragmentManager());
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are written before showAuthDialog, so a later login call passes the
                // check there and skips this prompt as long as permissions are granted.
                PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.2.1");
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，弹出登录弹框");
                showAuthDialog();
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining is reported as its own notification, not as a login failure.
                UserApiDispatcher.with().notifyDeclinePrivacyAgreement();
            }
        });
        dialog.setOnShowPrivacyPolicyCallback(new Runnable() {
            @Override
            public void run() {
                showPrivacyPolicy();
            }
        });
    }

    /**
     * Confirming the policy opens a new permissions prompt, so the user ends up back on the
     * prompt's confirm or cancel.
     */
    private void showPrivacyPolicy() {
        LogHelper.d("弹出隐私与协议弹框");
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.showDialog(getFragmentManager(), "privacy_policy");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionsPromptDialog();
            }
        });
    }

    /**
     * Modal alert without a cancel button; its confirm opens the real-name entry dialog for the
     * uid that got code 101.
     */
    private void showRealNameAlertDialog(final String uid) {
        if (getActivity() == null) {
            LogHelper.d("弹出实名认证警告弹框失败，所依赖Activity不存在!");
            return;
        }
        LogHelper.d("弹出实名认证警告弹框");
        new MsgAlertDialog.Builder()
                .setTitle("实名认证")
                .setMessage("检测到您未进行实名认证，根据国家针对未成年人保护相关规定，请您进行实名认证后进行游戏！")
                .setCancelable(false)
                .setCancelButtonEnable(false)
                .setOnConfirmListener("去认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRealNameEditDialog(uid);
                    }
                })
                .show(getFragmentManager());
    }

    /**
     * On completion it retries loginSecondaryAccount with the same uid. The dialog is tagged with
     * its own simple class name, which is not among the tags dismissAllDialog checks.
     */
    private void showRealNameEditDialog(final String uid) {
        if (getActivity() == null) {
            LogHelper.d("弹出实名认证编辑弹框失败，所依赖Activity不存在!");
            return;
        }
        LogHelper.d("弹出实名认证编辑弹框");
        RealNameAuthDialog dialog = new RealNameAuthDialog();
        dialog.showDialog(getFragmentManager(), dialog.getClass().getSimpleName());
        dialog.setOnRealNameAuthCompletedCallbacks(new Runnable() {
            @Override
            public void run() {
                loginSecondaryAccount(uid);
            }
        });
    }

    /**
     * Shows the sub-account list. From it the user can add an account, log one in or go back to
     * main-account switching.
     */
    private void showSecondaryAccountDialog(List<SecondaryAccount> list, int firstUserPlay) {
        if (getActivity() == null) {
            LogHelper.d("显示小号列表弹框时，所在Activity销毁!");
            UserApiDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }
        try {
            LogHelper.d("弹出小号列表弹框");
            // Closes the other tagged dialogs, including an earlier list dialog, so the list is
            // the only one of them left.
            dismissAllDialog();
            Bundle bundle = SecondaryAccountListDialog.toBundle(list, firstUserPlay);
            SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
            dialog.showDialog(getFragmentManager(), TAG_SECONDARY_ACCOUNT, bundle);
            dialog.setCallback(new OnSecondaryAccountListCallback() {
                @Override
                public void onAddSecondaryAccount() {
                    LogHelper.d("小号列表——>添加账号");
                    showAddSecondaryAccountDialog();
                }

                @Override
                public void onLoginSecondaryAccount(String uid) {
                    LogHelper.d("小号列表——>登录小号");
                    loginSecondaryAccount(uid);
                }

                @Override
                public void onSwitcherAccount() {
                    LogHelper.d("小号列表——>切换账号");
                    showAuthSwitchDialog();
                }
            });
            // Returns on success; only an exception falls through to the failure notification
            // below.
            return;
        } catch (Exception e) {
            LogHelper.e("弹出小号列表弹框异常：" + e.getMessage());
        }
        UserApiDispatcher.with().notifyLoginFailure("登录失败!");
    }

    /**
     * With no Activity or an empty open time nothing is shown. The only caller has already
     * reported the login failure either way.
     */
    private void showUnopenedServiceDialog(String openTime, String msg) {
        if (getActivity() == null || TextHelper.isEmpty(openTime)) {
            return;
        }
        try {
            LogHelper.d("弹出暂未开服弹框");
            removeDialogByTag(TAG_UNOPENED_SERVICE);
            // The open time string is parsed and formatted again with the pattern "yyyy.MM.dd
            // HH:mm:ss" before being passed to the dialog.
            String date = DateHelper.formatDate(DateHelper.findDateByTimestamp(openTime, "yyyy.MM.dd HH:mm:ss"), "yyyy.MM.dd HH:mm:ss");
            Bundle bundle = UnopenedServiceDialog.toBundle(date, msg);
            UnopenedServiceDialog dialog = new UnopenedServiceDialog();
            dialog.showDialog(activity.getFragmentManager(), TAG_UNOPENED_SERVICE, bundle);
            dialog.setOnExitGameCallbacks(new OnExitGameCallbacks() {
                @Override
                public void onCallback() {
                    // Exiting the game from this dialog is forwarded to the dispatcher's exit-game
                    // callbacks.
                    UserApiDispatcher.with().notifyOnExitGameCallbacks();
                }
            });
        } catch (Exception e) {
            // A failure to build or show the dialog is only logged, and no further notification is
            // sent.
            LogHelper.d("暂未开服弹出异常：" + e.getMessage());
        }
    }
}
