/*
 * Shows a full-screen recharge dialog for a game order passed in as an OrderBody, creates a prepay
 * order on the server, and lets the user combine deductions (coupon, discount, welfare coin,
 * balance, platform activity, platform currency) with one third-party method before paying. The
 * fragment creates a RechargeSubject with itself as observer: clicks and server responses are fed
 * to the subject, and the onRefresh callbacks update the views and record each chosen method in
 * selectedPayMethods. payOrder serializes that map as the payList parameter, so the map must match
 * what the screen shows when Pay is tapped. Paying needs a prepay that returned code 200; a 408
 * from the pay call rebuilds the order, and other failures report a cancel through PayDispatcher.
 */
package com.cylanex.sdk.ui.recharge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.StatusBarHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.WaterMarkHelper;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.pay.WebPayActivity;
import com.cylanex.sdk.ui.recharge.event.OrderPayMethodCollect;
import com.cylanex.sdk.ui.recharge.event.RechargeMethod;
import com.cylanex.sdk.ui.recharge.event.RechargeObserver;
import com.cylanex.sdk.ui.recharge.event.RechargeSubject;
import com.cylanex.sdk.ui.recharge.event.RechargeSubjectImpl;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends BaseDialogFragment implements View.OnClickListener, RechargeObserver {
    /**
     * Key shared by toBundle, which stores the OrderBody, and initData, which reads it back; both
     * sides must use this same key.
     */
    private static final String EXTRA_ORDER_BODY = "order_body";

    private View rechargeContainer;

    /**
     * Created with this fragment as its observer, and holds the pricing state the fragment queries
     * later, such as getOrderFinalPayAmount for third-party entries and getAvailableCouponList for
     * the coupon dialog.
     */
    private final RechargeSubject subject = RechargeSubjectImpl.create(this);// 主题

    /**
     * Keyed by RechargeMethod, so each method has at most one entry and a later put replaces the
     * earlier one. Cleared in onDestroyView and after a pay response with code 200.
     */
    private final ConcurrentHashMap<RechargeMethod, OrderPayMethodCollect>
            selectedPayMethods = new ConcurrentHashMap<>();// 订单提交所使用的支付方式

    private TextView balanceView;// 用户账户余额

    private TextView welfareCoinView;// 用户账户福利币余额

    private TextView orderNumberView;// 订单编号

    private ImageView gameLogoView;// 游戏图标

    private TextView gameNameView;// 游戏名称

    private TextView goodsNameView;// 商品名称

    private TextView goodsAmountSymbolView;// 货币符号位

    private TextView goodsAmountView;// 商品价格

    private TextView couponAmountView;// 所抵价格

    private RelativeLayout couponSelector;// 优惠券栏目

    private LinearLayout discountSelector;// 折扣栏目

    private TextView discountTitle;// 折扣标题

    private TextView discountAmountView;// 所抵价格

    private RelativeLayout welfareSelector;// 福利币栏目

    private ImageView welfareCheck;// 福利币选中标识

    private TextView welfareAmountView;// 所抵价格

    private RelativeLayout balanceSelector;// 余额栏目

    private ImageView balanceCheck;// 余额选中标识

    private TextView balanceAmountView;// 所抵价格

    private LinearLayout activityContainer;// 平台活动容器

    private TextView platformActivityTitle;// 充值活动标题

    private LinearLayout platformActivityDescribe;// 充值活动描述信息

    private LinearLayout platformActivitySelector;// 独家活动栏目

    private ImageView platformActivityCheck;// 独家优惠选中标识

    private LinearLayout thirdPayContainer;// 三方支付容器

    private LinearLayout weChatPayMethod;// 微信支付

    private ImageView weChatPayCheck;// 微信选中标识

    private LinearLayout aliPayMethod;// 支付宝支付

    private ImageView aliPayCheck;// 支付宝选中标识

    private TextView orderPayAmountView;// 订单结算价格

    private TextView nowPayView;// 立即支付

    private LinearLayout platformCurrencySelector;// 平台币栏目

    private TextView platformCurrencyAmount;// 平台币所抵扣的价格

    private LoadingDialogWrapper loadingDialogWrapper;

    /**
     * Stays null when the arguments carry no order; initData then returns before any request is
     * made, so the later methods that read orderBody are never reached from there.
     */
    private OrderBody orderBody;// 订单info

    /**
     * Taken from the prepay response and sent as ordernumber by payOrder; a 408 replaces it by
     * running the prepay again.
     */
    private String orderNumber;// 下单成功的订单编号

    /**
     * Set to true only when the prepay order returns code 200, and back to false while a 408
     * rebuilds it. payOrder refuses to run until then, so no pay request is sent without a valid
     * orderNumber from the server.
     */
    private boolean isCreateOrderCompleted;

    /**
     * Packs the order under EXTRA_ORDER_BODY; initData reads it back from getArguments(), so the
     * bundle must be set as this fragment's arguments before the view is built.
     */
    public static Bundle toBundle(OrderBody orderBody) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ORDER_BODY, orderBody);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        // The layout and every view in initView are looked up by resource name strings, so
        // renaming a resource means changing the matching string here.
        return "yc_fragment_recharge";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.FullScreen.AlertDialog";
    }

    /**
     * Sizes the window first, then binds views by name. Every clickable row routes into onClick on
     * this fragment, except the back button, which only dismisses the dialog.
     */
    @Override
    protected void initView(View view) {
        // 设置Dialog满屏
        setDialogWindowSize();

        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        rechargeContainer = findViewById(view, "recharge_container");

        // Back only dismisses; this handler sends no result through PayDispatcher.
        findViewById(view, "recharge_back").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        balanceView = findViewById(view, "recharge_balance");

        welfareCoinView = findViewById(view, "recharge_welfare_coin");

        orderNumberView = findViewById(view, "recharge_order_number");

        gameLogoView = findViewById(view, "recharge_game_logo");

        gameNameView = findViewById(view, "recharge_game_name");

        goodsNameView = findViewById(view, "recharge_goods");

        goodsAmountSymbolView = findViewById(view, "recharge_goods_amount_symbol");
        goodsAmountView = findViewById(view, "recharge_goods_amount");

        couponAmountView = findViewById(view, "recharge_coupon_amount");

        couponSelector = findViewById(view, "recharge_coupon_selector");
        couponSelector.setOnClickListener(this);

        // The discount row and the platform-currency row get no click listener; their visibility
        // and amounts come only from onRefreshDiscountUseState and onRefreshPlatformUseState.
        discountSelector = findViewById(view, "recharge_discount_selector");
        discountTitle = findViewById(view, "recharge_discount_title");
        discountAmountView = findViewById(view, "recharge_discount_amount");

        welfareSelector = findViewById(view, "recharge_welfare_selector");
        welfareCheck = findViewById(view, "recharge_welfare_check");
        welfareAmountView = findViewById(view, "recharge_welfare_amount");
        welfareSelector.setOnClickListener(this);

        balanceSelector = findViewById(view, "recharge_balance_selector");
        balanceCheck = findViewById(view, "recharge_balance_check");
        balanceAmountView = findViewById(view, "recharge_balance_amount");
        balanceSelector.setOnClickListener(this);

        activityContainer = findViewById(view, "recharge_activity_container");
        platformActivityTitle = findViewById(view, "recharge_activity_title");
        platformActivityDescribe = findViewById(view, "recharge_activity_describe");
        platformActivityDescribe.setOnClickListener(this);
        platformActivitySelector = findViewById(view, "recharge_activity_selector");
        platformActivityCheck = findViewById(view, "recharge_activity_check");
        platformActivitySelector.setOnClickListener(this);

        thirdPayContainer = findViewById(view, "recharge_third_pay_container");
        weChatPayMethod = findViewById(view, "recharge_wechat_pay_method");
        weChatPayCheck = findViewById(view, "recharge_wechat_pay_check");
        weChatPayMethod.setOnClickListener(this);

        aliPayMethod = findViewById(view, "recharge_alipay_pay_method");
        aliPayCheck = findViewById(view, "recharge_ali_pay_check");
        aliPayMethod.setOnClickListener(this);

        orderPayAmountView = findViewById(view, "recharge_pay_amount");
        nowPayView = findViewById(view, "recharge_now_pay");
        nowPayView.setOnClickListener(this);

        platformCurrencySelector = findViewById(view, "platform_currency_selector");
        platformCurrencyAmount = findViewById(view, "platform_currency_amount");
    }

    /**
     * Fills the order texts from orderBody, then starts the prepay request;
     * createAdvancePaymentOrder reads orderBody, which the null check below guarantees.
     */
    @Override
    protected void initData() {
        // 设置Dialog宽高
        setDialogWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置水印背景
        String username = AccountManager.with().getUsername();
        WaterMarkHelper.setWaterMarkBackground(rechargeContainer, username);

        // Falls back to Bundle.EMPTY so missing arguments give a null orderBody and the toast
        // below instead of a NullPointerException.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;

        orderBody = bundle.getParcelable(EXTRA_ORDER_BODY);

        // On a missing order the dialog stays open with no prepay made, so isCreateOrderCompleted
        // stays false and the Pay button only shows a toast.
        if (orderBody == null) {
            ToastHelper.show("订单异常!");
            return;
        }

        orderNumberView.setText(String.format("订单编号:  %s", orderBody.getCpNumber()));

        goodsNameView.setText(orderBody.getProductName());

        gameNameView.setText(orderBody.getGameName());

        goodsAmountSymbolView.setText(BigDecimalHelper.getCurrencySymbol());

        // Truncates to two decimals with RoundingMode.DOWN, so a price of 6.999 shows as 6.99 and
        // is never rounded up.
        goodsAmountView.setText(BigDecimalHelper.formatAmount(orderBody.getProductPrice(), 2, RoundingMode.DOWN));

        // Only start of the first prepay request; later runs come from a 408 answer in payOrder.
        createAdvancePaymentOrder();
    }

    /**
     * One listener serves all rows, so each branch compares view ids and returns, and a click
     * matches at most one branch. The null checks cover clicks arriving before initView has bound
     * the views.
     */
    @Override
    public void onClick(View v) {
        if (couponSelector != null && v.getId() == couponSelector.getId()) {
            showOrderCouponListDialog();
            return;
        }

        // The view's own selected state is the source of truth for the toggle. All three flags are
        // passed on every change, so the subject recomputes from the full set, not only from the
        // row that changed.
        if (welfareSelector != null && v.getId() == welfareSelector.getId()) {
            welfareSelector.setSelected(!welfareSelector.isSelected());
            welfareCheck.setImageResource(getDrawableId(welfareSelector.isSelected() ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
            // If the subject answers with onRefreshWelfareUseState, that callback sets the
            // selected state again from its isChecked argument, which can override this toggle.
            subject.setUseDiscountChanged(this.welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            return;
        }

        if (balanceSelector != null && v.getId() == balanceSelector.getId()) {
            balanceSelector.setSelected(!balanceSelector.isSelected());
            balanceCheck.setImageResource(getDrawableId(balanceSelector.isSelected() ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
            subject.setUseDiscountChanged(this.welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            return;
        }

        if (platformActivityDescribe != null && v.getId() == platformActivityDescribe.getId()) {
            showActivityDescribeDialog();
            return;
        }

        // onRefreshExclusivePlatformActivityUseState makes this row non-clickable when the
        // activity amount is not above zero, and then this branch is not reached.
        if (platformActivitySelector != null && v.getId() == platformActivitySelector.getId()) {
            platformActivitySelector.setSelected(!platformActivitySelector.isSelected());
            platformActivityCheck.setImageResource(getDrawableId(platformActivitySelector.isSelected() ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
            subject.setUseDiscountChanged(this.welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            return;
        }

        if ((weChatPayMethod != null && v.getId() == weChatPayMethod.getId()) ||
                (aliPayMethod != null && v.getId() == aliPayMethod.getId())) {

            // Re-checks which view was clicked: the WeChat row gives WECHAT_PAY and any other
            // match here gives ALI_PAY.
            RechargeMethod rechargeMethod = weChatPayMethod != null && v.getId() == weChatPayMethod.getId() ? RechargeMethod.WECHAT_PAY : RechargeMethod.ALI_PAY;

            setThirdPayMethodSelected(rechargeMethod);
            return;
        }

        // payOrder checks the prepay state and token itself, so no guard is needed here.
        if (nowPayView != null && v.getId() == nowPayView.getId()) {
            payOrder();
        }
    }

    /**
     * Reapplies the full-screen size and black background each time the dialog returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        setDialogWindowSize();
    }

    /**
     * Reapplies the window size after rotation or other configuration changes, so the dialog keeps
     * filling the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogWindowSize();
    }

    /**
     * Clears the pay selections before the view goes away, so a later view of the same fragment
     * starts with an empty map, then sets a transparent window background, reversing the black set
     * in setDialogWindowSize.
     */
    @Override
    public void onDestroyView() {
        selectedPayMethods.clear();

        super.onDestroyView();

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Only the WeChat and Alipay codes are matched, case-insensitively, against
     * RechargeMethod.method; other codes are ignored, and a method missing from the list keeps its
     * current visibility.
     */
    @Override
    public void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payList) {
        for (RechargeOrder.PayList method : payList) {
            if (method.getPayCode().equalsIgnoreCase(RechargeMethod.WECHAT_PAY.method)) {
                weChatPayMethod.setVisibility(method.getPayStatus() ? View.VISIBLE : View.GONE);
            } else if (method.getPayCode().equalsIgnoreCase(RechargeMethod.ALI_PAY.method)) {
                aliPayMethod.setVisibility(method.getPayStatus() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onRefreshWelfareUseState(boolean canVisible, boolean isChecked, double amount) {
        welfareSelector.setVisibility(canVisible ? View.VISIBLE : View.GONE);
        welfareSelector.setSelected(isChecked);
        welfareCheck.setImageResource(getDrawableId(isChecked ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
        // Coin count is the amount times 100, cut to an int: an amount of 3.5 gives 350 coins and
        // the label reads 350 followed by the text and 3.50. Any fraction of a coin is dropped.
        int rate = BigDecimalHelper.multiplyOperation(amount, 100).intValue();// 抵扣所需福利币数量
        welfareAmountView.setText(String.format(rate + "福利币抵扣%s元", BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));

        // An entry exists only while the row is both visible and checked. Its amount is
        // String.valueOf of the raw double, e.g. "3.5", not the two-decimal text shown.
        if (canVisible && isChecked) {
            selectedPayMethods.put(RechargeMethod.WELFARE, OrderPayMethodCollect.create(RechargeMethod.WELFARE.method, String.valueOf(amount)));
        } else {
            selectedPayMethods.remove(RechargeMethod.WELFARE);
        }
    }

    @Override
    public void onRefreshBalanceUseState(boolean canVisible, boolean isChecked, double amount) {
        balanceSelector.setVisibility(canVisible ? View.VISIBLE : View.GONE);
        balanceSelector.setSelected(isChecked);
        balanceCheck.setImageResource(getDrawableId(isChecked ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
        // Shows the deduction truncated to two places after the currency symbol, e.g. 12.345
        // becomes 12.34.
        balanceAmountView.setText(String.format("- %s %s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));

        if (canVisible && isChecked) {
            selectedPayMethods.put(RechargeMethod.BALANCE, OrderPayMethodCollect.create(RechargeMethod.BALANCE.method, String.valueOf(amount)));
        } else {
            selectedPayMethods.remove(RechargeMethod.BALANCE);
        }
    }

    /**
     * Three label cases: count 0 shows that no coupon is available, a positive count with no
     * chosen coupon shows the count highlighted, and a chosen coupon shows its threshold and
     * amount.
     */
    @Override
    public void onRefreshCouponUseState(int count, RechargeOrderCouponList couponList) {
        if (count == 0) {
            couponAmountView.setText("无可用优惠券");
            couponAmountView.setTextColor(Color.parseColor("#8a8a8a"));
        }

        if (count > 0 && couponList == null) {
            couponAmountView.setText(TextHelper.fromHtml(String.format("共<font color='#10B7B7'>%s</font>张可用", count)));
        }

        if (count > 0 && couponList != null) {
            couponAmountView.setTextColor(Color.parseColor("#f0ffffff"));
            couponAmountView.setText(String.format("满%s减%s", couponList.getStartFee(), couponList.getAmount()));
        }

        // The map entry depends only on couponList, not on count: a chosen coupon is stored with
        // its amount and its id, and null removes the entry.
        if (couponList == null) {
            this.selectedPayMethods.remove(RechargeMethod.COUPON);
        } else {
            this.selectedPayMethods.put(RechargeMethod.COUPON,
                    OrderPayMethodCollect.create(RechargeMethod.COUPON.method, couponList.getAmount(), String.valueOf(couponList.getId())));
        }
    }

    @Override
    public void onRefreshDiscountUseState(boolean canVisible, double rate, double amount) {
        discountSelector.setVisibility(canVisible ? View.VISIBLE : View.GONE);
        // The rate is printed with %s, so 8.5 shows as 8.5 and a whole value such as 8.0 shows as
        // 8.0.
        discountTitle.setText(String.format("折扣（%s折）", rate));
        discountAmountView.setText(String.format("-%s%s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));

        // The discount has no checkbox: its entry is present whenever the row is visible and
        // removed when it is hidden.
        if (!canVisible) {
            this.selectedPayMethods.remove(RechargeMethod.DISCOUNT);
        } else {
            this.selectedPayMethods.put(RechargeMethod.DISCOUNT,
                    OrderPayMethodCollect.create(RechargeMethod.DISCOUNT.method, String.valueOf(amount)));
        }
    }

    @Override
    public void onRefreshExclusivePlatformActivityUseState(boolean canVisible, boolean isChecked, double amount) {
        // With an amount not above zero the row cannot be clicked and shows the not-check icon
        // whatever isChecked is, yet the map entry still follows canVisible and isChecked alone.
        // The ACTIVITY entry carries no amount.
        boolean clickable = amount > 0;
        activityContainer.setVisibility(canVisible ? View.VISIBLE : View.GONE);
        platformActivitySelector.setClickable(clickable);
        platformActivitySelector.setSelected(isChecked);
        platformActivityCheck.setImageResource(getDrawableId(clickable ? (isChecked ? "yc_svg_rect_check" : "yc_svg_rect_uncheck") : "yc_svg_rect_not_check"));

        if (canVisible && isChecked) {
            selectedPayMethods.put(RechargeMethod.ACTIVITY, OrderPayMethodCollect.create(RechargeMethod.ACTIVITY.method));
        } else {
            selectedPayMethods.remove(RechargeMethod.ACTIVITY);
        }
    }


    @Override
    public void onRefreshPlatformUseState(double amount) {
        // The row hides when the amount is not above zero, but the PROMOTE_MONEY_PAY entry is put
        // on every call, so an amount of 0 is sent as "0.0".
        platformCurrencySelector.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
        platformCurrencyAmount.setText(String.format("-%s%s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));

        selectedPayMethods.put(RechargeMethod.PROMOTE_MONEY_PAY, OrderPayMethodCollect.create(RechargeMethod.PROMOTE_MONEY_PAY.method, String.valueOf(amount)));
    }

    /**
     * A settlement above zero shows the third-party block and selects Alipay again on every call,
     * replacing an earlier WeChat choice. A settlement of zero removes both third-party entries,
     * so the pay list holds only internal deductions.
     */
    @Override
    public void onRefreshOrderSettlementAmount(double amount) {
        thirdPayContainer.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);

        if (amount > 0) {
            setThirdPayMethodSelected(RechargeMethod.ALI_PAY);
        } else {
            selectedPayMethods.remove(RechargeMethod.ALI_PAY);
            selectedPayMethods.remove(RechargeMethod.WECHAT_PAY);
            LogHelper.e("当前选中的支付方式：" + selectedPayMethods.values());
        }
        orderPayAmountView.setText(String.format("%s %s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));
    }

    /**
     * A null or empty title clears the text rather than showing the word null.
     */
    @Override
    public void onRefreshPlatformActivityTitle(String title) {
        LogHelper.d("充值活动：" + title);
        platformActivityTitle.setText(TextHelper.isNotEmpty(title) ? title : "");
    }

    /**
     * Requests the prepay order for orderBody. With no token it shows the token-expiry dialog and
     * returns without a request, leaving isCreateOrderCompleted unchanged.
     */
    private void createAdvancePaymentOrder() {
        String token = AccountManager.with().getToken();

        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", AccountManager.with().getUid());
        params.put("cpnumber", orderBody.getCpNumber());
        params.put("goods_name", orderBody.getProductName());
        params.put("goods_desc", orderBody.getProductDesc());
        params.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        // The loading dialog is shown only while the fragment is marked visible to the user; each
        // callback below dismisses it, whatever the outcome.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        // prepare turns the raw response into a ResultBody through RechargeOrder.format, and
        // onSuccess receives that parsed result.
        ClientRequest.with().post(HostConstants.createAdvancePaymentOrder, params, new Callback.PrepareCallback<String, ResultBody<RechargeOrder>>() {

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("创建订单失败!");
            }

            @Override
            public void onSuccess(ResultBody<RechargeOrder> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Only code 200 fills the order details and sets the flag. 1001 shows the token
                // dialog, whose action dismisses this fragment; any other code shows the server
                // message and leaves the flag false.
                if (result.getCode() == 200) {
                    setRechargeOrderDetail(result.getData());
                    isCreateOrderCompleted = true;
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });

                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public ResultBody<RechargeOrder> prepare(String rawData) throws Throwable {
                LogHelper.d("预支付订单：" + rawData);
                return RechargeOrder.format(rawData);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("创建订单失败!");
            }
        });
    }

    /**
     * Stores the order number first, then fills the header and hands the pay methods and discount
     * configuration to the subject before setDataChanged passes the product price and the whole
     * order.
     */
    private void setRechargeOrderDetail(RechargeOrder rechargeOrder) {
        this.orderNumber = rechargeOrder.getOrderNumber();

        ImageManagerImpl.with().bind(gameLogoView, rechargeOrder.getGameIcon(), ApplicationWrapper.getImageDefaultOption());

        // The balance from getMoneySum goes through BigDecimalHelper.format and is then cut to two
        // decimals, never rounded up.
        balanceView.setText(BigDecimalHelper.formatAmount(BigDecimalHelper.format(rechargeOrder.getMoneySum()), 2, RoundingMode.DOWN));

        welfareCoinView.setText(rechargeOrder.getWelfare());

        subject.setThirdPayMethod(rechargeOrder.getPayList());

        subject.setDiscountConfiguration(rechargeOrder.getPayListExtend());

        subject.setDataChanged(orderBody.getProductPrice().doubleValue(), rechargeOrder);
    }

    /**
     * Builds a new entry each call with the subject's current final pay amount, and removes the
     * other third-party method so at most one of WeChat or Alipay is in the map. Any method other
     * than WeChat is treated as Alipay.
     */
    private void setThirdPayMethodSelected(RechargeMethod rechargeMethod) {
        OrderPayMethodCollect methodCollect = new OrderPayMethodCollect();
        methodCollect.setAmount(String.valueOf(subject.getOrderFinalPayAmount()));

        if (rechargeMethod.method.equalsIgnoreCase(RechargeMethod.WECHAT_PAY.method)) {
            methodCollect.setCode(RechargeMethod.WECHAT_PAY.method);
            this.selectedPayMethods.remove(RechargeMethod.ALI_PAY);
            this.selectedPayMethods.put(RechargeMethod.WECHAT_PAY, methodCollect);
            weChatPayCheck.setImageResource(getDrawableId("yc_svg_rect_check"));
            aliPayCheck.setImageResource(getDrawableId("yc_svg_rect_uncheck"));

        } else {
            methodCollect.setCode(RechargeMethod.ALI_PAY.method);
            this.selectedPayMethods.remove(RechargeMethod.WECHAT_PAY);
            this.selectedPayMethods.put(RechargeMethod.ALI_PAY, methodCollect);

            weChatPayCheck.setImageResource(getDrawableId("yc_svg_rect_uncheck"));
            aliPayCheck.setImageResource(getDrawableId("yc_svg_rect_check"));
        }

        LogHelper.e("当前选中的支付方式：" + selectedPayMethods.values());
    }

    /**
     * Opens the activity description dialog with no arguments on the child fragment manager.
     */
    private void showActivityDescribeDialog() {
        RechargeActivityDescribeDialog activityDescribeDialog = new RechargeActivityDescribeDialog();
        activityDescribeDialog.showDialog(getChildFragmentManager());
    }

    /**
     * With no coupons it only shows a toast. Otherwise it opens the coupon dialog; choosing a
     * coupon passes it with the three current row flags to the subject, and cancelling passes
     * null, which resets the coupon choice.
     */
    private void showOrderCouponListDialog() {
        List<RechargeOrderCouponList> availableCouponList = this.subject.getAvailableCouponList();
        if (availableCouponList.isEmpty()) {
            ToastHelper.show("没有优惠券可用");
            return;
        }

        String tag = RechargeCouponListDialog.class.getSimpleName();
        RechargeCouponListDialog couponListDialog = new RechargeCouponListDialog();
        Bundle extras = RechargeCouponListDialog.toBundle(availableCouponList);
        couponListDialog.showDialog(getChildFragmentManager(), tag, extras);
        couponListDialog.setOnSelectedCallbacks(new OnConsumer<RechargeOrderCouponList>() {
            @Override
            public void accept(RechargeOrderCouponList couponList) {
                // 同步选择的优惠券状态
                subject.setUseDiscountChanged(couponList, welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            }
        });
        couponListDialog.setOnCancelCallbacks(new Runnable() {
            @Override
            public void run() {
                // 重置选择的优惠券状态
                subject.setUseDiscountChanged(null, welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            }
        });
    }

    /**
     * Observer callback that fetches coupons valid for this order's price, always asking for page
     * 1. Success passes the count and list pair to the subject; errors and cancels pass null, so
     * the subject is still told the request ended. Code 1001 dismisses the fragment through the
     * token dialog.
     */
    @Override
    public void getAvailableCouponList() {
        String token = AccountManager.with().getToken();

        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("page", "1");
        params.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.getAvailableCouponList, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<RechargeOrderCouponList>>>>() {
            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    subject.setAvailableCoupon(result.getData());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> prepare(String rawData) throws Throwable {
                return RechargeOrderCouponList.format(rawData);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                LogHelper.d("获取优惠券列表失败:" + (TextHelper.isNotEmpty(ex.getMessage()) ? ex.getMessage() : ""));
                subject.setAvailableCoupon(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                subject.setAvailableCoupon(null);
            }
        });
    }

    /**
     * Refuses to pay until a prepay has succeeded and a token exists, then sends the order number
     * and the current selections.
     */
    private void payOrder() {
        if (!isCreateOrderCompleted) {
            ToastHelper.show("订单创建失败，请返回刷新后重试!");

            return;
        }

        String token = AccountManager.with().getToken();

        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // order_type is fixed to "spend" and pay_token is sent as an empty string.
        params.put("order_type", "spend");
        params.put("ordernumber", orderNumber);
        params.put("pay_token", "");
        // The map is serialized at tap time, so its entries must already match the selections on
        // screen; a refresh that is still pending is not included.
        params.put("payList", OrderPayMethodCollect.toJson(selectedPayMethods));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.payOrderNew,
                params, new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {

                    // HttpException bodies are read as JSON with code and msg, defaulting to -1
                    // and a network message: 1001 cancels and shows the token dialog, 408 rebuilds
                    // the order, and other codes cancel with a message that depends on whether
                    // WeChat was selected. A body that is not JSON, or any other exception, falls
                    // through to the generic cancel below.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            try {
                                LogHelper.e("充值失败：" + httpException.getResult());
                                JSONObject object = new JSONObject(httpException.getResult());
                                int code = object.optInt("code", -1);
                                String msg = object.optString("msg", "网络异常!");
                                if (code == 1001) {
                                    PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                                    TokenExceedAlertDialog.show(getActivity());
                                    return;
                                }

                                if (code == 408) {
                                    // 重建订单
                                    ToastHelper.show(msg);
                                    // Reset before the new prepay starts so Pay taps made while it
                                    // runs are refused.
                                    isCreateOrderCompleted = false;
                                    createAdvancePaymentOrder();
                                    return;
                                }

                                if (code != 200 && selectedPayMethods.containsKey(RechargeMethod.WECHAT_PAY)) {
                                    // 关闭充值页面，返回游戏按继续
                                    PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                                    ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                                    return;
                                }
                                // 关闭充值页面，返回游戏按继续
                                PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                                ToastHelper.show(msg);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // 关闭充值页面，返回游戏按继续
                        PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // 关闭充值页面，返回游戏按继续
                        PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                        ToastHelper.show("网络异常");
                    }

                    // Code 200 clears the selections; empty pay data means no third-party step is
                    // needed and reports PAYMENT_SUCCESS, otherwise WebPayActivity opens with the
                    // returned pay URLs. Both 200 paths dismiss the dialog, and when
                    // WebPayActivity starts no result is sent from here.
                    @Override
                    public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        if (result.getCode() == 200) {
                            selectedPayMethods.clear();

                            if (result.getData() == null || result.getData().isEmpty()) {
                                // 表示本次充值不需要三方支付参与，直接返回余额为0关闭充值页面
                                PayDispatcher.with().notifyResult(PayDispatcher.PAYMENT_SUCCESS);
                            } else {
                                try {
                                    Intent intent = new Intent(getActivity(), WebPayActivity.class);
                                    intent.putExtras(WebPayActivity.toBundle(result.getData(), WebPayActivity.GAME_RECHARGE));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    LogHelper.d("未找到支付页面，请按照SDK对接文档认真添加AndroidManifest中所需要的配置!");

                                    // 关闭充值页面，返回游戏按继续
                                    PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                                    ToastHelper.show("支付失败!");
                                }
                            }
                            dismiss();
                            return;
                        }
                        if (result.getCode() == 1001) {
                            // 关闭充值页面，返回游戏按继续
                            PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                            TokenExceedAlertDialog.show(getActivity());
                            return;
                        }

                        // Same 408 handling as in onError: clears the flag and requests a new
                        // prepay order instead of reporting a result.
                        if (result.getCode() == 408) {
                            // 销毁当前订单，创建新订单
                            ToastHelper.show(result.getMsg());
                            isCreateOrderCompleted = false;
                            createAdvancePaymentOrder();
                            return;
                        }

                        // Code 200 has already returned above, so this test only depends on
                        // whether WeChat is among the selected methods.
                        if (result.getCode() != 200 && selectedPayMethods.containsKey(RechargeMethod.WECHAT_PAY)) {
                            // 关闭充值页面，返回游戏按继续
                            PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                            ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                            return;
                        }

                        // 关闭充值页面，返回游戏按继续
                        PayDispatcher.with().notifyResult(Activity.RESULT_CANCELED);
                        ToastHelper.show(result.getMsg());
                    }

                    @Override
                    public ResultBody<List<OrderPayUrl>> prepare(String rawData) throws Throwable {
                        return OrderPayUrl.format(rawData);
                    }
                });
    }


    /**
     * Does nothing until the dialog and its window exist; then makes the status bar translucent
     * black, stretches the window to full size and paints the root view black.
     */
    private void setDialogWindowSize() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                StatusBarHelper.translucent(window, Color.BLACK);
                window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (getView() != null) {
                    getView().setBackgroundColor(Color.BLACK);
                }
            }
        }
    }
}
