/*
 * Lists the payment and deduction methods an order can combine, each holding the code string that
 * identifies it to the server.
 */
package com.cylanex.sdk.ui.recharge.event;

/**
 * 订单可组合的支付与抵扣方式；method 为服务器的 pay_code
 */
public enum RechargeMethod {
    /**
     * 微信支付
     */
    WECHAT_PAY("wxpay"),
    /**
     * 支付宝支付
     */
    ALI_PAY("alipay"),
    /**
     * 福利币抵扣
     */
    WELFARE("welfare"),
    /**
     * 平台币余额抵扣
     */
    BALANCE("balance"),
    /**
     * 优惠券
     */
    COUPON("coupon"),
    /**
     * 折扣
     */
    DISCOUNT("discount"),
    /**
     * 平台专属活动
     */
    ACTIVITY("activity"),
    /**
     * 转游平台币
     */
    PROMOTE_MONEY_PAY("promote_money");

    /**
     * A fixed string per constant, for example ALI_PAY carries "alipay"; compare server codes
     * against this field, not the constant name.
     */
    public final String method;

    RechargeMethod(String method) {
        this.method = method;
    }
}
