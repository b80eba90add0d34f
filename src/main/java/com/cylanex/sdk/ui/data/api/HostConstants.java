/*
 * Holds every server endpoint as a public static string that initUrl fills by reflection, so each
 * endpoint is named only once, by its field. The static block fills them with the default host as
 * soon as the class loads. Any later initUrl call overwrites every field with the new host, so
 * readers see whichever host was set last.
 */
package com.cylanex.sdk.ui.data.api;

import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.open.data.Option;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 服务端接口地址：每个接口为 域名 + "/" + 字段名，由 initUrl 按域名生成。
 * 设置了 JVM 系统属性 cylanex.sdk.host 时，以它代替传入的域名。
 */
public class HostConstants {

    /**
     * Each field name is the endpoint path, so renaming a field changes the URL it points to.
     */
    public static String bindPhone;
    public static String changeMobile;
    public static String changeMobileFirst;
    public static String changeNickName;
    public static String changePassword;
    public static String createAdvancePaymentOrder;
    public static String forgetCode;
    public static String forgetPasswordNew;
    public static String getActivityMessageList;
    public static String getApplyRecord;
    public static String getAvailableCouponList;
    public static String getCommentMessageDetail;
    public static String getCommentMessageList;
    public static String getCylaNexAppUrl;
    public static String getDiscountList;
    public static String getGameNotice;
    public static String getGameRebateActivity;
    public static String getGenerateUsername;
    public static String getGiftList;
    public static String getMessageDetail;
    public static String getMessageList;
    public static String getMoneyDetail;
    public static String getMyCoupon;
    public static String getMyCouponNumber;
    public static String getMyGiftList;
    public static String getMyGiftTotal;
    public static String getOnlineService;
    public static String getPayList;
    public static String getQuestionDetail;
    public static String getQuestionList;
    public static String getQuestionType;
    public static String getRechargeMoney;
    public static String getSpendOrder;
    public static String getSpendOrderDetail;
    public static String getSubList;
    public static String getTradeList;
    public static String getUpdateResult;
    public static String getUserLogintimeSum;
    public static String getWalletUserInfo;
    public static String getWelfareCount;
    public static String getWelfareDetail;
    public static String login;
    public static String loginLayer;
    public static String logout;
    public static String manySendCode;
    public static String modifyRebateOrderReadState;
    public static String operateOrder;
    public static String payOrderNew;
    public static String phoneLogin;
    public static String receiveCoupon;
    public static String receiveGift;
    public static String register;
    public static String setPassword;
    public static String setUserPlayInfo;
    public static String subOpinion;
    public static String submitRebateApply;
    public static String userPlayCrt;
    public static String userPlayDel;
    public static String userPlayLogin;
    public static String userPlayRegister;
    public static String userPlayTransfer;
    public static String userVerified;
    public static String walletRechargeList;

    static {
        // 未初始化前就使用默认域名，保证接口地址可用
        initUrl(new Option().getIpAddress());
    }

    public static void initUrl(String host) {
        // The system property wins over the argument when it is set; otherwise host is used
        // unchanged.
        String base = System.getProperty("cylanex.sdk.host", host);
        for (Field field : HostConstants.class.getDeclaredFields()) {
            // Every static String field is rewritten, so any constant of that type added here
            // would also be turned into a URL. For example, host h gives login = h/login, and a
            // host ending in / gives a double slash.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    field.set(null, base + "/" + field.getName());
                } catch (IllegalAccessException e) {
                    // A field that fails is logged and skipped, keeping its previous value while
                    // the rest are still set.
                    LogHelper.e("初始化接口地址失败", e);
                }
            }
        }
    }
}
