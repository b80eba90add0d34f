/*
 * Settlement-page side of the recharge calculation. Each onRefresh method receives one piece of
 * the result from RechargeSubject: whether a deduction is shown, whether it is selected and how
 * much it takes off. onRefreshOrderSettlementAmount receives the amount left to pay.
 * getAvailableCouponList runs the other way, asking for the coupons usable on this order.
 */
package com.cylanex.sdk.ui.recharge.event;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 充值结算页：接收 RechargeSubject 算出的各项抵扣与应付金额
 */
public interface RechargeObserver {

    /**
     * 第三方支付方式（微信、支付宝）的配置
     */
    void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payList);

    /**
     * canVisible decides whether the welfare option is shown at all, isChecked whether it is
     * selected, and amount the sum it deducts.
     */
    void onRefreshWelfareUseState(boolean canVisible, boolean isChecked, double amount);

    void onRefreshBalanceUseState(boolean canVisible, boolean isChecked, double amount);

    /**
     * @param count    可用优惠券数量
     * @param selected 已选优惠券，可为空
     */
    void onRefreshCouponUseState(int count, RechargeOrderCouponList selected);

    void onRefreshDiscountUseState(boolean canVisible, double rate, double amount);

    void onRefreshExclusivePlatformActivityUseState(boolean canVisible, boolean isChecked, double amount);

    /**
     * 转游平台币抵扣
     */
    void onRefreshPlatformUseState(double amount);

    /**
     * 最终应付金额
     */
    void onRefreshOrderSettlementAmount(double amount);

    void onRefreshPlatformActivityTitle(String title);

    /**
     * 请求本订单可用的优惠券
     */
    void getAvailableCouponList();
}
