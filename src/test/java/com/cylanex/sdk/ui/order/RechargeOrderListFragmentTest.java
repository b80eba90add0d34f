/*
 * First creates an unpaid order by opening the settlement screen for it and backing out once it
 * has settled. The menu's order list then shows that order and a completed one. Clicking the order
 * number copies it to the clipboard, and a load-more requests page 2. In the detail screen,
 * cancelling asks first: declining sends no operateOrder, while confirming sends it, closes the
 * order and reloads page 1 in place of the rows.
 */
package com.cylanex.sdk.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.data.OrderBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.game.GameSession;

/** Job 21: the order history from the menu, copying an order number, and cancelling an unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class RechargeOrderListFragmentTest {

    /**
     * Builds a fresh row through the adapter's getView with no view to reuse, so it reads the
     * adapter's current data rather than a row on screen.
     */
    private static String rowText(ListView list, int position, String idName) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) ResHelper.findViewById(row, idName)).getText().toString();
    }

    @Test
    public void theUnpaidOrderIsListedCopiedAndCancelledAfterTheQuestion() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            // The player opens the settlement screen for an order and leaves it unpaid.
            OrderBody order = new OrderBody();
            order.setCpNumber("CP7");
            order.setProductName("300钻石");
            order.setProductPrice("30");
            session.game.pay(order);
            Fragment screen = session.shown("RechargeFragment");
            // It looks at the settled screen (the prepay order and its coupons answered) before going back.
            session.idleUntil(() -> session.backend.lastOrder().optString("cpnumber").equals("CP7")
                    && !session.text(screen, "recharge_pay_amount").isEmpty());
            session.click(screen, "recharge_back");
            // The order number is taken from the backend's record of that order.
            String number = session.backend.lastOrder().getString("ordernumber");

            Fragment orders = session.menuPage("menu_item_order", "RechargeOrderListFragment");
            ListView list = session.view(orders, "recharge_order_list");
            // Two rows are expected: the new unpaid order first, then an already completed one.
            session.idleUntil(() -> list.getAdapter().getCount() == 2);
            assertEquals("U11", session.backend.lastRequest("getSpendOrder").get("user_play"));
            assertEquals("订单号：" + number, rowText(list, 0, "xt_tv_spend_order_id"));
            assertEquals("待支付", rowText(list, 0, "xt_tv_spend_order_status"));
            // The price 30 is shown as an outflow with two decimals, -30.00.
            assertEquals("-30.00", rowText(list, 0, "xt_tv_spend_order_amount"));
            assertEquals("支付完成", rowText(list, 1, "xt_tv_spend_order_status"));

            View row = list.getAdapter().getView(0, null, list);
            // Clicking the order number text copies it to the clipboard and shows a toast.
            ResHelper.findViewById(row, "xt_tv_spend_order_id").performClick();
            assertEquals("订单号复制成功!", GameSession.toast());
            ClipboardManager clipboard = (ClipboardManager) session.game.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // The player pulls up for more (there are none) before opening the order.
            ((RechargeOrderListFragment) orders).onLoadMore(session.view(orders, "recharge_order_refresh_layout"));
            GameSession.drain();
            assertEquals("2", session.backend.lastRequest("getSpendOrder").get("page"));
            list.performItemClick(row, 0, 0);
            Fragment detail = session.shown("RechargeOrderDetailFragment");
            session.idleUntil(() -> session.text(detail, "xt_tv_order_number").equals(number));
            assertEquals("待支付", session.text(detail, "xt_tv_order_info_states"));
            session.click(detail, "xt_tv_order_info_cancel");
            Fragment ask = session.shown("MsgAlertDialog");
            assertEquals("是否取消订单", session.text(ask, "xt_tv_content"));
            // Declining the question and settling sends no operateOrder request at all.
            session.click(ask, "xt_tv_cancel");
            session.settle();
            assertEquals(0, session.backend.requests("operateOrder").size());

            session.click(detail, "xt_tv_order_info_cancel");
            session.click(session.shown("MsgAlertDialog"), "xt_tv_confirm");
            session.idleUntil(() -> "订单取消成功!".equals(GameSession.toast()));
            // Confirming cancels the order as a spend order, and the backend's stored status for
            // it becomes 4.
            assertEquals("spend", session.backend.lastRequest("operateOrder").get("order_type"));
            assertEquals(4, session.backend.lastOrder().getInt("status"));
            // The cancelled order reloads the first page in place of the rows.
            session.idleUntil(() -> session.backend.requests("getSpendOrder").size() == 3 && "已关闭".equals(rowText(list, 0, "xt_tv_spend_order_status")));
            assertEquals("1", session.backend.lastRequest("getSpendOrder").get("page"));
            assertEquals(2, list.getAdapter().getCount());
            assertTrue(session.view(orders, "recharge_order_container").isShown());
        }
    }
}
