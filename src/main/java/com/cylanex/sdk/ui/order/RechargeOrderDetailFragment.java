/*
 * Shows the details of one order, named by an order number passed in the arguments, and lets the
 * user cancel it. initView binds the toolbar and views. initData reads the order number, checks
 * for a stored token and posts a detail request; its success callback fills the status block, the
 * amounts and a list of payment rows. The cancel button opens a confirm dialog that leads to
 * cancelOrder, which posts an operate request for the same order number. Back navigation and a
 * confirmed cancel are handed to the host through the two Runnable setters; while these are unset,
 * the matching action does nothing.
 */
package com.cylanex.sdk.ui.order;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrderDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrderDetailFragment extends BaseFragment {
    private static final String EXTRA_ORDER_NUMBER = "order_number";

    /**
     * Builds the arguments bundle that initData reads back under the same private key; callers
     * attach the result as this fragment's arguments.
     */
    public static Bundle toBundle(String orderNumber) {
        Bundle result = new Bundle();
        result.putString(EXTRA_ORDER_NUMBER, orderNumber);
        return result;
    }

    /**
     * Created in initView. Both requests null-check it before showing it and dismiss it in each of
     * their three callback branches.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Read from the arguments in initData and reused by cancelOrder, so a cancel acts on the order
     * that was requested. It is null when the bundle lacked the key.
     */
    private String orderNumber;
    /**
     * Run by the toolbar navigation click; while it is null, the click does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Run only after the server confirms a cancel (code 200 and status 1 in the data). The
     * fragment does not reload or redraw the order itself.
     */
    private Runnable onOrderChangedCallback;
    /**
     * Set from the detail response in onSuccess and read only there.
     */
    private RechargeOrderDetail order;
    private LinearLayout llOperating, pay_type;
    private TextView tvCancel, tvMakeUp, order_info_states, order_name, order_amount, order_number, order_time;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_recharge_order_detail";
    }

    @Override
    protected void initView(View containerView) {
        // Created before any request is sent. If initData ran before this line, its null check
        // would simply skip showing the dialog.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(containerView, "recharge_order_toolbar");
        toolBar.setTitle("订单详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        llOperating = findViewById(containerView, "xt_ll_order_info_operating");
        tvCancel = findViewById(containerView, "xt_tv_order_info_cancel");
        tvMakeUp = findViewById(containerView, "xt_tv_order_info_make_up");
        order_info_states = findViewById(containerView, "xt_tv_order_info_states");
        order_name = findViewById(containerView, "xt_tv_order_name");
        order_amount = findViewById(containerView, "xt_tv_order_amount");
        order_number = findViewById(containerView, "xt_tv_order_number");
        order_time = findViewById(containerView, "xt_tv_order_time");
        // Container that receives one inflated row per payment log with status 1.
        pay_type = findViewById(containerView, "xt_ll_pay_type");
        // Cancel goes through a confirm dialog first; cancelOrder runs only when it is confirmed.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelAlertDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so getString returns null instead of
        // failing on a null Bundle.
        Bundle args = getArguments();
        if (args == null) {
            args = Bundle.EMPTY;
        }
        orderNumber = args.getString(EXTRA_ORDER_NUMBER);
        String token = AccountManager.with().getToken();
        // Without a stored token no request is sent; the token-expired dialog is shown instead,
        // and the views keep their layout defaults.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("ordernumber", orderNumber);
            // The loading dialog is shown only while the fragment's user-visible hint is true.
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            ClientRequest.with().post(HostConstants.getSpendOrderDetail, params, new Callback.PrepareCallback<String, ResultBody<RechargeOrderDetail>>() {
                @Override
                public ResultBody<RechargeOrderDetail> prepare(String rawData) throws Throwable {
                    return RechargeOrderDetail.format(rawData);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("加载详情失败!");
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("加载详情失败!");
                }

                @Override
                public void onSuccess(ResultBody<RechargeOrderDetail> result) {
                    // Dismissed before the isAdded check, so the dialog also closes when the
                    // fragment was detached while the request was in flight; only the view updates
                    // are skipped in that case.
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }
                    // Only code 200 fills the views. Any other code shows the server's message and
                    // leaves the current content as it is.
                    if (result.getCode() == 200) {
                        order = result.getData();
                        // Status chooses the icon, the label, whether the operating row is visible
                        // and the amount color. Statuses 0 and 2 show the row and share one color;
                        // 1 and 4 hide it and share another. For example, status 2 gives the fail
                        // icon with the row visible. Any other value matches no case and leaves
                        // these views unchanged.
                        switch (order.getStatus()) {
                            case 0:
                                Drawable icon = getResources().getDrawable(getDrawableId("yc_icon_order_wait"));
                                // Bounds must be set by hand because setCompoundDrawables, unlike
                                // the WithIntrinsicBounds variant, draws nothing for a drawable
                                // with empty bounds. Here the drawable's minimum size is used.
                                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                order_info_states.setCompoundDrawables(icon, null, null, null);
                                order_info_states.setText("待支付");
                                // The continue-pay label uses payamount, while the amount line
                                // below uses orderamount. For example, a payamount of 6.00 puts
                                // ￥6.00 in front of the label text.
                                tvMakeUp.setText(String.format("￥%s 继续支付", order.getPayamount()));
                                llOperating.setVisibility(View.VISIBLE);
                                order_amount.setTextColor(Color.parseColor("#fff67940"));
                                break;
                            case 1:
                                icon = getResources().getDrawable(getDrawableId("yc_icon_order_success"));
                                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                order_info_states.setCompoundDrawables(icon, null, null, null);
                                order_info_states.setText("交易成功");
                                tvMakeUp.setText(String.format("￥%s 继续支付", order.getPayamount()));
                                llOperating.setVisibility(View.GONE);
                                order_amount.setTextColor(Color.parseColor("#aeaeae"));
                                break;
                            case 4:
                                icon = getResources().getDrawable(getDrawableId("yc_icon_order_cancel"));
                                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                order_info_states.setCompoundDrawables(icon, null, null, null);
                                order_info_states.setText("交易关闭");
                                tvMakeUp.setText(String.format("￥%s 继续支付", order.getPayamount()));
                                llOperating.setVisibility(View.GONE);
                                order_amount.setTextColor(Color.parseColor("#aeaeae"));
                                break;
                            case 2:
                                icon = getResources().getDrawable(getDrawableId("yc_icon_order_fail"));
                                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                order_info_states.setCompoundDrawables(icon, null, null, null);
                                order_info_states.setText("交易失败");
                                tvMakeUp.setText(String.format("￥%s 继续支付", order.getPayamount()));
                                llOperating.setVisibility(View.VISIBLE);
                                order_amount.setTextColor(Color.parseColor("#fff67940"));
                                break;
                        }
                        // These four fields are set for every status, including values that
                        // matched no case above.
                        order_name.setText(String.format("购买游戏内%s商品", order.getOrderGoodsName()));
                        // The amount is shown with a leading minus; for example, an orderamount of
                        // 30.00 is displayed as -30.00.
                        order_amount.setText(String.format("-%s", order.getOrderamount()));
                        order_number.setText(order.getOrdernumber());
                        order_time.setText(order.getCreatetime());
                        // Only logs with status 1 get a row. Rows are appended, so children
                        // already in pay_type are kept. For example, logs with statuses 1, 0, 1
                        // add two rows in list order.
                        if (order.getOrder_pay_logs() != null && order.getOrder_pay_logs().size() > 0) {
                            for (int i = 0; i < order.getOrder_pay_logs().size(); i++) {
                                RechargeOrderDetail.OrderPayLogs payLogs = order.getOrder_pay_logs().get(i);
                                if (payLogs.getStatus() == 1) {
                                    // Inflating with a null parent drops the layout attributes of
                                    // the row's root; addView then gives it default LinearLayout
                                    // params.
                                    View pay = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "yc_widget_order_info_pay_type"), null);
                                    TextView order_info_pay_type = ResHelper.findViewById(pay, "xt_order_info_pay_type");
                                    TextView order_info_pay_amount = ResHelper.findViewById(pay, "xt_order_info_pay_amount");
                                    order_info_pay_type.setText(String.format("%s：", payLogs.getPaycodename()));
                                    order_info_pay_amount.setText(String.format("￥%s", payLogs.getAmount()));
                                    pay_type.addView(pay);
                                }
                            }
                        }
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Keeps only the latest callback; passing null turns the back click into a no-op.
     */
    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    /**
     * Keeps only the latest callback; it is read when a cancel succeeds, not when it is set.
     */
    public void setOnOrderChangedCallback(Runnable callback) {
        this.onOrderChangedCallback = callback;
    }

    /**
     * Posts a cancel request for the stored order number with order_type spend. Like initData, it
     * shows the token-expired dialog and sends nothing when no token is stored.
     */
    private void cancelOrder() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("order_type", "spend");
            params.put("ordernumber", orderNumber);
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
            // This response carries its data as a JSON string, which onSuccess parses itself
            // rather than through prepare.
            ClientRequest.with().post(HostConstants.operateOrder, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public ResultBody<String> prepare(String rawData) throws Throwable {
                    return ResultBody.format(rawData);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("订单取消失败!");
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    ToastHelper.show("订单取消失败!");
                }

                @Override
                public void onSuccess(ResultBody<String> result) {
                    // The dismiss comes first so the dialog closes on every result branch,
                    // including a parse failure.
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // Success needs both code 200 and a status of 1 inside the data. Because
                    // optInt returns 0 for a missing status, a missing field counts as a failure
                    // and shows the server message.
                    if (result.getCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            if (jsonObject.optInt("status") == 1) {
                                ToastHelper.show("订单取消成功!");
                                if (onOrderChangedCallback != null) {
                                    onOrderChangedCallback.run();
                                }
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        } catch (JSONException error) {
                            ToastHelper.show("订单取消失败!");
                        }
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * The confirm dialog is shown through the child fragment manager, so it belongs to this
     * fragment. Only its confirm button calls cancelOrder.
     */
    private void showCancelAlertDialog() {
        new MsgAlertDialog.Builder()
                .setTitle("取消订单")
                .setMessage("是否取消订单")
                .setOnConfirmListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                })
                .show(getChildFragmentManager());
    }
}
