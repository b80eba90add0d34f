/*
 * Exercises the menu's welfare centre: its per-tab counts and dots, the coupon, gift, activity and
 * trade tabs, and the account pages that list the player's own coupons and gifts. The helpers
 * stack on each other: openWelfare opens the welfare page and waits for its counts and the tabs'
 * first lists, openTab taps one tab on top of that, and openAccountItem moves the still-shown menu
 * to its account tab. State carries from step to step through the backend the session talks to, so
 * a coupon or gift received in a tab later appears among the player's own. The rebate form is
 * driven one field at a time with submit and pickAccount.
 */
package com.cylanex.sdk.ui.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.wheelview.OptionWheelView;
import com.cylanex.sdk.open.YCSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendStub;
import stubs.game.GameSession;

/** Jobs 29-32 and 34: the welfare centre of the menu, its four tabs, and my coupons and gifts. */
@RunWith(RobolectricTestRunner.class)
public class WelfareCentreTest {

    /** Logged in as test001, the menu open on its welfare page; the pages' first replies shown. */
    private static Fragment openWelfare(GameSession s) {
        Fragment welfare = s.menuPage("menu_tab_welfare", "WelfareFragment");
        // The transaction count becoming visible is the sign used here that the count reply has
        // been applied to the page.
        s.idleUntil(() -> s.view(welfare, "xt_tv_transaction_count").getVisibility() == View.VISIBLE);
        // the four tabs ask for their lists beside the count: wait for those answers too
        GameSession.drain();
        return welfare;
    }

    /** As {@link #openWelfare}, then the page of one of its tabs. */
    private static Fragment openTab(GameSession s, String tab, String page) {
        s.click(openWelfare(s), tab);
        // The tab click only switches pages, so the tab's page is fetched as already shown, with
        // its list filled by the drain in openWelfare.
        return s.shown(page);
    }

    private static Fragment openAccountItem(GameSession s, String item, String page) {
        // The menu must still be showing, as openWelfare leaves it. The items sit on the account
        // tab, so that tab is selected before the item is tapped.
        Fragment menu = s.shown("MenuFragment");
        s.click(menu, "menu_tab_account");
        s.click(menu, item);
        return s.shown(page);
    }

    private static int visibility(View row, String idName) {
        // Rows are list item views and not pages, so their children are found by id name within
        // the row through ResHelper.
        return ResHelper.findViewById(row, idName).getVisibility();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // If nothing was ever copied, getPrimaryClip returns null and this fails with a
        // NullPointerException rather than an assertion message.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void theWelfareCentreShowsACountPerTabTheDotsAndSwitchesTabs() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            YCSDKApi.with().showMenu(true);
            // The tab is clicked directly and the page is stepped to, so the first requests can be
            // observed in the order they are made.
            s.view(s.shown("MenuFragment"), "menu_tab_welfare").performClick();
            // The counts are asked before the tabs' lists load (listing the activities marks them seen).
            Fragment welfare = s.stepUntilShown("WelfareFragment");
            // The count request has to be seen before the tabs' lists are answered. The active dot
            // asserted below depends on the count being read before the activity list marks the
            // activities as seen.
            assertTrue(s.waitFor(() -> !s.backend.requests("getWelfareCount").isEmpty(), 5000));
            s.idleUntil(() -> s.view(welfare, "xt_tv_transaction_count").getVisibility() == View.VISIBLE);

            assertEquals("2", s.text(welfare, "xt_tv_discount_count"));
            assertEquals("3", s.text(welfare, "xt_tv_gift_count"));
            assertEquals("2", s.text(welfare, "xt_tv_active_count"));
            assertEquals("1", s.text(welfare, "xt_tv_transaction_count"));
            assertEquals(View.VISIBLE, s.view(welfare, "xt_iv_coupon_dot").getVisibility());
            assertEquals(View.GONE, s.view(welfare, "xt_iv_gift_dot").getVisibility());
            assertEquals(View.VISIBLE, s.view(welfare, "xt_iv_active_dot").getVisibility());

            // Selecting a tab gives its page the user-visible hint and takes it from the others.
            // The tab labels' selected state follows the same switch.
            s.click(welfare, "xt_layout_transaction");
            assertTrue(s.find("TradeListFragment").getUserVisibleHint());
            assertFalse(s.find("DiscountListFragment").getUserVisibleHint());
            assertTrue(s.view(welfare, "xt_tv_transaction").isSelected());
            assertFalse(s.view(welfare, "xt_tv_discount").isSelected());

            // Once the activity list was seen, the activity tab's dot is gone the next time.
            s.click(s.shown("MenuFragment"), "menu_tv_close");
            // Reopening the page asks for the counts again. By then the activity list has been
            // loaded once, so the activity dot is hidden.
            Fragment again = openWelfare(s);
            assertEquals(View.GONE, s.view(again, "xt_iv_active_dot").getVisibility());
        }
    }

    @Test
    public void aReceivedCouponIsMarkedAndListedAmongMineWithTheUsedAndExpiredOnes() throws Exception {
        // the coupon to receive has decimals in its amounts
        String seed = BackendStub.defaultSeed().replace("\"name\": \"满50减5\", \"amount\": \"5.00\", \"threshold\": \"50.00\"",
                "\"name\": \"满49.9减4.5\", \"amount\": \"4.50\", \"threshold\": \"49.90\"");
        // The seed is edited as raw JSON text, so the replace changes the coupon only if the
        // default seed holds that exact fragment. If it doesn't, the coupon keeps its old amounts
        // and the name assertion fails.
        try (GameSession s = GameSession.start(new BackendStub(seed))) {
            s.loginWithAccount("test001", "123456");
            openWelfare(s);
            Fragment discounts = s.shown("DiscountListFragment");
            assertEquals("满49.9减4.5", GameSession.text(s.row(discounts, "refresh_list_view", 0), "xt_tv_discount_name"));
            // An amount of "4.50" is shown as "4.5", with the trailing zero dropped.
            assertEquals("4.5", GameSession.text(s.row(discounts, "refresh_list_view", 0), "xt_tv_discount_denomination"));
            assertEquals("立即领取", GameSession.text(s.row(discounts, "refresh_list_view", 0), "xt_tv_status"));

            // The claim button is inside the row, so it is found by id in the row view and clicked
            // directly. Clicking the row itself, as is done for row 1 below, opens the app prompt
            // instead.
            s.row(discounts, "refresh_list_view", 0).findViewById(ResHelper.getId(s.game, "rlStart")).performClick();
            s.idleUntil(() -> "领取优惠券成功!".equals(GameSession.toast()));
            // A successful claim updates the row's status text in place, without the list being
            // reloaded.
            assertEquals("已领取", GameSession.text(s.row(discounts, "refresh_list_view", 0), "xt_tv_status"));
            // A second claim is refused by the server, whose message shows.
            s.row(discounts, "refresh_list_view", 0).findViewById(ResHelper.getId(s.game, "rlStart")).performClick();
            s.idleUntil(() -> "已领取过该优惠券".equals(GameSession.toast()));

            s.clickRow(discounts, "refresh_list_view", 1);
            Fragment prompt = s.shown("MsgAlertDialog");
            assertEquals("前往APP查看更多优惠", s.text(prompt, "xt_tv_content"));
            s.click(prompt, "xt_tv_confirm");
            Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The deep link carries the game id, and the intent is also limited to the platform
            // app's package, which is checked next.
            assertEquals("ycgameapp://sdk/gamedetails?game_id=1", app.getDataString());
            assertEquals("com.youcsy.gameapp", app.getPackage());

            Fragment mine = openAccountItem(s, "menu_item_coupon", "CouponFragment");
            s.idleUntil(() -> s.view(mine, "xt_tv_unused_count").getVisibility() == View.VISIBLE);
            assertEquals("1", s.text(mine, "xt_tv_unused_count"));
            // A zero count is hidden rather than shown as "0", which is why used has no text to
            // check.
            assertEquals(View.GONE, s.view(mine, "xt_tv_used_count").getVisibility());
            assertEquals("1", s.text(mine, "xt_tv_expired_count"));
            // Each of the three child list pages (unused, used, expired) makes its own getMyCoupon
            // request. Draining afterwards lets every adapter fill before it is read.
            s.idleUntil(() -> s.backend.requests("getMyCoupon").size() == 3);
            GameSession.drain();
            Map<String, String> shown = new HashMap<>();
            // Each page's line is keyed by its list_type argument. An empty list records its state
            // view text, and any other list records its first row's name, amount and condition,
            // with " 盖章" added when the stamp shows. For example, the expired coupon gives
            // "满100减10 10 满100可用 盖章".
            for (Fragment page : mine.getChildFragmentManager().getFragments()) {
                boolean empty = s.<ListView>view(page, "refresh_list_view").getAdapter().isEmpty();
                View row = empty ? null : s.row(page, "refresh_list_view", 0);
                shown.put(page.getArguments().getString("list_type"), empty ? s.text(page, "state_view_text")
                        : GameSession.text(row, "xt_tv_coupon_name") + " " + GameSession.text(row, "xt_tv_coupon_denomination") + " "
                        + GameSession.text(row, "xt_tv_use_condition") + (visibility(row, "coupon_state") == View.VISIBLE ? " 盖章" : ""));
            }
            // The received coupon's threshold of 49.90 is also trimmed to 49.9 in its use
            // condition.
            assertEquals("满49.9减4.5 4.5 满49.9可用", shown.get("UNUSED"));
            assertEquals("暂无已使用优惠券", shown.get("USED"));
            assertEquals("满100减10 10 满100可用 盖章", shown.get("EXPIRED"));
        }
    }

    @Test
    public void aReceivedGiftShowsItsCodeToCopyHereInTheDetailAndAmongMyGifts() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment gifts = openTab(s, "xt_layout_gift", "GameGiftListFragment");
            View recharge = s.row(gifts, "refresh_list_view", 0);
            assertEquals("充值礼包", GameSession.text(recharge, "xt_tv_title"));
            assertEquals("充值礼包", GameSession.text(recharge, "xt_gift_name"));
            assertEquals("免费礼包", GameSession.text(s.row(gifts, "refresh_list_view", 1), "xt_tv_title"));

            s.row(gifts, "refresh_list_view", 1).findViewById(ResHelper.getId(s.game, "xt_gift_receive")).performClick();
            Fragment received = s.shown("GiftReceiveAlertDialog");
            // The dialog's code text has a fixed prefix, which is stripped before the remaining
            // code is checked as four digits, a dash and four more digits.
            String key = s.text(received, "xt_gift_code").replace("礼包码 ", "");
            assertTrue(key, key.matches("\\d{4}-\\d{4}"));
            // The dialog's button copies the code and toasts. Afterwards the row shows its copy
            // button and makes the receive button INVISIBLE rather than GONE, so it keeps its
            // space.
            s.click(received, "xt_gift_receive");
            assertEquals("礼包码复制成功!", GameSession.toast());
            assertEquals(key, clipboard());
            assertEquals(View.VISIBLE, visibility(s.row(gifts, "refresh_list_view", 1), "xt_gift_copy"));
            assertEquals(View.INVISIBLE, visibility(s.row(gifts, "refresh_list_view", 1), "xt_gift_receive"));

            s.clickRow(gifts, "refresh_list_view", 2);
            Fragment detail = s.shown("GameGiftDetailFragment");
            assertEquals("周礼包", s.text(detail, "xt_gift_name"));
            assertEquals("有效期 至2099-12-31", s.text(detail, "xt_gift_period"));
            // Receiving from the detail page flips that page's buttons in the same way, and its
            // copy button copies the second code.
            s.click(detail, "xt_gift_receive");
            Fragment second = s.shown("GiftReceiveAlertDialog");
            String secondKey = s.text(second, "xt_gift_code").replace("礼包码 ", "");
            s.click(second, "xt_gift_receive");
            assertEquals(View.VISIBLE, s.view(detail, "xt_gift_copy").getVisibility());
            assertEquals(View.INVISIBLE, s.view(detail, "xt_gift_receive").getVisibility());
            s.click(detail, "xt_gift_copy");
            assertEquals(secondKey, clipboard());
            // Going back removes the detail page and shows the welfare container again, which the
            // detail had hidden.
            s.back(detail, "gift_detail_toolbar");
            assertEquals(View.VISIBLE, s.view(s.find("WelfareFragment"), "welfare_container").getVisibility());
            assertNull(s.find("GameGiftDetailFragment"));

            Fragment mine = openAccountItem(s, "menu_item_gift", "GiftFragment");
            s.idleUntil(() -> s.view(mine, "xt_tv_used_count").getVisibility() == View.VISIBLE);
            // The count reads 2 after the two gifts received above.
            assertEquals("2", s.text(mine, "xt_tv_used_count"));
            Fragment valid = s.shown("GiftListFragment");
            // The newest receipt comes first, so row 0 holds the weekly gift with the second code.
            s.idleUntil(() -> s.<ListView>view(valid, "refresh_list_view").getAdapter().getCount() == 2);
            View newest = s.row(valid, "refresh_list_view", 0);
            assertEquals("周礼包", GameSession.text(newest, "xt_tv_gift_name"));
            assertEquals(secondKey, GameSession.text(newest, "xt_tv_activation_code"));
            newest.findViewById(ResHelper.getId(s.game, "xt_tv_copy")).performClick();
            assertEquals("礼包码复制成功!", GameSession.toast());
            assertEquals(secondKey, clipboard());
            s.click(mine, "xt_ll_expired");
            // The expired tab is the second child page. Tapping its tab makes that page
            // user-visible, and with nothing expired it shows its state view.
            Fragment expired = mine.getChildFragmentManager().getFragments().get(1);
            assertTrue(expired.getUserVisibleHint());
            s.idleUntil(() -> s.view(expired, "state_view_container").getVisibility() == View.VISIBLE);
            s.back(mine, "gift_toolbar");

            // Receiving with the network gone.
            s.backend.stop();
            // The gift list page is still attached after the account page is left, so its row 0
            // can be tapped again. With the backend stopped, the receive request fails and only
            // the failure toast shows.
            s.row(gifts, "refresh_list_view", 0).findViewById(ResHelper.getId(s.game, "xt_gift_receive")).performClick();
            s.idleUntil(() -> "领取礼包失败!".equals(GameSession.toast()));
        }
    }

    /** Taps the form's submit button and returns the toast it gives. */
    private static String submit(GameSession s, Fragment apply) {
        s.click(apply, "btnNowApply");
        return GameSession.toast();
    }

    /** Picks the small account at this wheel position in the form's account picker. */
    private static void pickAccount(GameSession s, Fragment apply, int position) {
        // The wheel is set directly and then confirmed. Position 0 is xh1 and position 1 is xh2 in
        // the seeded account list.
        s.click(apply, "txtTrumpet");
        Fragment picker = s.shown("SecondaryAccountSelectorDialog");
        s.<OptionWheelView>view(picker, "account_wheel_view").getFirstWheelView().setCurrentItem(position);
        s.click(picker, "selector_confirm");
    }

    @Test
    public void aRebateIsAppliedForFromTheActivityDetailOnceEachFieldPassesItsCheckInOrder() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment activities = openTab(s, "xt_layout_active", "ActivityListFragment");
            View applyType = s.row(activities, "refresh_list_view", 0);
            assertEquals("首充返利|充值返利", GameSession.text(applyType, "txtActivityTitle"));
            assertEquals("进行中", GameSession.text(applyType, "txtActivityStatus"));
            // An apply-type activity keeps its apply label enabled, while an automatic rebate's
            // label is disabled.
            assertTrue(ResHelper.findViewById(applyType, "txtApplyType").isEnabled());
            View automatic = s.row(activities, "refresh_list_view", 1);
            assertEquals("自动返利", GameSession.text(automatic, "txtApplyType"));
            assertFalse(ResHelper.findViewById(automatic, "txtApplyType").isEnabled());

            s.clickRow(activities, "refresh_list_view", 0);
            Fragment detail = s.shown("RebateDetailFragment");
            assertEquals("活动时间：2024-01-01-2099-12-31", s.text(detail, "txtActivityTime"));
            assertEquals("发放方式：申请发放", s.text(detail, "txtDistributionMethod"));
            s.view(detail, "btnApplyRebate").performClick();
            // Submitting before the small accounts have loaded.
            Fragment apply = s.stepUntilShown("RebateApplyFragment");
            assertEquals("请选择充值小号", submit(s, apply));

            // Once loaded, xh1 is preselected. Each submit then names the first field still
            // failing, in a fixed order: zone, role name, role id, recharge time.
            s.idleUntil(() -> s.text(apply, "txtTrumpet").equals("xh1"));
            assertEquals("请正确填写充值所在区服", submit(s, apply));
            s.type(apply, "editGameZone", "1服");
            assertEquals("请输入游戏内角色名称", submit(s, apply));
            s.type(apply, "editRoleName", "勇者");
            assertEquals("请输入游戏内角色专属ID", submit(s, apply));
            s.type(apply, "editRoleId", "R100");
            assertEquals("请选择充值时间", submit(s, apply));

            pickAccount(s, apply, 1);
            assertEquals("xh2", s.text(apply, "txtTrumpet"));
            s.click(apply, "txtRechargeTime");
            Fragment date = s.shown("TimeSelectorDialog");
            assertEquals("请选择充值时间", s.text(date, "selector_title"));
            // Confirming without turning the wheels takes their starting value.
            s.click(date, "selector_confirm");
            assertEquals("2013-01-01", s.text(apply, "txtRechargeTime"));
            // Picking xh2 before a time existed sent no amount request, so exactly one request
            // follows the time confirmation. Its amount of 0.00 is then refused on submit.
            s.idleUntil(() -> s.backend.requests("getRechargeMoney").size() == 1 && s.text(apply, "txtRechargeMoney").equals("0.00"));
            assertEquals("充值金额不能为0", submit(s, apply));

            pickAccount(s, apply, 0);
            // Switching back to xh1 asks for its amount again, and its 6.00 lets the submission
            // through.
            s.idleUntil(() -> s.text(apply, "txtRechargeMoney").equals("6.00"));
            s.click(apply, "btnNowApply");
            s.idleUntil(() -> "申请已提交，请等待审核".equals(GameSession.toast()));
            // U11 is the uid behind xh1, and starttime is the time chosen above.
            assertEquals("U11", s.backend.lastRequest("submitRebateApply").get("uid"));
            assertEquals("2013-01-01", s.backend.lastRequest("submitRebateApply").get("starttime"));
            // A successful submission closes the form and shows the detail page's container again.
            assertNull(s.find("RebateApplyFragment"));
            assertEquals(View.VISIBLE, s.view(detail, "rebate_detail_container").getVisibility());

            // Another account's amount that can't be fetched leaves no earlier amount to submit.
            s.view(detail, "btnApplyRebate").performClick();
            Fragment again = s.shown("RebateApplyFragment");
            s.idleUntil(() -> s.text(again, "txtTrumpet").equals("xh1"));
            s.click(again, "txtRechargeTime");
            s.click(s.shown("TimeSelectorDialog"), "selector_confirm");
            s.idleUntil(() -> s.text(again, "txtRechargeMoney").equals("6.00"));
            s.backend.stop();
            pickAccount(s, again, 1);
            s.idleUntil(() -> "获取充值金失败!".equals(GameSession.toast()));
            // When the new account's amount can't be fetched, the field is emptied rather than
            // left at xh1's 6.00, so that earlier amount cannot be submitted for xh2.
            assertEquals("", s.text(again, "txtRechargeMoney"));
        }
    }

    @Test
    public void aTradeOrTheTradeButtonOpensThePlatformAppOnceThePlayerAgrees() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            Fragment trades = openTab(s, "xt_layout_transaction", "TradeListFragment");
            assertEquals("满级账号", GameSession.text(s.row(trades, "trade_list_view", 0), "xt_tv_title"));

            s.clickRow(trades, "trade_list_view", 0);
            Fragment prompt = s.shown("MsgAlertDialog");
            assertEquals("前往APP查看更多交易", s.text(prompt, "xt_tv_content"));
            s.click(prompt, "xt_tv_cancel");
            // Cancel starts no activity, so the shadow has nothing queued.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            s.clickRow(trades, "trade_list_view", 0);
            s.click(s.shown("MsgAlertDialog"), "xt_tv_confirm");
            Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The link carries the game id and the trade's id and order number.
            assertEquals("ycgameapp://sdk/commoditydetails?game_id=1&order_id=1&ordernumber=T1", order.getDataString());

            s.click(trades, "trade_bottom_button");
            s.click(s.shown("MsgAlertDialog"), "xt_tv_confirm");
            Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.youcsy.gameapp.ui.activity.MainActivity", tab.getComponent().getClassName());
            // The bottom button opens the app's main activity with tabPosition given as the string
            // "2", not an int.
            assertEquals("2", tab.getStringExtra("tabPosition"));
        }
    }
}
