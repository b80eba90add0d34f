/*
 * Computes settlement for one recharge order. The setters feed in the third-party methods,
 * discount configuration, order, available coupons and the user's deduction switches. The getters
 * read back the final payable amount, the usable coupons and which deductions are shown.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 充值结算：根据订单配置与用户的选择计算抵扣与应付金额，结果交给 RechargeObserver。
 * 先 setThirdPayMethod、setDiscountConfiguration，再 setDataChanged。
 */
public interface RechargeSubject {

    List<RechargeOrderCouponList> getAvailableCouponList();

    double getOrderFinalPayAmount();

    boolean isActivityVisible();

    boolean isBalanceVisible();

    boolean isCouponVisible();

    boolean isDiscountVisible();

    boolean isWelfareVisible();

    /**
     * @param data 可用优惠券总数与列表，可为空
     */
    void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> data);

    void setDataChanged(double rechargeAmount, RechargeOrder data);

    void setDiscountConfiguration(List<RechargeOrder.PayList> discountConfig);

    void setThirdPayMethod(List<RechargeOrder.PayList> payList);

    /**
     * Three overloads report changed selections: with a specific coupon, with no coupon argument,
     * or with only a flag for whether a coupon is used.
     */
    void setUseDiscountChanged(RechargeOrderCouponList useCoupon, boolean useWelfare, boolean usePlatform, boolean useDiscount);

    void setUseDiscountChanged(boolean useWelfare, boolean usePlatform, boolean useDiscount);

    void setUseDiscountChanged(boolean useCoupon, boolean useWelfare, boolean usePlatform, boolean useDiscount);
}
