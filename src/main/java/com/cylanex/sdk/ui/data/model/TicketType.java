/*
 * Maps each coupon state to the integer sent as the request's type value.
 */
package com.cylanex.sdk.ui.data.model;

/**
 * 优惠券状态，mode 为请求参数 type 的值
 */
public enum TicketType {
    UNUSED(0), USED(1), EXPIRED(2);

    public final int mode;

    TicketType(int mode) {
        this.mode = mode;
    }
}
