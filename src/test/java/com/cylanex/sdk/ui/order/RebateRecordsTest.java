/*
 * Logs in, opens the menu's rebate records and checks the single row's order number, state and
 * unread dot. Clicking the row shows its remarks in a MsgAlertDialog without a cancel button.
 * Confirming sends modifyRebateOrderReadState with the record's id and hides the dot. Reopening
 * the list fetches getApplyRecord again and the row still shows no dot.
 */
package com.cylanex.sdk.ui.order;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cylanex.sdk.core.util.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.game.GameSession;

/** Job 33: the menu's rebate application records, their remarks and unread dot. */
@RunWith(RobolectricTestRunner.class)
public class RebateRecordsTest {

    @Test
    public void aRecordShowsItsStateAndRemarksAndConfirmingClearsItsUnreadDot() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment records = s.menuPage("menu_item_rebate", "RebateOrderListFragment");
            // Records load asynchronously, so the test waits for the single row before reading it.
            s.idleUntil(() -> s.<ListView>view(records, "rebate_order_list_view").getAdapter().getCount() == 1);
            View record = s.row(records, "rebate_order_list_view", 0);
            assertEquals("订单编号：BT7", GameSession.text(record, "txtOrderNo"));
            assertEquals("已审核", GameSession.text(record, "txtApplyStatus"));
            assertEquals(View.VISIBLE, ResHelper.findViewById(record, "xt_iv_record_dot").getVisibility());

            s.clickRow(records, "rebate_order_list_view", 0);
            Fragment remarks = s.shown("MsgAlertDialog");
            assertEquals("审核通过，道具将于24小时内发放", s.text(remarks, "xt_tv_content"));
            // The remarks dialog hides its cancel button and offers only confirm.
            assertEquals(View.GONE, s.view(remarks, "xt_tv_cancel").getVisibility());
            s.click(remarks, "xt_tv_confirm");
            s.idleUntil(() -> ResHelper.findViewById(s.row(records, "rebate_order_list_view", 0), "xt_iv_record_dot")
                    .getVisibility() == View.GONE);
            // The read-state request carries the record's id.
            assertEquals("7", s.backend.lastRequest("modifyRebateOrderReadState").get("id"));

            // The server keeps it read: the records opened again show no dot.
            s.back(records, "rebate_order_list_toolbar");
            s.click(s.find("MenuFragment"), "menu_item_rebate");
            Fragment again = s.shown("RebateOrderListFragment");
            // The wait covers both the second getApplyRecord request and the row count, so the row
            // checked is built from the fresh answer and not left over from the first list.
            s.idleUntil(() -> s.backend.requests("getApplyRecord").size() == 2
                    && s.<ListView>view(again, "rebate_order_list_view").getAdapter().getCount() == 1);
            assertEquals(View.GONE, ResHelper.findViewById(s.row(again, "rebate_order_list_view", 0), "xt_iv_record_dot").getVisibility());
        }
    }
}
