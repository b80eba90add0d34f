/*
 * Fetches the wallet recharge options and caches them in a static list shared by the whole
 * process. GetInfo posts the stored token, prepare turns the response into a ResultBody through
 * RechargeQuick.format, and onSuccess replaces the cached entries.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取支付配置
 */
public class PayConfigUtils {

    /**
     * Stays empty until the first successful request and keeps the same list object afterwards, so
     * code holding this reference sees later updates.
     */
    public static List<RechargeQuick> payConfigBeanList = new ArrayList<>();

    public static void GetInfo() {
        // Without a valid auth token no request is sent and the list keeps its current contents.
        if (AccountManager.with().isAuthToken()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AccountManager.with().getToken());
            ClientRequest.with().post(HostConstants.walletRechargeList, params, new Callback.PrepareCallback<String, ResultBody<List<RechargeQuick>>>() {
                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {

                }

                @Override
                public void onSuccess(ResultBody<List<RechargeQuick>> result) {
                    payConfigBeanList.clear();
                    payConfigBeanList.addAll(result.getData());
                }

                @Override
                public ResultBody<List<RechargeQuick>> prepare(String s) throws Throwable {
                    return RechargeQuick.format(s);
                }
            });
        }
    }
}
