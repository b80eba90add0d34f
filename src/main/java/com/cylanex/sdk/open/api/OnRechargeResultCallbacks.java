package com.cylanex.sdk.open.api;

/**
 * 充值结果回调
 */
public interface OnRechargeResultCallbacks {

    /**
     * @param code 1 支付成功；0 未支付
     */
    void onResult(int code);
}
