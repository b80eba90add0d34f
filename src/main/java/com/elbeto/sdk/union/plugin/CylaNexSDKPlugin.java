/*
 * Bridges a generic union-SDK plugin base to the YCSDKApi channel SDK for login, payment, role
 * reporting, account switching, logout and exit. Login runs as a chain: lazy channel init, then
 * channel login, then the real-name callback, then a background token check that sets the current
 * user. Role reports are cached in fields, and pay() uses that cache to fill any server or role
 * value the caller leaves empty. The ignoreSwitch flag is read at application create and decides
 * how a second-account switch is handled: a forced logout, or a token check followed by the game's
 * trumpet-switch listener. mSDKInitState guards against registering the channel SDK twice and is
 * shared by login and the init callbacks.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游晨SDK插件
 */
public class CylaNexSDKPlugin extends AbsSDKPlugin {

    /**
     * 渠道SDK的初始化状态
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

    /**
     * 初始化的回调
     */
    private OnEventChainListener mOnLoginEventChainListener;

    /**
     * 是否忽略了小号切换
     */
    private boolean isIgnoreSwitch;

    /**
     * 缓存的区服id
     */
    private String mCacheServerId;

    /**
     * 缓存的区服名
     */
    private String mCacheServerName;

    /**
     * 缓存的角色id
     */
    private String mCacheRoleId;

    /**
     * 缓存的角色名
     */
    private String mCacheRoleName;

    public CylaNexSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
        // Channel parameters are read only in the main process, so in any other process
        // isIgnoreSwitch keeps its default of false.
        if (MainProcessUtil.isMainProcess(application)) {
            //主进程读取渠道参数
            String params = getSDKParams();
            // An empty or null parameter string skips parsing. Malformed JSON is caught and only
            // printed, which also leaves isIgnoreSwitch at false.
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject pObj = new JSONObject(params);
                    // optBoolean returns false when the key is absent or not a boolean, so
                    // switching is ignored only when the JSON explicitly carries ignoreSwitch set
                    // to true.
                    isIgnoreSwitch = pObj.optBoolean("ignoreSwitch");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Unlike the other lifecycle hooks here, which only log, this one must reach the channel
        // SDK, because its screens deliver their results through the host activity.
        debug("onActivityResult");
        //必须将onActivityResult调用权传递给渠道SDK
        YCSDKApi.with().onActivityResult(activity,requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
    }

    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        // A null roleInfo skips the cache update and leaves earlier cached values in place.
        // reportRoleInfo is still called below, but it returns at once for null.
        if (roleInfo != null) {
            // The cached server and role fields are read back in pay() as fallbacks whenever the
            // caller's PayInfo leaves those values empty.
            debug("CylaNexSDKPlugin.onReportRoleInfo->" + roleInfo.getType());
            //缓存区服信息
            mCacheServerId = roleInfo.getServerId();
            mCacheServerName = roleInfo.getServerName();
            mCacheRoleId = roleInfo.getRoleId();
            mCacheRoleName = roleInfo.getRoleName();
            debug("缓存角色信息->cacheServerId=" + mCacheServerId + ",cacheServerName=" + mCacheServerName + ",cacheRoleId=" + mCacheRoleId + ",cacheRoleName=" + mCacheRoleName);
        }
        //自己进行渠道SDK的数据上报
        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(final Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        debug("退出");
        // Nothing happens until the user confirms the channel exit dialog. The game's listener is
        // then notified first and the channel SDK exits second, so the game gets its onSdkExit
        // before the channel shuts down.
        YCSDKApi.with().showExitGameAlertDialog(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                if (listener != null) {
                    listener.onSdkExit();
                }
                YCSDKApi.with().exit();
            }
        });
    }

    @Override
    public void login(Activity activity) {
        // Every login goes through initChannelSDK. If init already succeeded, the chain continues
        // at once. Otherwise it continues from the init callbacks once the channel SDK responds.
        debug("login");
        //先初始化渠道SDK，再登录
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean isSuccess, String msg) {
                // A failed init only reports a login failure. Because the state is then INIT_FAIL
                // rather than INIT_SUCCESS or INIT_ING, the next login call tries to register
                // again.
                if (isSuccess) {
                    //调用渠道SDK登录
                    YCSDKApi.with().login(mOnAuthCallbacks);
                } else {
                    //通知cp渠道SDK初始化失败
                    notifyLoginFailed(msg);
                }
            }
        });
    }

    private void initChannelSDK(final Activity activity, OnEventChainListener listener) {
        // The listener is overwritten on every call, so if login is called twice while init is
        // pending, only the latest listener hears the init result.
        mOnLoginEventChainListener = listener;
        // With init already done, the listener runs synchronously on the caller's thread and no
        // channel call is made.
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            //已初始化成功
            if (listener != null) {
                listener.onExecute(true, "渠道SDK已初始化成功");
            }
            return;
        }
        // While init is in progress the call returns without registering again. The listener
        // stored above is fired later by mOnInitCallbacks.
        if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
            return;
        }
        // Both UN_INIT and INIT_FAIL reach this point and start a fresh registration.
        initChannelSDK(activity);
    }

    private void initChannelSDK(final Activity activity) {
        debug("YCSDKApi.init");
        // The state is set to INIT_ING before register is called. A second login that arrives
        // before the init callback then takes the in-progress branch instead of registering again.
        mSDKInitState = SDKInitState.INIT_ING;
        // Registers with the channel SDK using the yc_config.json configuration name. The result
        // arrives through mOnInitCallbacks.
        YCSDKApi.with().register(activity, "yc_config.json", mOnInitCallbacks);
    }

    /**
     * On success, the switch, anti-addiction, real-name and logout callbacks are attached before
     * the state becomes INIT_SUCCESS and the pending login listener is fired. The channel login
     * therefore starts only after these hooks are in place.
     */
    private final OnInitCallbacks mOnInitCallbacks = new OnInitCallbacks() {
        @Override
        public void onInitSuccess() {
            // Auto-login after an account switch is turned off, so a switch is handled only by the
            // second-account callback set just after.
            debug("YCSDKApi.init->onInitSuccess");
            //切换账号后不自动登录
            YCSDKApi.with().setAfterSwitchAccountAutoLogin(false);
            //设置小号切换回调
            setTrumpetSwitchCallback();
            //设置防沉迷信息监听
            setAntiAddiction();
            //设置实名认证回调
            setCertification();
            //设置注销回调
            setLogout();
            //记录渠道SDK的初始化状态
            mSDKInitState = SDKInitState.INIT_SUCCESS;
            //已初始化成功
            if (mOnLoginEventChainListener != null) {
                mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功");
            }
        }

        @Override
        public void onInitFailure(String msg) {
            // On failure the state becomes INIT_FAIL and the pending listener receives false with
            // the channel message appended, which login turns into notifyLoginFailed.
            debug("YCSDKApi.init->onInitFailure->msg:" + msg);
            //记录渠道SDK的初始化状态
            mSDKInitState = SDKInitState.INIT_FAIL;
            //通知初始化失败
            if (mOnLoginEventChainListener != null) {
                mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败->" + msg);
            }
        }
    };

    /**
     * A successful channel login here only logs the uid. The login completes later, when the
     * real-name callback reports code 1 and hands the uid and token to tokenCheck.
     */
    private final OnAuthCallbacks mOnAuthCallbacks = new OnAuthCallbacks() {
        @Override
        public void onAuthSuccess(AuthResult info) {
            //授权登录成功回调
            String uid = info.getUid();
            debug("YCSDKApi.login->onAuthSuccess->uid:" + uid);
        }

        @Override
        public void onAuthFailure(String msg) {
            //授权登录失败回调
            debug("YCSDKApi.login->onAuthFailure->msg:" + msg);
            // Login fails if channel auth fails or if the user declines the privacy agreement
            // below. No user is set in either case.
            notifyLoginFailed(msg);
        }

        @Override
        public void onDeclinePrivacyAgreement() {
            //用户不同意隐私政策回调
            debug("YCSDKApi.login->onDeclinePrivacyAgreement");
            notifyLoginFailed("登录失败（不同意隐私政策）");
        }
    };

    @Override
    public void logout(Activity activity) {
        // Only asks the channel SDK to log out. Clearing the current user and notifying the game
        // happen in mOnLogoutCallbacks when it reports code 1.
        debug("logout");
        //调用渠道SDK注销接口
        YCSDKApi.with().logout();
    }

    @Override
    public void pay(final Activity activity, PayInfo info) {
        debug("pay");
        // The server pay data must be a JSON string that carries the price and the game order
        // number. An empty value fails the payment before any channel call is made.
        String payData = info.getServerPayData();
        if (TextUtils.isEmpty(payData)) {
            notifyPayFailed("server pay data is null");
            return;
        }
        try {
            JSONObject payDataJson = new JSONObject(payData);
            // optInt returns 0 for a missing or non-numeric product_price, and optString returns
            // an empty string for a missing cp_number. Neither case fails at this point. The price
            // is passed on in fen, so "product_price":600 becomes 600.
            int price = payDataJson.optInt("product_price");
            String cpNumber = payDataJson.optString("cp_number");

            //处理商品名称
            String productName;
            // An empty product name from the caller falls back to the generic recharge label,
            // which is also used below as the product description.
            if (!TextUtils.isEmpty(info.getProductName())) {
                productName = info.getProductName();
            } else {
                productName = "游戏充值";
            }

            //处理区服id
            String serverId;
            // The cached value is used only when the caller's value is empty and the cache is not.
            // For example, an empty serverId with a cached "s1" gives "s1". If both are empty, the
            // caller's empty value is passed through unchanged. The same rule applies to the
            // server name, role id and role name below.
            if (TextUtils.isEmpty(info.getServerId()) && !TextUtils.isEmpty(mCacheServerId)) {
                debug("CP支付传的区服id为空，用缓存的区服id代替");
                serverId = mCacheServerId;
            } else {
                serverId = info.getServerId();
            }

            //处理区服名
            String serverName;
            if (TextUtils.isEmpty(info.getServerName()) && !TextUtils.isEmpty(mCacheServerName)) {
                debug("CP支付传的区服名为空，用缓存的区服名代替");
                serverName = mCacheServerName;
            } else {
                serverName = info.getServerName();
            }

            //处理角色id
            String roleId;
            if (TextUtils.isEmpty(info.getRoleId()) && !TextUtils.isEmpty(mCacheRoleId)) {
                debug("CP支付传的角色id为空，用缓存的角色id代替");
                roleId = mCacheRoleId;
            } else {
                roleId = info.getRoleId();
            }

            //处理角色名
            String roleName;
            if (TextUtils.isEmpty(info.getRoleName()) && !TextUtils.isEmpty(mCacheRoleName)) {
                debug("CP支付传的角色名为空，用缓存的角色名代替");
                roleName = mCacheRoleName;
            } else {
                roleName = info.getRoleName();
            }

            // Builds the order from the resolved values. The description is always the fixed
            // recharge label.
            OrderBody orderBody = new OrderBody();
            orderBody.setProductName(productName);//商品名称
            orderBody.setProductDesc("游戏充值");//商品介绍
            orderBody.setProductPrice(price);//价格，以分为单位传递
            orderBody.setGameServerId(serverId);//区服id
            orderBody.setGameServerName(serverName);//区服名
            orderBody.setRoleId(roleId);//角色id
            orderBody.setRoleName(roleName);//角色名
            orderBody.setCpNumber(cpNumber);//游戏订单号
            //调用渠道SDK充值接口
            YCSDKApi.with().recharge(orderBody, mOnRechargeResultCallbacks);
        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->catch->" + e.getMessage());
            // Any exception from JSON parsing or from the recharge call is reported as a payment
            // failure, using the exception message when there is one and a generic message
            // otherwise.
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败.");
        }
    }

    private final OnRechargeResultCallbacks mOnRechargeResultCallbacks = new OnRechargeResultCallbacks() {
        @Override
        public void onResult(int code) {
            debug("YCSDKApi.recharge->onCallback->code:" + code);
            // Only code 1 counts as paid. Every other code, including unknown ones, is reported as
            // a failure with a generic message.
            if (code == 1) {
                //支付成功
                notifyPaySuccess();
            } else {
                //支付失败
                notifyPayFailed("支付失败");
            }
        }
    };

    /**
     * 执行CP层登录流程
     */
    private void tokenCheck(final String uid, final String token) {
        // tokenVerify runs on a new background thread, and the float window is shown through
        // runOnUiThread. Every outcome ends in exactly one login success or login failure
        // notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("user_id", uid);
                    params.put("token", token);
                    // The uid and token from the real-name callback are sent as the user_id and
                    // token parameters. A null response is treated as a login failure.
                    final TokenVerifyResponse verifyResponse = tokenVerify(getCurrentActivity(), uid, params);
                    if (verifyResponse != null) {
                        if (verifyResponse.isSuccess()) {
                            //通知上层登录成功
                            UserInfo userInfo = createUsdkUserInfo(verifyResponse);
                            // The verified user is stored as the current user before success is
                            // reported, and the channel float window is shown only after that.
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);
                            //登录成功，显示浮标
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    YCSDKApi.with().showFloatWindow(true);
                                }
                            });
                        } else {
                            //通知上层登录失败
                            notifyLoginFailed(verifyResponse.getRespMsg());
                        }
                    } else {
                        //通知上层登录失败
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    // Exceptions from verification or user creation are caught and become a
                    // generic login failure, so the thread never dies without notifying the game.
                    e.printStackTrace();
                    //通知上层登录失败
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    /**
     * 切换账号后，CP层登录流程
     */
    private void tokenCheckAfterSwitch(final String uid, final String token) {
        // Uses the same verification as tokenCheck, but on success it tells the game through the
        // trumpet-switch listener instead of the login listener. Every failure path instead calls
        // the union logout on the UI thread, sending the player back to login.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("user_id", uid);
                    params.put("token", token);
                    final TokenVerifyResponse verifyResponse = tokenVerify(getCurrentActivity(), uid, params);
                    if (verifyResponse != null) {
                        if (verifyResponse.isSuccess()) {
                            //更新本地缓存的用户信息
                            UserInfo userInfo = createUsdkUserInfo(verifyResponse);
                            // The current user is replaced before the game is notified, so the
                            // listener sees the new account already in place.
                            setCurrentUser(userInfo);
                            //通知cp切换小号
                            debug("切换账号token验证成功->userId:" + userInfo.getUserId());
                            Bundle bundle = new Bundle();
                            // The bundle carries the new user id and token under key_user_id and
                            // key_token for the game's in-game account switch.
                            bundle.putString("key_user_id", userInfo.getUserId());
                            bundle.putString("key_token", userInfo.getToken());
                            debug("通知cp触发游戏内切换小号");
                            getOnTrumpetSwitchListener().onTrumpetSwitch(bundle);
                            //切换成功，重新显示浮标
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    YCSDKApi.with().showFloatWindow(true);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A rejected token does not report a login failure. It forces
                                    // a full union logout, so the game returns to its login flow.
                                    debug("切换账号token验证失败->" + verifyResponse.getRespMsg() + "->调用聚合logout");
                                    //调用logout回归登录
                                    JzUnionSDK.logout(getCurrentActivity());
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                debug("切换账号token验证失败->调用聚合logout");
                                //调用logout回归登录
                                JzUnionSDK.logout(getCurrentActivity());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            debug("切换账号token验证失败->catch->" + e.getMessage() + "->调用聚合logout");
                            //调用logout回归登录
                            JzUnionSDK.logout(getCurrentActivity());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 上报角色信息
     */
    private void reportRoleInfo(RoleInfo roleInfo) {
        // reportRoleInfo does nothing for a null role. Otherwise each empty string field is
        // replaced with an empty string, and an empty role power is replaced with "0".
        if (roleInfo == null) {
            return;
        }
        String serverId = "";
        if (!TextUtils.isEmpty(roleInfo.getServerId())) {
            serverId = roleInfo.getServerId();
        }
        String serverName = "";
        if (!TextUtils.isEmpty(roleInfo.getServerName())) {
            serverName = roleInfo.getServerName();
        }
        String roleId = "";
        if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
            roleId = roleInfo.getRoleId();
        }
        String roleName = "";
        if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
            roleName = roleInfo.getRoleName();
        }
        String roleLevel = "";
        if (!TextUtils.isEmpty(roleInfo.getRoleLevel())) {
            roleLevel = roleInfo.getRoleLevel();
        }
        // Combat power defaults to "0" rather than an empty string, and that value is passed to
        // setCombat.
        String rolePower = "0";
        if (!TextUtils.isEmpty(roleInfo.getRolePower())) {
            rolePower = roleInfo.getRolePower();
        }


        RoleBody roleBody = new RoleBody();
        roleBody.setServerId(serverId);//区服id
        roleBody.setServerName(serverName);//区服名
        roleBody.setRoleId(roleId);//角色id
        roleBody.setRoleName(roleName);//角色名
        roleBody.setRoleLevel(roleLevel);//角色等级
        // VIP level, gold, diamond, profession and reincarnation level are sent as fixed
        // placeholder values, since RoleInfo supplies none of them here.
        roleBody.setRoleVipLevel("0");//角色VIP等级
        roleBody.setRoleGold("0");
        roleBody.setRoleDiamond("0");
        roleBody.setRoleProfession("unknown");
        roleBody.setReincarnationLevel("1转");
        roleBody.setCombat(rolePower);
        //扩展字段传空串
        roleBody.setExtend("");
        //调用渠道SDK上报角色信息接口
        YCSDKApi.with().setUserPlayerCharacters(roleBody, mOnUserPlayerCharactersCallbacks);
    }

    /**
     * The upload result is only logged. Success or failure does not change any state or notify the
     * game.
     */
    private final OnUserPlayerCharactersCallbacks mOnUserPlayerCharactersCallbacks = new OnUserPlayerCharactersCallbacks() {
        @Override
        public void onSuccess() {
            debug("YCSDKApi.setUserPlayerCharacters->onSuccess->角色信息上传成功");
        }

        @Override
        public void onFailure(String msg) {
            debug("YCSDKApi.setUserPlayerCharacters->onFailure->角色信息上传失败->" + msg);
        }
    };

    /**
     * 设置小号切换回调
     */
    private void setTrumpetSwitchCallback() {
        //调用渠道SDK设置切换小号切换回调接口
        YCSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onResult(AuthResult switchResult) {
                // Only codes -2 and 2 are handled. Any other code falls out of the switch
                // silently.
                int code = switchResult.getCode();
                switch (code) {
                    case -2:
                        //小号切换注销失败
                        debug("小号切换注销失败");
                        break;
                    // After a successful switch-logout, the handling depends on whether the game
                    // registered a trumpet-switch listener and on the ignoreSwitch flag. With no
                    // listener, or with ignoreSwitch true, the union logout runs. Only with a
                    // listener and ignoreSwitch false does the new account get a token check.
                    case 2:
                        //小号切换注销成功
                        debug("小号切换注销成功->uid:" + switchResult.getUid());
                        //判断是否监听了小号切换
                        if (getOnTrumpetSwitchListener() != null) {
                            //游戏设置了应用内切换小号监听
                            //判断是否忽略小号切换
                            if (isIgnoreSwitch) {
                                debug("配置了忽略切换账号，调用聚合logout");
                                //调用logout回归登录
                                JzUnionSDK.logout(getCurrentActivity());
                            } else {
                                //游戏没有忽略小号切换，进行token验证
                                debug("游戏设置了应用内切换小号监听，开始token验证");
                                tokenCheckAfterSwitch(switchResult.getUid(), switchResult.getToken());
                            }
                        } else {
                            debug("游戏未设置应用内切换小号监听，调用聚合logout");
                            //调用logout回归登录
                            JzUnionSDK.logout(getCurrentActivity());
                        }
                        break;
                }
            }
        });
    }

    /**
     * 设置防沉迷限制信息
     */
    private void setAntiAddiction() {
        // Every anti-addiction code is only logged. Codes 2 and 3 describe the user going offline,
        // but nothing here logs the user out or notifies the game.
        YCSDKApi.with().setOnAntiAddictionCallbacks(new OnAntiAddictionCallbacks() {
            @Override
            public void onCallback(int code) {
                switch (code) {
                    case 0:
                        //用户满足防沉迷限制，不做处理
                        debug("YCSDKApi->防沉迷回调：用户满足防沉迷限制不做处理");
                        break;

                    case 1:
                        //限制用户游戏收益
                        debug("YCSDKApi->防沉迷回调：限制用户游戏收益");
                        break;

                    case 2:
                        //防沉迷时间到了
                        debug("YCSDKApi->防沉迷回调：超过限定防沉迷时间，用户下线");
                        break;

                    case 3:
                        //疲劳时间，用户下线
                        debug("YCSDKApi->防沉迷回调：疲劳时间，用户下线！");
                        break;
                }
            }
        });
    }

    /**
     * 设置实名认证回调
     */
    private void setCertification() {
        //设置实名认证回调
        YCSDKApi.with().setOnRealNameAuthCallbacks(mOnRealNameAuthCallbacks);
    }

    private final OnRealNameAuthCallbacks mOnRealNameAuthCallbacks = new OnRealNameAuthCallbacks() {

        @Override
        public void onCallback(AuthResult result) {
            // Codes -1, 0 and 2 each end the login with a specific failure message. Only code 1
            // continues to token verification, and any other code is ignored.
            int code = result.getCode();
            switch (code) {
                case -1: {
                    //实名失败，告知用户实名失败，终止登录
                    debug("YCSDKApi->实名认证回调：实名失败");
                    notifyLoginFailed("登录失败（实名失败）");
                }
                break;

                case 0: {
                    //未实名，告知用户必须去实名，终止登录
                    debug("YCSDKApi->实名认证回调：未实名认证");
                    notifyLoginFailed("登录失败（未实名认证）");
                }
                break;

                // Here the channel login flow hands off to the CP layer: the uid and token from
                // the real-name result start the background tokenCheck.
                case 1: {
                    //实名成功，进行token验证
                    String uid = result.getUid();
                    String token = result.getToken();
                    debug("YCSDKApi->实名认证回调：实名成功->userid:" + uid);
                    tokenCheck(uid, token);
                }
                break;

                case 2: {
                    //实名完成，但达到防沉迷限制，游戏禁止登录
                    debug("YCSDKApi->实名认证回调：实名完成，但达到防沉迷限制");
                    notifyLoginFailed("登录失败（实名完成，但达到防沉迷限制）");
                }
                break;
            }
        }
    };


    /**
     * 设置注销回调
     */
    private void setLogout() {
        //设置注销回调
        YCSDKApi.with().setOnLogoutCallback(mOnLogoutCallbacks);
    }

    private final OnLogoutCallbacks mOnLogoutCallbacks = new OnLogoutCallbacks() {
        @Override
        public void onCallback(int code) {
            debug("YCSDKApi.logout->onCallback->code:" + code);
            // Code -1 is only logged, and codes other than -1 and 1 are ignored.
            switch (code) {
                case -1:
                    //注销失败
                    debug("YCSDKApi->注销失败");
                    break;

                case 1:
                    //注销成功，回归CP层注销流程
                    if (isLogin()) {
                        setCurrentUser(null);//清除当前登录用户信息
                    }
                    YCSDKApi.with().showFloatWindow(false);
                    // The game's logout listener is optional. When it is absent, the logout is
                    // only logged and the game gets no callback.
                    if (getOnSdkLogoutListener() != null) {
                        debug("YCSDKApi->注销成功->通知游戏登出");
                        getOnSdkLogoutListener().onLogout(null);
                    } else {
                        debug("YCSDKApi->注销成功->getOnSdkLogoutListener() is null");
                    }
                    break;
            }
        }
    };

    /**
     * SDK初始化状态。
     */
    public enum SDKInitState {
        /**
         * SDK 未初始化。
         */
        UN_INIT,
        /**
         * SDK 初始化中。
         */
        INIT_ING,
        /**
         * SDK 初始化成功。
         */
        INIT_SUCCESS,
        /**
         * SDK 初始化失败。
         */
        INIT_FAIL
    }
}
