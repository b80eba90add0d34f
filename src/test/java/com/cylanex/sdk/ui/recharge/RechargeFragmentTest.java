/*
 * Drives the game's pay call into the settlement screen (RechargeFragment), where coupons, the
 * discount, welfare coins, the balance and an activity reduce the price. Each test then checks the
 * payList sent with payOrderNew and the onRechargeResult the game receives. It is 0 when the web
 * pay page reports an unpaid order or is abandoned, and 1 when the order was paid or fully covered
 * by deductions. Other cases cover a logged-out pay call, which only toasts, and a stale prepay
 * order that the backend rejects with 408 and the screen rebuilds. settle and payList are shared
 * by all three tests.
 */
package com.cylanex.sdk.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.pay.WebPayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.backend.BackendStub;
import stubs.game.GameSession;

/** Job 20: the game pays for an order through the settlement screen and, for what is left, the web pay page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    /**
     * Builds an order with a fixed product; only the cp number and the price vary, and the cp
     * number tells the backend's orders apart.
     */
    private static OrderBody order(String cpNumber, String price) {
        OrderBody order = new OrderBody();
        order.setCpNumber(cpNumber);
        order.setProductName("60钻石");
        order.setProductDesc("60钻石");
        order.setProductPrice(price);
        return order;
    }

    /** Opens the settlement screen for the order and waits for its prepay order and deductions. */
    private static Fragment settle(GameSession session, OrderBody order) {
        int created = session.backend.requests("createAdvancePaymentOrder").size();
        session.game.pay(order);
        Fragment screen = session.shown("RechargeFragment");
        session.idleUntil(() -> session.backend.requests("createAdvancePaymentOrder").size() > created
                && !session.text(screen, "recharge_pay_amount").isEmpty());
        return screen;
    }

    /**
     * Parses the JSON array sent as payList in the last payOrderNew request and keys its entries
     * by pay_code. A method that was not used is simply absent, which has() detects.
     */
    private static JSONObject payList(GameSession session) throws Exception {
        JSONArray list = new JSONArray(session.backend.lastRequest("payOrderNew").get("payList"));
        JSONObject byCode = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            byCode.put(list.getJSONObject(i).getString("pay_code"), list.getJSONObject(i));
        }
        return byCode;
    }

    @Test
    public void deductionsAreSentWithTheOrderAndAnUnpaidWebPaymentGivesZero_loggedOutGivesPleaseLogIn() throws Exception {
        JSONObject seed = new JSONObject(BackendStub.defaultSeed());
        // The seed adds a 9 discount, an activity value of 2, enabled discount and activity pay
        // methods, a 1.50 amount on the second discount entry, and two owned coupons, 32 and 33.
        JSONObject pay = seed.getJSONObject("pay").put("discount", "9").put("moneypay_event_value", "2");
        pay.getJSONArray("payListExtend").put(new JSONObject("{pay_code:discount,pay_code_name:折扣,pay_status:true}"))
                .put(new JSONObject("{pay_code:activity,pay_code_name:平台专享,pay_status:true}"));
        seed.getJSONArray("discounts").getJSONObject(1).put("amount", "1.50");
        seed.getJSONArray("my_coupons").put(new JSONObject("{id:32,user_id:1,coupon_id:3,status:0}"))
                .put(new JSONObject("{id:33,user_id:1,coupon_id:4,status:0}"));
        try (GameSession session = GameSession.start(new BackendStub(seed.toString()))) {
            // While logged out, pay only shows a toast and opens no screen.
            session.game.pay(order("CP0", "60"));
            assertEquals("请先登录", GameSession.toast());
            session.loginWithAccount("test001", "123456");
            // Baseline event count, so that exactly one new event can be checked at the end.
            int events = session.game.events.size();

            Fragment screen = settle(session, order("CP1", "60"));
            // 满6减1.5 (the first coupon) is chosen for the player; 9折, 3.00 of welfare coins and the balance cover the rest.
            assertEquals("满6.00减1.50", session.text(screen, "recharge_coupon_amount"));
            assertEquals("300福利币抵扣3.00元", session.text(screen, "recharge_welfare_amount"));
            assertTrue(session.text(screen, "recharge_pay_amount").endsWith("0.00"));

            session.click(screen, "recharge_coupon_selector");
            Fragment coupons = session.shown("RechargeCouponListDialog");
            ListView list = session.view(coupons, "xt_lv_list");
            assertEquals("1.5", GameSession.text(session.row(coupons, "xt_lv_list", 0), "xt_tv_jian"));
            // Picks the second coupon, 满50减5, in place of the first.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertEquals("满50.00减5.00", session.text(screen, "recharge_coupon_amount"));
            session.click(screen, "recharge_balance_selector");
            // With the balance switched off, the price 60 minus the 5.00 coupon is 55. The 9折
            // discount takes 5.5 off, leaving 49.5, and 3.00 of welfare coins leave 46.50.
            assertTrue(session.text(screen, "recharge_pay_amount").endsWith("46.50"));
            assertEquals("平台专享", session.text(screen, "recharge_activity_title"));
            session.click(screen, "recharge_activity_describe");
            session.click(session.shown("RechargeActivityDescribeDialog"), "recharge_describe_confirm");
            session.click(screen, "recharge_activity_selector");
            // Turning the activity on takes 46.50 down to 23.25, half of it.
            assertTrue(session.text(screen, "recharge_pay_amount").endsWith("23.25"));
            session.click(screen, "recharge_wechat_pay_method");
            session.click(screen, "recharge_now_pay");
            session.idleUntil(() -> session.find("RechargeFragment") == null);

            Map<String, String> sent = session.backend.lastRequest("createAdvancePaymentOrder");
            assertEquals("CP1", sent.get("cpnumber"));
            assertEquals("60", sent.get("orderamount"));
            JSONObject plan = payList(session);
            assertEquals("5.00", plan.getJSONObject("coupon").getString("pay_amount"));
            assertEquals("32", plan.getJSONObject("coupon").getString("pay_extend_id"));
            assertEquals("5.5", plan.getJSONObject("discount").getString("pay_amount"));
            assertEquals("3.0", plan.getJSONObject("welfare").getString("pay_amount"));
            // The balance was switched off, so it has no entry. The activity has one, WeChat pay
            // carries the 23.25 that remains, and Alipay was never chosen.
            assertFalse(plan.has("balance"));
            assertTrue(plan.has("activity"));
            assertEquals("23.25", plan.getJSONObject("wxpay").getString("pay_amount"));
            assertFalse(plan.has("alipay"));

            // The page reports while the order is still unpaid, so the game gets result 0 as one
            // single new event.
            session.payPageReports(session.payPage(), true);
            assertEquals("onRechargeResult: 0", session.lastEvent());
            assertEquals(events + 1, session.game.events.size());
        }
    }

    @Test
    public void anOrderCoveredByDeductionsSucceedsWithoutAPage_aStaleOrderIsRebuiltFirst() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            Fragment screen = settle(session, order("CP2", "6"));
            session.click(screen, "recharge_coupon_selector");
            assertEquals("没有优惠券可用", GameSession.toast());

            // Paid meanwhile: the stand-in answers 408 and the screen makes a new prepay order in place,
            // settled afresh (the balance the player had left out is used again).
            session.click(screen, "recharge_balance_selector");
            assertTrue(session.text(screen, "recharge_pay_amount").endsWith("3.00"));
            String stale = session.backend.lastOrder().getString("ordernumber");
            // Marking the prepay order paid makes the next pay attempt on it stale.
            assertTrue(session.backend.markPaid(stale));
            session.click(screen, "recharge_now_pay");
            session.idleUntil(() -> session.text(screen, "recharge_pay_amount").endsWith("0.00"));
            // Two prepay orders now exist: the one made by settle and the one rebuilt after the
            // rejection.
            assertEquals(2, session.backend.requests("createAdvancePaymentOrder").size());
            assertEquals("订单已失效，请重新下单", GameSession.toast());

            session.click(screen, "recharge_now_pay");
            session.idleUntil(() -> "onRechargeResult: 1".equals(session.lastEvent()));
            JSONObject plan = payList(session);
            // Welfare coins and the balance cover 3.0 each, so no external method appears and the
            // result 1 arrives without any page.
            assertEquals("3.0", plan.getJSONObject("welfare").getString("pay_amount"));
            assertEquals("3.0", plan.getJSONObject("balance").getString("pay_amount"));
            assertFalse(plan.has("alipay"));
            // The payment went to the rebuilt order, not the stale one, and the backend stored
            // that order with status 1.
            assertFalse(stale.equals(session.backend.lastRequest("payOrderNew").get("ordernumber")));
            assertEquals(1, session.backend.lastOrder().getInt("status"));
            assertNull(shadowOf(session.game).getNextStartedActivity());
        }
    }

    @Test
    public void aPageOfAPaidOrderGivesOne_andBackOnTheNextUnpaidPageAsksAndGivesZero() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            session.click(settle(session, order("CP3", "30")), "recharge_balance_selector");
            session.click(session.find("RechargeFragment"), "recharge_now_pay");
            WebPayActivity page = session.payPage();
            // The order is marked paid before the page reports, so the report ends in result 1.
            assertTrue(session.backend.markPaid(session.backend.lastOrder().getString("ordernumber")));
            session.payPageReports(page, true);
            assertEquals("onRechargeResult: 1", session.lastEvent());

            session.click(settle(session, order("CP4", "30")), "recharge_balance_selector");
            session.click(session.find("RechargeFragment"), "recharge_now_pay");
            page = session.payPage();
            // Back is sent straight to the page's onKeyDown; declining the question that follows
            // keeps the page open.
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            session.click(session.shown(page, "MsgAlertDialog"), "xt_tv_cancel");
            assertFalse(page.isFinishing());
            // the toolbar's back arrow asks the same
            ((ViewGroup) page.findViewById(ResHelper.getId(page, "web_pay_toolbar"))).getChildAt(0).performClick();
            Fragment ask = session.shown(page, "MsgAlertDialog");
            assertEquals("确认放弃支付？", session.text(ask, "xt_tv_content"));
            session.click(ask, "xt_tv_confirm");
            // Lets the queued work run before the final event and the page's finishing state are
            // checked.
            session.settle();
            assertEquals("onRechargeResult: 0", session.lastEvent());
            assertTrue(page.isFinishing());
        }
    }
}
