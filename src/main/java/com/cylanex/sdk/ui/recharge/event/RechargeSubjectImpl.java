/*
 * Works out the amount to pay for a recharge order by applying, in a fixed order, a coupon,
 * transferred platform currency, a percentage discount, welfare coins and account balance, then an
 * optional exclusive-activity divisor, and pushes each result to a RechargeObserver. A caller
 * first feeds the pay-method switches (setDiscountConfiguration, directly or via
 * setThirdPayMethod), then order data through setDataChanged, which either asks the observer for
 * coupons or settles at once. Coupon results return through setAvailableCoupon, and later user
 * toggles go through setUseDiscountChanged. All amounts are doubles routed through
 * BigDecimalHelper, with each step floored to two decimals and the final payable rounded up.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one order's settlement state between calls; the fields below are overwritten in place by
 * each setter, so results depend on the call order described above.
 */
public class RechargeSubjectImpl implements RechargeSubject {

    /**
     * Account balance usable as platform currency, floored to six decimals in setDataChanged; it
     * caps the balance deduction in every settlement.
     */
    private double balanceAmount;
    /**
     * Raw welfare coin count from the order data; local variables of the same name in the
     * settlement methods shadow it, and only getAvailableWelfareAmount reads this field.
     */
    private double welfareAmount;
    /**
     * Divisor that turns welfare coins into money in getAvailableWelfareAmount.
     */
    private double welfareScale;
    /**
     * Discount rating on a ten-point scale, where 8 means pay 80 percent; 0 means no discount, see
     * calculateDiscountScale.
     */
    private double discountScale;
    private double discountAmount;
    private double orderAmount;
    /**
     * Face value of selectedCoupon, or 0.00 when none is selected; it is recomputed before each
     * full settlement.
     */
    private double couponDiscountAmount;
    /**
     * Transferred platform currency applied to the order (calculatePlatformCurrencyAmount); this
     * field, not the shadowing local, is what onRefreshPlatformUseState receives.
     */
    private double platformCurrencyAmount;
    /**
     * Last computed payable amount, rounded up to two decimals; exposed through
     * getOrderFinalPayAmount.
     */
    private double orderFinalPayAmount;
    private double platformCurrencyBalanceAmount;
    /**
     * Divisor applied to the remaining price when the exclusive activity is used; never zero or
     * negative, see formatPlatformExclusiveScale.
     */
    private double platformExclusiveScale;

    private int availableCouponCount;
    private RechargeOrderCouponList selectedCoupon;

    private final RechargeObserver observer;
    /**
     * Pay code to enabled flag; ConcurrentHashMap rejects null keys and values, so every PayList
     * stored here needs a non-null code and status.
     */
    private final ConcurrentHashMap<String, Boolean> payMethodConfig = new ConcurrentHashMap<>();
    /**
     * Same list instance for the object's lifetime: setAvailableCoupon clears and refills it, and
     * getAvailableCouponList hands out this live instance.
     */
    private final List<RechargeOrderCouponList>      availableCouponList = new ArrayList<>();

    public RechargeSubjectImpl(RechargeObserver observer) {
        this.observer = observer;
    }

    public static RechargeSubject create(RechargeObserver observer) {
        return new RechargeSubjectImpl(observer);
    }

    @Override
    public List<RechargeOrderCouponList> getAvailableCouponList() {
        return availableCouponList;
    }

    @Override
    public double getOrderFinalPayAmount() {
        return orderFinalPayAmount;
    }

    /**
     * A method counts as visible only when its code was configured and its status is exactly
     * Boolean.TRUE; an absent key or a false status both give false.
     */
    @Override
    public boolean isActivityVisible() {
        return payMethodConfig.containsKey(RechargeMethod.ACTIVITY.method) && Boolean.TRUE.equals(payMethodConfig.get
                (RechargeMethod.ACTIVITY.method));
    }

    @Override
    public boolean isBalanceVisible() {
        return payMethodConfig.containsKey(RechargeMethod.BALANCE.method) && Boolean.TRUE.equals(payMethodConfig.get
                (RechargeMethod.BALANCE.method));
    }

    @Override
    public boolean isCouponVisible() {
        return payMethodConfig.containsKey(RechargeMethod.COUPON.method) && Boolean.TRUE.equals(payMethodConfig.get
                (RechargeMethod.COUPON.method));
    }

    @Override
    public boolean isDiscountVisible() {
        return payMethodConfig.containsKey(RechargeMethod.DISCOUNT.method) && Boolean.TRUE.equals(payMethodConfig.get
                (RechargeMethod.DISCOUNT.method));
    }

    @Override
    public boolean isWelfareVisible() {
        return payMethodConfig.containsKey(RechargeMethod.WELFARE.method) && Boolean.TRUE.equals(payMethodConfig.get
                (RechargeMethod.WELFARE.method));
    }

    /**
     * Receives the coupon count and list, picks the pre-selected coupon, and runs a full
     * settlement that deducts welfare and balance whenever they are visible and available.
     */
    @Override
    public void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> data) {
        // A null pair resets to zero coupons and an empty list rather than keeping the previous
        // ones.
        availableCouponCount = data != null ? data.first : 0;
        availableCouponList.clear();
        availableCouponList.addAll(data != null ? data.second : Collections.<RechargeOrderCouponList>emptyList());

        // The default is the first coupon already flagged selected, so a list with no flagged
        // entry leaves no coupon applied.
        selectedCoupon = getDefaultSelectedCoupon(availableCouponList);
        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, selectedCoupon);
        }

        LogHelper.d("===========================获取优惠券列表===========================");
        // The coupon is taken first because both the platform currency and the discount are
        // computed on the price after the coupon.
        couponDiscountAmount = selectedCoupon != null
                ? BigDecimalHelper.format(selectedCoupon.getAmount()).doubleValue()
                : 0.00;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        // The platform currency must be set before calculateDiscountAmount, which subtracts this
        // field from its base price.
        platformCurrencyAmount = calculatePlatformCurrencyAmount();
        LogHelper.d("转移平台币减免金额：" + platformCurrencyAmount);
        // Example with order 100, coupon 10, no platform currency and scale 8: the base is 90, 90
        // x 8 x 0.1 = 72, so the discount is 18.00.
        discountAmount = calculateDiscountAmount();
        LogHelper.d("折扣减免金额：" + discountAmount);
        double totalDiscountAmount = BigDecimalHelper.add(BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue
                (), platformCurrencyAmount).doubleValue();
        LogHelper.d("使用优惠券，转移平台币，折扣可减免金额：" + totalDiscountAmount);
        // Continuing the example, 100 - (10 + 18 + 0) leaves 72 before welfare and balance.
        double orderPrice = BigDecimalHelper.subtract(orderAmount, totalDiscountAmount).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣）后的订单减免金额：" + orderPrice);
        // Welfare only covers a positive remainder and is capped by it; with 50 coins at scale 10
        // and 72 left, this gives 5.
        double welfareAmount = isWelfareVisible() && orderPrice > 0
                ? Math.min(getAvailableWelfareAmount(), orderPrice)
                : 0.00;
        // Floored so the coin deduction never exceeds what the account holds after rounding.
        welfareAmount = BigDecimalHelper.format(welfareAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单可使用的福利币数量：" + welfareAmount);
        orderPrice = BigDecimalHelper.format(BigDecimalHelper.subtract(orderPrice, welfareAmount).doubleValue(), 2, RoundingMode
                .DOWN).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币）减免后的订单金额：" + orderPrice);
        // The balance covers what is left after welfare, capped by the balance itself; a zero or
        // negative remainder uses no balance.
        double platformCurrencyAmount = isBalanceVisible() && orderPrice > 0 && balanceAmount > 0 ? Math.min(orderPrice, balanceAmount)
                : 0.00;
        platformCurrencyAmount = BigDecimalHelper.format(platformCurrencyAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单可使用的平台币数量：" + platformCurrencyAmount);
        // The payable amount is recomputed from the original order amount minus every deduction
        // rather than from the running orderPrice.
        double orderFinalPrice = BigDecimalHelper.subtract(orderAmount,
                BigDecimalHelper.add(BigDecimalHelper.add(totalDiscountAmount, welfareAmount).doubleValue(), platformCurrencyAmount)
                        .doubleValue()
        ).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + orderFinalPrice);
        // Rounded up, so a remainder such as 66.991 becomes 66.10 is avoided: it becomes 67.00
        // only if above 66.99, keeping the charge from falling short.
        orderFinalPayAmount = BigDecimalHelper.format(orderFinalPrice, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);
        if (observer != null) {
            // Passes the field (transferred platform currency), while the balance state below gets
            // the local balance deduction.
            observer.onRefreshPlatformUseState(this.platformCurrencyAmount);
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            observer.onRefreshWelfareUseState(isWelfareVisible() && welfareAmount > 0, welfareAmount > 0, welfareAmount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && platformCurrencyAmount > 0, platformCurrencyAmount > 0,
                                              platformCurrencyAmount
            );
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, orderFinalPayAmount);
            observer.onRefreshOrderSettlementAmount(orderFinalPayAmount);
        }
    }

    /**
     * Stores the order amount and the account values, then settles. When no pay-method
     * configuration has been loaded yet it only stores values and notifies nothing.
     */
    @Override
    public void setDataChanged(double rechargeAmount, RechargeOrder data) {
        orderAmount = rechargeAmount;
        // Each money value is parsed and floored to six decimals, so later two-decimal flooring
        // sees a stable base.
        platformCurrencyBalanceAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getPromoteMonery()), 6, RoundingMode
                .DOWN).doubleValue();
        // Depends on isDiscountVisible, so the discount switch must be configured before this call
        // or the scale becomes 0.
        discountScale = calculateDiscountScale(data.getAppDiscount().getValue());
        // Uses couponDiscountAmount and platformCurrencyAmount left from any earlier settlement,
        // since they are not reset here.
        discountAmount = calculateDiscountAmount();
        balanceAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getMoney()), 6, RoundingMode.DOWN).doubleValue();
        welfareAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getWelfare()), 6, RoundingMode.DOWN).doubleValue();
        welfareScale = BigDecimalHelper.format(BigDecimalHelper.format(data.getWelfareExchange()), 6, RoundingMode.DOWN).doubleValue();
        platformExclusiveScale = formatPlatformExclusiveScale(data.getMoneyPayEventValue());
        // An empty configuration means visibility cannot be judged yet, so settlement waits for a
        // later call.
        if (payMethodConfig.size() > 0) {
            //从接口拉取配置中获取是否可使用
            LogHelper.d("=========================设置初始优惠结算==========================");
            //如果可使用获取优惠券列表，如果无可使用优惠券，获取初始默认优惠结算
            if (isCouponVisible() && observer != null) {
                // When coupons are enabled the settlement is deferred: the observer is expected to
                // fetch coupons and return them through setAvailableCoupon, which settles.
                observer.getAvailableCouponList();
            } else {
                //临时总优惠，用于扣除后计算订单金额
                double totalDiscountAmount = BigDecimalHelper.add(BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue
                        (), platformCurrencyAmount).doubleValue();
                LogHelper.d("使用优惠券，转移平台币，折扣可减免金额：" + totalDiscountAmount);
                double orderPrice = BigDecimalHelper.subtract(rechargeAmount, totalDiscountAmount).doubleValue();
                LogHelper.d("使用（优惠券，转移平台币，折扣）后的订单减免金额：" + orderPrice);
                double welfareAmount = isWelfareVisible() && orderPrice > 0
                        ? Math.min(getAvailableWelfareAmount(), orderPrice)
                        : 0.00;
                welfareAmount = BigDecimalHelper.format(welfareAmount, 2, RoundingMode.DOWN).doubleValue();
                LogHelper.d("当前订单可使用的福利币数量：" + welfareAmount);
                orderPrice = BigDecimalHelper.format(BigDecimalHelper.subtract(orderPrice, welfareAmount).doubleValue(), 2,
                                                     RoundingMode.DOWN
                ).doubleValue();
                LogHelper.d("使用（优惠券，转移平台币，折扣，福利币）减免后的订单金额：" + orderPrice);
                double platformCurrencyAmount = isBalanceVisible() && orderPrice > 0 && balanceAmount > 0
                        ? Math.min(orderPrice, balanceAmount)
                        : 0.00;
                platformCurrencyAmount = BigDecimalHelper.format(platformCurrencyAmount, 2, RoundingMode.DOWN).doubleValue();
                LogHelper.d("当前订单可使用的平台币数量：" + platformCurrencyAmount);
                double orderFinalPrice = BigDecimalHelper.subtract(rechargeAmount,
                                                                   BigDecimalHelper.add(BigDecimalHelper.add(totalDiscountAmount,
                                                                                                             welfareAmount
                                                                   ).doubleValue(), platformCurrencyAmount
                                                                   ).doubleValue()
                ).doubleValue();
                LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + orderFinalPrice);
                orderFinalPayAmount = BigDecimalHelper.format(orderFinalPrice, 2, RoundingMode.UP).doubleValue();
                LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);
                if (observer != null) {
                    observer.onRefreshPlatformUseState(this.platformCurrencyAmount);
                    observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
                    observer.onRefreshWelfareUseState(isWelfareVisible() && welfareAmount > 0, welfareAmount > 0, welfareAmount);
                    observer.onRefreshBalanceUseState(
                            isBalanceVisible() && platformCurrencyAmount > 0,
                            platformCurrencyAmount > 0,
                            platformCurrencyAmount
                    );
                    observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, orderFinalPayAmount);
                    observer.onRefreshOrderSettlementAmount(orderFinalPayAmount);
                }
            }
        }
    }

    /**
     * Records each pay code's enabled flag; entries for codes already present are replaced, so
     * later configuration wins.
     */
    @Override
    public void setDiscountConfiguration(List<RechargeOrder.PayList> discountConfig) {
        for (RechargeOrder.PayList payList : discountConfig) {
            payMethodConfig.put(payList.getPayCode(), payList.getPayStatus());
            // The activity title is matched ignoring case, while isActivityVisible looks its key
            // up with the exact code.
            if (payList.getPayCode()
                       .equalsIgnoreCase(RechargeMethod.ACTIVITY.method)) {
                if (observer != null) {
                    observer.onRefreshPlatformActivityTitle(payList.getPayCodeName());
                }
            }
        }
    }

    /**
     * Uses the supplied list when it has entries; otherwise fetches the configuration from the
     * server with the current account token.
     */
    @Override
    public void setThirdPayMethod(List<RechargeOrder.PayList> payList) {
        if (payList == null || payList.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put("token", AccountManager.with().getToken());
            ClientRequest.with().post(
                    HostConstants.getPayList,
                    params,
                    new Callback.PrepareCallback<String, ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>>>
                            () {
                        @Override
                        public ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> prepare(String result)
                                throws Throwable {
                            return RechargeOrder.formatPayConfig(result);
                        }

                        @Override
                        public void onSuccess(ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> result) {
                            // Only code 200 is acted on; any other code, an error or a
                            // cancellation changes nothing and notifies no one.
                            if (result.getCode() == 200) {
                                List<RechargeOrder.PayList> payMethod = result.getData().first;
                                if (payMethod != null && observer != null) {
                                    observer.onRefreshPayMethodConfiguration(payMethod);
                                }
                                // The second list seeds the discount switches only if none were
                                // set yet, so a configuration supplied earlier is kept.
                                if (payMethodConfig.isEmpty()) {
                                    List<RechargeOrder.PayList> prefer = result.getData().second;
                                    setDiscountConfiguration(prefer);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                    }
            );
        } else {
            if (observer != null) {
                observer.onRefreshPayMethodConfiguration(payList);
            }
        }
    }

    /**
     * Selects a coupon, or clears the selection with null, marks matching list entries by coupon
     * id, then resettles with the given toggles.
     */
    @Override
    public void setUseDiscountChanged(RechargeOrderCouponList useCoupon, boolean useWelfare, boolean usePlatform, boolean useDiscount) {
        selectedCoupon = useCoupon;
        boolean canUseCoupon = useCoupon != null;
        // Every entry is rewritten, so at most the entries sharing the chosen id stay selected and
        // a null coupon clears them all.
        for (int i = 0; i < availableCouponList.size(); i++) {
            availableCouponList.get(i)
                               .setSelected(
                                       canUseCoupon && availableCouponList.get(i)
                                                                          .getCouponId() == useCoupon.getCouponId());
        }
        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, selectedCoupon);
        }
        // Passes true for the coupon flag; the coupon's effect comes from selectedCoupon, which
        // was set above.
        setUseDiscountChanged(true, useWelfare, usePlatform, useDiscount);
    }

    /**
     * Resettles without changing the coupon choice; selectedCoupon still applies if one was chosen
     * before.
     */
    @Override
    public void setUseDiscountChanged(boolean useWelfare, boolean usePlatform, boolean useDiscount) {
        setUseDiscountChanged(false, useWelfare, usePlatform, useDiscount);
    }

    /**
     * Full settlement driven by the user's toggles: welfare and balance are always computed for
     * display, but deducted only when their flags are set.
     */
    @Override
    public void setUseDiscountChanged(boolean useCoupon, boolean useWelfare, boolean usePlatform, boolean useDiscount) {
        LogHelper.d("============================使用/取消折扣=============================");
        LogHelper.d("使用福利币：" + useWelfare);
        LogHelper.d("使用平台币：" + usePlatform);
        LogHelper.d("使用平台专享：" + useDiscount);
        couponDiscountAmount = selectedCoupon != null
                ? BigDecimalHelper.format(selectedCoupon.getAmount()).doubleValue()
                : 0.00;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        platformCurrencyAmount = calculatePlatformCurrencyAmount();
        LogHelper.d("转移平台币减免金额：" + platformCurrencyAmount);
        discountAmount = calculateDiscountAmount();
        LogHelper.d("折扣减免金额：" + discountAmount);
        double totalDiscountAmount = BigDecimalHelper.add(BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue
                (), platformCurrencyAmount).doubleValue();
        LogHelper.d("使用优惠券，转移平台币，折扣可减免金额：" + totalDiscountAmount);
        // Unlike the other two settlement paths, the price after coupon, platform currency and
        // discount is floored to two decimals here.
        double orderPrice = BigDecimalHelper.format(BigDecimalHelper.subtract(orderAmount, totalDiscountAmount).doubleValue(), 2,
                                                    RoundingMode.DOWN
        ).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣）后的订单减免金额：" + orderPrice);
        double welfareAmount = isWelfareVisible() && orderPrice > 0 ? Math.min(getAvailableWelfareAmount(), orderPrice) : 0.00;
        welfareAmount = BigDecimalHelper.format(welfareAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单可使用的福利币数量：" + welfareAmount);
        // The offered welfare stays in welfareAmount for display; only this value is deducted, so
        // turning welfare off shows the amount but charges it to the payable.
        double userDiscountWelfareAmount = BigDecimalHelper.format(useWelfare ? welfareAmount : 0.00, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单已使用的福利币数量：" + userDiscountWelfareAmount);
        orderPrice = BigDecimalHelper.format(BigDecimalHelper.subtract(orderPrice, userDiscountWelfareAmount).doubleValue(), 2,
                                             RoundingMode.DOWN
        ).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币）减免后的订单金额：" + orderPrice);
        double platformCurrencyAmount = isBalanceVisible() && orderPrice > 0 && balanceAmount > 0 ? Math.min(orderPrice, balanceAmount)
                : 0.00;
        platformCurrencyAmount = BigDecimalHelper.format(platformCurrencyAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("需要支付的平台币：" + platformCurrencyAmount);
        // The balance offer is computed after welfare, so using welfare lowers the balance that
        // can be offered.
        double userDiscountPlatformAmount = BigDecimalHelper.format(usePlatform ? platformCurrencyAmount : 0.00, 2, RoundingMode.DOWN).doubleValue();
        // Rebuilt from the original order amount minus all deductions actually used, then floored
        // to two decimals.
        orderPrice = BigDecimalHelper.format(BigDecimalHelper.subtract(orderAmount,
                                                                       BigDecimalHelper.add(BigDecimalHelper.add(totalDiscountAmount,
                                                                                                                 userDiscountWelfareAmount
                                                                       ).doubleValue(), userDiscountPlatformAmount
                                                                       ).doubleValue()
        ).doubleValue(), 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币）减免后的订单金额：" + orderPrice);
        // The activity only applies to a positive remainder; with 40 left and a scale of 2,
        // BigDecimalHelper.divide yields the figure then rounded up below.
        double orderFinalPrice = orderPrice > 0 && useDiscount ? BigDecimalHelper.divide(orderPrice, platformExclusiveScale) : orderPrice;
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + orderFinalPrice);
        orderFinalPayAmount = BigDecimalHelper.format(orderFinalPrice, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);
        if (observer != null) {
            observer.onRefreshPlatformUseState(this.platformCurrencyAmount);
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            observer.onRefreshWelfareUseState(isWelfareVisible() && welfareAmount > 0, useWelfare, welfareAmount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && platformCurrencyAmount > 0, usePlatform, platformCurrencyAmount);
            // Reports the activity as used only when requested and the price is still positive,
            // and passes the unrounded price.
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), useDiscount && orderFinalPrice > 0, orderFinalPrice);
            observer.onRefreshOrderSettlementAmount(orderFinalPayAmount);
        }
    }

    /**
     * Returns the money saved by the rating: base minus base x scale x 0.1, floored to two
     * decimals, where the base is the order after coupon and platform currency.
     */
    private double calculateDiscountAmount() {
        if (orderAmount <= 0 || discountScale <= 0) {
            return 0.00;
        } else {
            // The platform currency is subtracted with plain double arithmetic, not through
            // BigDecimalHelper.
            double usePrice = BigDecimalHelper.subtract(orderAmount, couponDiscountAmount).doubleValue() - platformCurrencyAmount;
            return BigDecimalHelper.format(BigDecimalHelper.subtract(
                    usePrice,
                    BigDecimalHelper
                            .multiply(BigDecimalHelper.multiply(usePrice, discountScale).doubleValue(), 0.1).doubleValue()
            ).doubleValue(), 2, RoundingMode.DOWN).doubleValue();
        }
    }

    /**
     * Caps the transferable platform currency at the price left after the coupon; with 30
     * available and 90 left it gives 30, with 120 available it gives 90.
     */
    private double calculatePlatformCurrencyAmount() {
        if (orderAmount <= 0 || platformCurrencyBalanceAmount <= 0) {
            return 0.00;
        } else {
            double usePriceValue = BigDecimalHelper.subtract(orderAmount, couponDiscountAmount).doubleValue();
            if (usePriceValue <= 0) {
                return 0.00;
            }
            // When the remaining price is not above the available amount, only the remaining price
            // is used.
            boolean priceEnough = usePriceValue > platformCurrencyBalanceAmount;
            return BigDecimalHelper.format(priceEnough ? platformCurrencyBalanceAmount : usePriceValue, 2, RoundingMode.DOWN)
                    .doubleValue();
        }
    }

    private double calculateDiscountScale(String appDiscount) {
        double discountScaleValue = BigDecimalHelper.format(appDiscount).doubleValue();
        // A rating of exactly 10 means full price, and a hidden discount method also yields 0,
        // which calculateDiscountAmount treats as no discount.
        return !isDiscountVisible() || discountScaleValue == 10.00 ? 0.00 : discountScaleValue;
    }

    private double formatPlatformExclusiveScale(String value) {
        // An empty value is read as "1", and any non-positive result falls back to 1.00, so the
        // divisor in setUseDiscountChanged is never zero.
        double scale = BigDecimalHelper.format(!TextHelper.isNotEmpty(value) ? "1" : value).doubleValue();
        return scale > 0 ? BigDecimalHelper.format(scale, 6, RoundingMode.DOWN).doubleValue() : 1.00;
    }

    /**
     * Money value of the held welfare coins, obtained by dividing the coin count by welfareScale.
     */
    private double getAvailableWelfareAmount() {
        return BigDecimalHelper.divide(welfareAmount, welfareScale);
    }

    //获取默认选中的优惠券
    private RechargeOrderCouponList getDefaultSelectedCoupon(List<RechargeOrderCouponList> couponList) {
        // Returns the first entry flagged selected, or null when none is.
        for (RechargeOrderCouponList orderCouponList : couponList) {
            if (orderCouponList.isSelected()) {
                return orderCouponList;
            }
        }
        return null;
    }
}
