/*
 * Tapping a grid amount marks that one RechargeQuick as selected; either pay button calls
 * createOrder with its method, which checks the selection and token, posts the order and, on code
 * 200, passes the new order number to payOrder. payOrder posts a payment for the whole amount,
 * then either reports success straight to PayDispatcher or opens WebPayActivity, and runs the back
 * callback. Code 1001 from either request opens the token-expired dialog. Each request shows the
 * loading dialog only while the fragment is visible and dismisses it in every result callback.
 */
package com.cylanex.sdk.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.account.adapter.RechargeQuickAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.PayConfigUtils;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeQuick;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.pay.WebPayActivity;
import com.cylanex.sdk.ui.recharge.event.OrderPayMethodCollect;
import com.cylanex.sdk.ui.recharge.event.RechargeMethod;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台币充值：从快充金额中选一项，用支付宝或微信支付。先创建订单再支付，支付页以 PLATFORM_COIN_RECHARGE
 * 打开，结果经 PayDispatcher.notifyRechargeResult 回到钱包页刷新余额与明细。快充金额取自
 * PayConfigUtils 的缓存（个人中心打开时加载）。
 */
public class WalletRechargeFragment extends BaseFragment {

    /**
     * Selection lives in each item's is_select flag rather than in a separate index; getSelected
     * scans for it.
     */
    private final RechargeQuickAdapter adapter = new RechargeQuickAdapter();
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Supplied by the host; run from the toolbar arrow and after the server accepts a payment
     * request.
     */
    private Runnable onBackCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_wallet_recharge";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(view, "wallet_recharge_toolbar");
        toolBar.setTitle("平台币充值");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the toolbar arrow does nothing.
                if (onBackCallback != null) onBackCallback.run();
            }
        });

        GridView gridView = findViewById(view, "xt_grid_quick");
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 只选中所点的一项
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getItem(i).setIs_select(i == position ? 1 : 0);
                }
                // Redraw so the highlight moves to the tapped item.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(view, "xt_tv_alipay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(RechargeMethod.ALI_PAY);
            }
        });
        findViewById(view, "xt_tv_wxpay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder(RechargeMethod.WECHAT_PAY);
            }
        });
    }

    @Override
    protected void initData() {
        // The list is the shared PayConfigUtils cache, so flags set on an earlier visit are
        // cleared here and no amount starts out selected.
        for (RechargeQuick quick : PayConfigUtils.payConfigBeanList) {
            quick.setIs_select(0);
        }
        adapter.setData(PayConfigUtils.payConfigBeanList);
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    /**
     * First item whose flag is 1, or null when nothing is selected or the list is empty.
     */
    private RechargeQuick getSelected() {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getIs_select() == 1) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /** 创建充值订单*/
    private void createOrder(final RechargeMethod method) {
        final RechargeQuick quick = getSelected();
        // No request is sent until an amount is chosen.
        if (quick == null) {
            ToastHelper.show("请选择充值金额");
            return;
        }
        String token = AccountManager.with().getToken();
        // An empty token goes straight to the token-expired dialog without any request.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", AccountManager.with().getUid());
        params.put("cpnumber", String.valueOf(System.currentTimeMillis()));
        params.put("goods_name", "平台币");
        // With recharge 100 and give 10 this reads 充值100平台币，送10.
        params.put("goods_desc", String.format("充值%s平台币，送%s", quick.getRecharge(), quick.getGive()));
        params.put("orderamount", String.valueOf(quick.getRecharge()));
        // getUserVisibleHint gates the dialog so a hidden fragment shows none.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.createAdvancePaymentOrder, params, new Callback.PrepareCallback<String, ResultBody<RechargeOrder>>() {
            @Override
            public ResultBody<RechargeOrder> prepare(String rawData) throws Throwable {
                // Parsing happens in prepare, before onSuccess receives the ResultBody.
                return RechargeOrder.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<RechargeOrder> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    // The item captured at click time supplies the amount, so grid taps made while
                    // the request runs do not change this order.
                    payOrder(result.getData().getOrderNumber(), method, quick.getRecharge());
                } else if (result.getCode() == 1001) {
                    // 1001 is handled the same way as an empty token.
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("创建订单失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("创建订单失败!");
            }
        });
    }

    /** 用所选方式支付全部金额，打开支付页后回到钱包页*/
    private void payOrder(String orderNumber, RechargeMethod method, int amount) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("order_type", "recharge");
        params.put("ordernumber", orderNumber);
        // pay_token is sent empty from this screen.
        params.put("pay_token", "");
        // payList maps the one chosen method to the full amount as a decimal string, so 100
        // becomes "100.0" through String.valueOf of a double.
        params.put("payList", OrderPayMethodCollect.toJson(Collections.singletonMap(method,
                OrderPayMethodCollect.create(method.method, String.valueOf((double) amount)))));
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.payOrderNew, params, new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {
            @Override
            public ResultBody<List<OrderPayUrl>> prepare(String rawData) throws Throwable {
                return OrderPayUrl.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    // An empty or missing URL list is reported to PayDispatcher as a successful
                    // payment without opening any page.
                    if (result.getData() == null || result.getData().isEmpty()) {
                        PayDispatcher.with().notifyRechargeResult(PayDispatcher.PAYMENT_SUCCESS);
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), WebPayActivity.class);
                            // The bundle carries the pay URLs together with the
                            // PLATFORM_COIN_RECHARGE type.
                            intent.putExtras(WebPayActivity.toBundle(result.getData(), WebPayActivity.PLATFORM_COIN_RECHARGE));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastHelper.show("支付失败!");
                        }
                    }
                    // Runs after both branches above, once the server has answered 200.
                    if (onBackCallback != null) onBackCallback.run();
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("网络异常");
            }
        });
    }
}
