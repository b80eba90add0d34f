/*
 * Robolectric tests that drive the wallet and welfare-coin menu pages through a GameSession
 * running against a BackendStub, checking what the pages show and which backend requests they
 * send. A test seeds the backend and logs in. It then opens a page with open(), which waits until
 * both the balance and the record count match, and reads rows with rowText(). The wallet test pays
 * two top-ups through the recharge page and the stubbed pay page, checks that each payment
 * refreshes the wallet exactly once, and then filters the records through the sort popup.
 */
package com.cylanex.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStub;
import stubs.game.GameSession;

/** Jobs 22 and 23: the wallet with its filter and platform-coin top-up, and the welfare coins, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {

    /**
     * Builds a new row view from the list's adapter instead of reading an on-screen child, so the
     * result does not depend on which rows are laid out; idName is a resource id name that
     * ResHelper resolves.
     */
    private static String rowText(AdapterView<?> list, int position, String idName) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) ResHelper.findViewById(row, idName)).getText().toString();
    }

    /** Opens the menu page and waits for its balance and the number of its records. */
    private static Fragment open(GameSession session, String entry, String page, String balance, int records) {
        Fragment fragment = session.menuPage(entry, page);
        ListView list = session.view(fragment, "xt_wallet_list");
        // Both conditions must hold in the same check, so a page whose balance has arrived but
        // whose records have not keeps the wait going.
        session.idleUntil(() -> session.text(fragment, "xt_tv_over").equals(balance) && list.getAdapter().getCount() == records);
        // and for the recharge options the menu asked for (the top-up page lists them)
        GameSession.drain();
        return fragment;
    }

    @Test
    public void theBalanceIsCutToTwoDecimalsTheFilterReloadsAndAPaidTopUpRefreshesTheWallet() throws Exception {
        JSONObject seed = new JSONObject(BackendStub.defaultSeed());
        // The stub stores 12.349 and the page must show 12.34, so the third decimal is dropped
        // rather than rounded (rounding would give 12.35).
        seed.getJSONArray("accounts").getJSONObject(0).put("money", "12.349");
        try (GameSession session = GameSession.start(new BackendStub(seed.toString()))) {
            session.loginWithAccount("test001", "123456");
            // The game's event count before any wallet action; it is compared again after both
            // top-ups.
            int events = session.game.events.size();
            Fragment wallet = open(session, "menu_item_wallet", "WalletFragment", "12.34", 1);
            ListView records = session.view(wallet, "xt_wallet_list");
            assertEquals("+100.00", rowText(records, 0, "xt_tv_amount"));
            assertEquals("支付宝", rowText(records, 0, "xt_tv_mode"));

            // two paid top-ups from the open wallet: each refreshes it once
            String[] balances = {"122.35", "232.35"};
            // Each pass expects the next balance from balances and one more record: pass 1 waits
            // for 122.35 with 2 records, pass 2 for 232.35 with 3.
            for (int paid = 1; paid <= 2; paid++) {
                session.click(wallet, "xt_tv_pay");
                Fragment topUp = session.shown("WalletRechargeFragment");
                AdapterView<?> quick = session.view(topUp, "xt_grid_quick");
                // Picks the first quick-amount tile; the request checks below expect that tile to
                // be 100.
                quick.performItemClick(quick.getAdapter().getView(0, null, quick), 0, 0);
                session.click(topUp, "xt_tv_alipay");
                // The recharge page closing means the order was submitted, so the request
                // assertions are read only after it.
                session.idleUntil(() -> session.find("WalletRechargeFragment") == null);
                assertEquals("recharge", session.backend.lastRequest("payOrderNew").get("order_type"));
                assertEquals("100", session.backend.lastRequest("createAdvancePaymentOrder").get("orderamount"));

                // The getMoneyDetail calls made so far, so the check after payment can require
                // exactly one more fetch: one refresh per paid top-up, not zero and not two.
                int fetched = session.backend.requests("getMoneyDetail").size();
                // markPaid must find the order this pass created; after it, the pay page reports
                // success to the SDK.
                assertTrue(session.backend.markPaid(session.backend.lastOrder().getString("ordernumber")));
                session.payPageReports(session.payPage(), true);
                String balance = balances[paid - 1];
                int count = paid + 1;
                session.idleUntil(() -> session.text(wallet, "xt_tv_over").equals(balance) && records.getAdapter().getCount() == count);
                GameSession.drain();
                assertEquals(fetched + 1, session.backend.requests("getMoneyDetail").size());
                assertEquals("+110.00", rowText(records, 0, "xt_tv_amount"));
            }
            // Top-ups from the wallet must not add anything to the game's event list.
            assertEquals(events, session.game.events.size());

            session.click(wallet, "wallet_sort");
            PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView items = ResHelper.findViewById(sort.getContentView(), "list");
            // The third entry of the sort popup (position 2); the request check below ties it to
            // type "2" of getMoneyDetail.
            items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
            // Waits until the reload after the filter change shows the state view container, and
            // only then checks its label and the request.
            session.idleUntil(() -> session.view(wallet, "state_view_container").getVisibility() == View.VISIBLE);
            assertEquals("支出", session.text(wallet, "xt_tv_condition"));
            assertEquals("2", session.backend.lastRequest("getMoneyDetail").get("type"));
        }
    }

    @Test
    public void welfareCoinsShowTheirBalanceRecordsAndExplanation() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            // The welfare-coin page uses the same list and balance ids as the wallet, so open()
            // serves both pages.
            Fragment coins = open(session, "menu_item_welfare_coin", "WelfareCoinFragment", "300.00", 1);
            ListView records = session.view(coins, "xt_wallet_list");
            assertEquals("+300", rowText(records, 0, "xt_tv_amount"));
            assertEquals("奖励", rowText(records, 0, "xt_tv_type"));

            // Tapping the explanation text opens the note page and hides the page's own coin
            // container.
            session.click(coins, "xt_tv_text");
            session.shown("WelfareCoinNoteFragment");
            assertEquals(View.GONE, session.view(coins, "welfare_coin_container").getVisibility());
        }
    }
}
