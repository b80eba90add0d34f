/*
 * Robolectric tests of what happens after the credentials are accepted: auto-login with a stored
 * small-account uid, picking or creating a small account, real-name verification, the block on
 * minors, and a server that has not opened yet. Each test builds its backend from the default
 * seed, sometimes edited by string replacement, and starts a GameSession. It registers SDK
 * callbacks that append to the game's event list, then checks that list, AccountManager,
 * preferences and the requests the stub recorded. Delayed work is driven by s.elapse and s.settle,
 * so it can be checked both before and after it is due.
 */
package com.cylanex.sdk.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubs.backend.BackendStub;
import stubs.game.GameSession;

/** What follows the credentials: auto-login, the small-account choice, real name, the minor block, an unopened server. */
@RunWith(RobolectricTestRunner.class)
public class UserApiProviderTest {

    /** The seed with a default small account U21 for test002, who has no real name yet. */
    private static BackendStub withSmallAccountOfTest002(String seed) throws Exception {
        // Inserts the entry right after the opening bracket of the subs array, so the seed must
        // contain that exact text; if it does not, replace changes nothing and test002 stays
        // without this small account. The trailing comma needs the array to hold at least one more
        // entry, and is_default 1 makes U21 the default small account.
        return new BackendStub(seed.replace("\"subs\": [", "\"subs\": [{\"id\": 21, \"user_id\": 2, \"uid\": \"U21\", "
                + "\"nickname\": \"xh21\", \"old_nickname\": \"\", \"status\": 1, \"is_default\": 1, \"is_transfer\": 0, "
                + "\"mac\": \"\", \"pi\": \"\", \"createtime\": \"2024-01-01 12:00:00\"},"));
    }

    /** An id card of someone born ten years ago. */
    private static String minorIdCard() {
        // The birth date is ten years before the current date, so the card belongs to a minor
        // whenever the test runs.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -10);
        // Six digits, the eight-digit date and four more make eighteen characters; Locale.ROOT
        // keeps the date digits ASCII whatever the default locale is.
        return "110101" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(birth.getTime()) + "1234";
    }

    @Test
    public void autoLoginTakesTheStoredSmallAccountAfterThreeSecondsAndTheSwitchButtonCancelsIt() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.loginWithAccount("test001", "123456");
            // the menu's small-account switch leaves the uid to log in with next
            PreferencesHelper.getDefault().put("secondary_account_uid", "U12");
            // The event count before the auto-login.
            int before = s.game.events.size();
            YCSDKApi.with().autoLogin();
            Fragment auto = s.shown("AutoLoginDialog");
            // The dialog shows its loading text before any login happens.
            assertEquals("Demo，登录中...", s.text(auto, "xt_tv_switch_account_loading"));
            // settle runs only what is due now, and no event comes yet because the login waits
            // three seconds.
            s.settle();
            assertEquals(before, s.game.events.size());
            s.elapse(3000);
            s.idleUntil(() -> s.game.events.size() > before);
            // The success is for U12, the stored uid, not for U11.
            assertEquals("onAuthSuccess: uid=U12 token=" + AccountManager.with().getUserPlayToken(), s.lastEvent());
            // The stored uid is removed once it has been used.
            assertNull(PreferencesHelper.getDefault().getString("secondary_account_uid"));
            assertNull(s.find("AutoLoginDialog"));

            // The getSubList calls before the second auto-login, so the test can show that the
            // cancelled one sends none.
            int requests = s.backend.requests("getSubList").size();
            YCSDKApi.with().autoLogin();
            // The switch button stops the pending login, goes back to the auth dialog and empties
            // the token.
            s.click(s.shown("AutoLoginDialog"), "xt_btn_switch_account");
            s.shown("AuthSwitchDialog");
            assertEquals("", AccountManager.with().getToken());
            // The three seconds pass anyway; with the login cancelled, neither a list request nor
            // a second event follows.
            s.elapse(3000);
            s.settle();
            assertEquals(requests, s.backend.requests("getSubList").size());
            // before + 1 counts only the first auto-login's success.
            assertEquals(before + 1, s.game.events.size());

            // the game's activity ends while an auto-login waits: the login does not go on without it
            s.loginWithAccount("test001", "123456");
            YCSDKApi.with().autoLogin();
            s.shown("AutoLoginDialog");
            int events = s.game.events.size();
            // The activity is paused, stopped and destroyed while the dialog is still waiting.
            s.controller.pause().stop().destroy();
            s.elapse(3000);
            s.settle();
            assertEquals(events, s.game.events.size());
        }
    }

    @Test
    public void withoutADefaultThePlayerPicksOrCreatesASmallAccount() throws Exception {
        try (GameSession s = GameSession.start()) {
            // test002 has no default small account in the default seed, so the list dialog opens
            // instead of a login.
            s.submitAccountLogin("test002", "123456");
            Fragment first = s.shown("SecondaryAccountListDialog");
            // the player goes back before the tips open by themselves (300 ms on): they don't open on the closed list
            s.click(first, "xt_tv_cancel");
            s.elapse(300);
            s.submitAccountLogin("test002", "123456");
            Fragment list = s.shown("SecondaryAccountListDialog");
            // A new dialog instance, so its tips timer is its own and not the closed list's.
            assertTrue(list != first);
            s.elapse(300); // not seen yet: they open by themselves
            PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(tips.isShowing());
            // the tips icon opens them in place of those and tells the server they were seen
            s.click(list, "xt_tv_tips");
            assertFalse(tips.isShowing());
            tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Marking the tips as seen reaches the stub as a loginLayer request; the wait holds
            // until it is recorded.
            s.idleUntil(() -> s.backend.lastRequest("loginLayer") != null);
            // The close button is found by its id name in the game's package, like the other popup
            // views.
            tips.getContentView().findViewById(s.game.getResources().getIdentifier("popwind_account_tips_close", "id", s.game.getPackageName())).performClick();
            assertFalse(tips.isShowing());
            s.click(list, "xt_tv_tips");
            tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

            s.click(list, "xt_tv_add_account");
            assertFalse(tips.isShowing()); // they close with the list
            Fragment create = s.shown("CreateSecondaryAccountDialog");
            s.type(create, "xt_et_nickname", "ab");
            s.click(create, "xt_tv_submit");
            // Two characters are fewer than three, so creating is refused with a toast.
            assertEquals("请输入3-12位的名字", GameSession.toast());
            // Four characters fall within 3 to 12.
            s.type(create, "xt_et_nickname", "二号小号");
            s.click(create, "xt_tv_submit");
            // Creating reopens the list as a new dialog, so the wait needs one that is not the old
            // instance.
            s.idleUntil(() -> s.find("SecondaryAccountListDialog") != null && s.find("SecondaryAccountListDialog") != list);
            Fragment list2 = s.find("SecondaryAccountListDialog");
            ListView rows = s.view(list2, "xt_list_view");
            assertEquals(2, rows.getCount());
            // Row 1 is the new account, after the one test002 already had.
            SecondaryAccount created = (SecondaryAccount) rows.getItemAtPosition(1);
            assertEquals("二号小号", created.getNickname());

            // The default control sits in the row view the adapter builds; clicking it sends
            // userPlayTransfer with the account's id.
            rows.getAdapter().getView(1, null, rows).findViewById(s.game.getResources().getIdentifier("xt_ll_default", "id", s.game.getPackageName())).performClick();
            // Waits on the same object taken from the list, so the flag is changed on that item in
            // place.
            s.idleUntil(() -> created.getIsDefault() == 1);
            assertEquals(String.valueOf(created.getId()), s.backend.lastRequest("userPlayTransfer").get("id"));
            // Clicking the row picks it, and submit then logs in with its uid.
            rows.getAdapter().getView(1, null, rows).performClick();
            s.click(list2, "xt_tv_submit");
            // test002 has no real name yet: the server asks for it before the small account may play
            Fragment alert = s.shown("MsgAlertDialog");
            assertEquals(created.getUid(), s.backend.lastRequest("userPlayLogin").get("uid"));
            assertEquals("实名认证", s.text(alert, "xt_tv_title"));
        }
    }

    @Test
    public void realNameVerificationAtLoginRetriesTheSmallAccountAndTellsTheGame() throws Exception {
        try (GameSession s = GameSession.start(withSmallAccountOfTest002(BackendStub.defaultSeed()))) {
            // The callback writes the result code to the game's events so it can be checked after
            // the login.
            YCSDKApi.with().setOnRealNameAuthCallbacks(result -> s.game.events.add("realName: " + result.getCode()));
            s.submitAccountLogin("test002", "123456");
            // Confirming the alert opens the real-name form.
            s.click(s.shown("MsgAlertDialog"), "xt_tv_confirm");
            Fragment form = s.shown("RealNameAuthEditFragment");
            s.type(form, "realname_name", "李四");
            s.type(form, "realname_idcard", "110101199203041234");
            s.click(form, "realname_auth");
            s.shown("RealNameAuthResultFragment");
            // Verification carries the same version 133 as the login calls.
            assertEquals("133", s.backend.lastRequest("userVerified").get("version"));
            // the player puts the game in the background before the result screen's second is up, and comes back
            // once it is (the dialog closes and the login is retried)
            Fragment dialog = s.find("RealNameAuthDialog");
            // Once state is saved, a plain fragment commit throws IllegalStateException, so the
            // result screen's delayed close has to cope with running in this state.
            s.controller.pause().stop().saveInstanceState(new Bundle());
            // Runs main-looper tasks one at a time until the dialog is no longer added, at most
            // 500, so the test cannot hang if it never closes.
            for (int i = 0; i < 500 && dialog.isAdded(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Back in the foreground, the retried login runs.
            s.controller.restart().resume();
            s.idleUntil(() -> s.lastEvent().startsWith("onAuthSuccess"));
            assertEquals("onAuthSuccess: uid=U21 token=" + AccountManager.with().getUserPlayToken(), s.lastEvent());
            // The callback received code 1 for the successful verification.
            assertTrue(s.game.events.contains("realName: 1"));
            assertTrue(AccountManager.with().isRealNameAuth());
            assertNull(s.find("RealNameAuthDialog"));
        }
    }

    @Test
    public void aMinorIsBlockedAtLoginAndAtRealNameVerificationAndLoggedOut() throws Exception {
        // Replaces every occurrence of that card number in the seed with a ten-year-old's, so the
        // player who held it becomes a minor; if the seed lacks the number, nothing changes.
        String seed = BackendStub.defaultSeed().replace("110101199001011234", minorIdCard());
        try (GameSession s = GameSession.start(withSmallAccountOfTest002(seed))) {
            YCSDKApi.with().setOnLogoutCallback(code -> s.game.events.add("onLogout: " + code));
            YCSDKApi.with().setOnRealNameAuthCallbacks(result -> s.game.events.add("realName: " + result.getCode()));
            s.loginWithAccount("test001", "123456");
            // The login fails with the minor message as the game's event, and no small account
            // plays.
            assertEquals("onAuthFailure: 未成年人暂不能登录游戏", s.lastEvent());
            Fragment alert = s.shown("MsgAlertDialog");
            assertEquals("根据国家相关规定，您未满18周岁，暂时不可登录游戏", s.text(alert, "xt_tv_content"));
            s.click(alert, "xt_tv_confirm");
            // Confirming the alert logs the player out; the logout callback gets code 1 and the
            // token is emptied.
            s.idleUntil(() -> "onLogout: 1".equals(s.lastEvent()));
            assertEquals("", AccountManager.with().getToken());

            // a player without a real name who enters a minor's id card
            YCSDKApi.with().autoLogin();
            s.submitAccountLogin("test002", "123456");
            s.click(s.shown("MsgAlertDialog"), "xt_tv_confirm");
            Fragment form = s.shown("RealNameAuthEditFragment");
            s.type(form, "realname_name", "李四");
            s.type(form, "realname_idcard", minorIdCard());
            s.click(form, "realname_auth");
            // Verification with the minor's card reports code 2 to the callback.
            s.idleUntil(() -> "realName: 2".equals(s.lastEvent()));
            // The block alert comes after the callback; waiting on its content keeps the earlier
            // real-name alert from being taken for it.
            s.idleUntil(() -> {
                Fragment block = s.find("MsgAlertDialog");
                return block != null && s.text(block, "xt_tv_content").startsWith("根据国家相关规定");
            });
            s.click(s.find("MsgAlertDialog"), "xt_tv_confirm");
            s.idleUntil(() -> "onLogout: 1".equals(s.lastEvent()));
            // Logging out also closes the real-name dialog.
            assertNull(s.find("RealNameAuthDialog"));
        }
    }

    @Test
    public void anUnopenedServerShowsItsOpeningTimeAndItsButtonAsksTheGameToExit() throws Exception {
        // Moves the seed's opening time far into the future; the replacement needs the exact text,
        // spacing included.
        String seed = BackendStub.defaultSeed().replace("\"open_time\": \"2024-01-01 10:00:00\"", "\"open_time\": \"2099-01-02 10:00:00\"");
        try (GameSession s = GameSession.start(new BackendStub(seed))) {
            YCSDKApi.with().setOnExitGameCallback(() -> s.game.events.add("onExitGame"));
            s.loginWithAccount("test001", "123456");
            assertEquals("onAuthFailure: 游戏暂未开服", s.lastEvent());
            Fragment notice = s.shown("UnopenedServiceDialog");
            // The seed's dashed date is shown with dots between year, month and day, and the time
            // is unchanged.
            assertEquals("2099.01.02 10:00:00", s.text(notice, "xt_tv_time"));
            assertEquals("游戏暂未开服", s.text(notice, "xt_tv_content"));
            s.click(notice, "xt_tv_confirm_submit");
            // Pressing the button leads to the exit callback reaching the game, which is all the
            // test checks.
            s.idleUntil(() -> "onExitGame".equals(s.lastEvent()));
        }
    }
}
