/*
 * Walks the account-page flows of the in-game menu through GameSession against a stub backend:
 * real-name checks, password and nickname changes, binding and changing a mobile, and managing and
 * switching small accounts. Each test logs in and opens a page with menuPage or through the menu
 * itself. It then types into views and taps them by resource id name. It checks toasts, masked
 * texts, AccountManager state and the requests the stub recorded. The private helpers find and tap
 * rows of the small-account ListView and wait for the server's answer with drain or settle, while
 * idleUntil covers replies that arrive later.
 */
package com.cylanex.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.util.BitmapCodeHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

import stubs.backend.BackendStub;
import stubs.game.GameSession;

/** The account page of the menu: real name, password, nickname, mobile, small accounts and the in-game switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /** The game opens the menu and the player taps an entry of its account page. */
    @Test
    public void aPlayerWithoutARealNameVerifiesFromTheMenuAndSeesItMasked() throws Exception {
        try (GameSession session = GameSession.start()) {
            // test002 has no real name: its first small account is made at login, and the login stops at the
            // real-name alert with the main account logged in.
            session.submitAccountLogin("test002", "123456");
            Fragment first = session.shown("SecondaryAccountListDialog");
            // the list opens its tips by itself 300 ms later; the player taps on once they show
            session.elapse(300);
            session.click(first, "xt_tv_submit");
            // The login ends on the real-name alert, and the menu can still open the real-name
            // page because the main account is logged in.
            assertEquals("实名认证", session.text(session.shown("MsgAlertDialog"), "xt_tv_title"));
            Fragment form = session.menuPage("menu_item_real_name", "RealNameAuthEditFragment");
            // A name in Latin letters is refused with a toast.
            session.type(form, "realname_name", "Li Si");
            session.click(form, "realname_auth");
            assertEquals("请输入正确真实姓名", GameSession.toast());
            session.type(form, "realname_name", "李四");
            session.type(form, "realname_idcard", "110101199003071234");
            // With a valid name and an 18-digit id, the form submits and the result page replaces
            // it.
            session.click(form, "realname_auth");
            Fragment result = session.shown("RealNameAuthResultFragment");
            // The name keeps its first character, and the rest is masked.
            assertEquals("李*", session.text(result, "realname_auth_name"));
            // The 18-digit id keeps its first four and last four digits, with the ten between them
            // masked: 4 + 10 + 4 = 18.
            assertEquals("1101**********1234", session.text(result, "realname_auth_idcard"));
            assertTrue(AccountManager.with().isRealNameAuth());
        }
    }

    @Test
    public void changingThePasswordLogsThePlayerOutAndMismatchedNewPasswordsAreRefused() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            // The logout callback records its code as an event, so the test can wait on it.
            YCSDKApi.with().setOnLogoutCallback(code -> session.game.events.add("onLogout: " + code));
            Fragment page = session.menuPage("menu_item_password", "ModifyPwdFragment");
            session.type(page, "xt_old_pwd", "123456");
            session.type(page, "xt_new_pwd", "abc12345");
            // The repeated password differs from the new one in its last digit, so the page
            // refuses it with a toast.
            session.type(page, "xt_re_new_pwd", "abc12346");
            session.click(page, "xt_commit_change");
            assertEquals("两次输入的新密码不一致", GameSession.toast());
            session.type(page, "xt_re_new_pwd", "abc12345");
            session.elapse(1000);
            session.click(page, "xt_commit_change");
            // A successful change logs the player out with code 1, closes the menu and hides the
            // float window.
            session.idleUntil(() -> "onLogout: 1".equals(session.lastEvent()));
            assertEquals("修改密码成功请重新登录", GameSession.toast());
            assertEquals("abc12345", session.backend.lastRequest("changePassword").get("new_password"));
            assertNull(session.find("MenuFragment"));
            assertFalse(YCSDKApi.with().isShowingFloatWindow());
        }
    }

    @Test
    public void theNicknameChangesFromTheMenuAndADoneRealNameShowsMasked() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            YCSDKApi.with().showMenu(true);
            Fragment menu = session.shown("MenuFragment");
            // Tapping the nickname in the menu opens the rename dialog, and an empty submit is
            // refused with a toast.
            session.click(menu, "menu_tv_nickname");
            Fragment dialog = session.shown("ModifyNickNameDialog");
            session.click(dialog, "xt_tv_submit");
            assertEquals("请输入昵称", GameSession.toast());
            // The typed name has an inner space, and both the menu and the account show it with
            // the space removed.
            session.type(dialog, "xt_et_nickname", "新 昵称");
            session.click(dialog, "xt_tv_submit");
            // The dialog closes once the server confirms the change.
            session.idleUntil(() -> session.find("ModifyNickNameDialog") == null);
            assertEquals("昵称修改成功", GameSession.toast());
            assertEquals("新昵称", session.text(menu, "menu_tv_nickname"));
            assertEquals("新昵称", AccountManager.with().getAccount().getNickname());

            // test001's real name is done: the real-name page shows it masked, with no form.
            session.click(menu, "menu_item_real_name");
            Fragment result = session.shown("RealNameAuthResultFragment");
            assertEquals("张*", session.text(result, "realname_auth_name"));
            assertNull(session.find("RealNameAuthEditFragment"));
        }
    }

    /**
     * Taps a mobile screen's button with no code typed during the countdown, which ends it: a new code may be asked
     * for at once. Then types the code the SMS brought and taps again.
     */
    private static void submitWithoutThenWithCode(GameSession session, Fragment page, String button, String toast, String code) {
        // The tap with no code shows the given toast and resets the send button to its retry
        // label, enabled.
        session.click(page, button);
        assertEquals(toast, GameSession.toast());
        assertEquals("重新获取", session.text(page, "xt_tv_send"));
        assertTrue(session.view(page, "xt_tv_send").isEnabled());
        session.type(page, "xt_et_code", code);
        session.elapse(1000);
        session.click(page, button);
    }

    @Test
    public void aMobileIsBoundThenChangedThroughTheFourBindScreens() throws Exception {
        // The seed's mobile is blanked, so the account starts unbound and the menu opens the first
        // bind screen.
        BackendStub backend = new BackendStub(BackendStub.defaultSeed().replace("\"mobile\": \"13800000001\"", "\"mobile\": \"\""));
        try (GameSession session = GameSession.start(backend)) {
            session.loginWithAccount("test001", "123456");
            Fragment bind = session.menuPage("menu_item_bind_mobile", "BindMobile1Fragment");
            // A seven-digit number is refused as malformed, while an eleven-digit one is accepted.
            session.type(bind, "xt_et_account", "1380000");
            session.click(bind, "xt_tv_send");
            assertEquals("手机号格式不正确", GameSession.toast());
            session.type(bind, "xt_et_account", "13900000009");
            session.elapse(1000);
            session.click(bind, "xt_tv_send");
            // The countdown runs in seconds once the code is sent; the player types the code the SMS brings.
            session.idleUntil(() -> session.text(bind, "xt_tv_send").matches("\\d{1,2}s"));
            // Sending a code does not fill in the code field.
            assertEquals("", session.text(bind, "xt_et_code"));
            // The code comes from the stub's record of what it sent to that number.
            submitWithoutThenWithCode(session, bind, "xt_tv_next", "请输入验证码", backend.smsCode("13900000009"));
            Fragment bound = session.shown("BindMobile2Fragment");
            assertEquals("绑定成功", GameSession.toast());
            // The bound number shows its first three and last four digits, with four stars between
            // them.
            assertEquals("已绑定手机号:139****0009", session.text(bound, "xt_tv_bind_mobile"));

            session.click(bound, "xt_tv_update_bind_phone");
            Fragment verify = session.shown("BindMobile3Fragment");
            session.click(verify, "xt_tv_send");
            // The old number's owner proves it with the code sent there, which the reply's copy neither fills in nor logs.
            session.idleUntil(() -> session.text(verify, "xt_tv_send").matches("\\d{1,2}s"));
            // The code is read once the countdown has started, by which point the stub has
            // recorded it.
            String sent = backend.smsCode("13900000009");
            assertEquals("", session.text(verify, "xt_et_code"));
            // No logged line under that tag pairs the sent code with the label text searched for.
            assertTrue(ShadowLog.getLogsForTag("CylaNexSDK").stream().noneMatch(log -> log.msg.contains("验证码：") && log.msg.contains(sent)));
            session.type(verify, "xt_et_code", sent);
            session.click(verify, "xt_tv_submit");
            Fragment change = session.shown("BindMobile4Fragment");
            session.type(change, "xt_et_phone", "13900000010");
            session.click(change, "xt_tv_send");
            // The wait is for the stub to hold a code for the new number.
            session.idleUntil(() -> backend.smsCode("13900000010") != null);
            // and for the screen to have the server's answer (its toast would replace the next one)
            GameSession.drain();
            submitWithoutThenWithCode(session, change, "xt_tv_submit", "请输入短信验证码", backend.smsCode("13900000010"));
            // The bind flow closes once the change succeeds, and the account's mobile becomes the
            // new number.
            session.idleUntil(() -> session.find("BindMobileFragment") == null);
            assertEquals("换绑成功", GameSession.toast());
            assertEquals("13900000010", AccountManager.with().getMobile());
            // Each send-code request names its purpose, and the three screens ask for codes in
            // this order.
            assertEquals(Arrays.asList("bindMobile", "changeMobileFirst", "changeMobile"),
                    backend.requests("manySendCode").stream().map(r -> r.get("type")).collect(Collectors.toList()));
        }
    }

    /** The row of the small-account list that shows this nickname. */
    private static View row(GameSession session, Fragment list, String nickname) {
        ListView listView = session.view(list, "refresh_list_view");
        // Only rows the ListView has laid out are its children, so a row scrolled off screen is
        // not found.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            // Each row is matched on the text of its name view.
            if (((TextView) row.findViewById(ResHelper.getId(session.game, "xt_tv_sub_account_name"))).getText().toString().equals(nickname)) {
                return row;
            }
        }
        // Callers that poll for a row to appear catch this error and treat it as not there yet.
        throw new AssertionError("no row " + nickname);
    }

    /** Taps a button of a row and waits for what the tap asks the server to be answered and shown. */
    private static void tap(GameSession session, View row, String idName) {
        // performClick runs the button's click listener directly, without a touch event, and drain
        // then waits for the server's answer.
        row.findViewById(ResHelper.getId(session.game, idName)).performClick();
        GameSession.drain();
    }

    /** The player taps the row of the small-account list that shows this nickname. */
    private static void select(GameSession session, Fragment list, String nickname) {
        ListView listView = session.view(list, "refresh_list_view");
        View row = row(session, list, nickname);
        // performItemClick goes through the list's item-click handling with the row's adapter
        // position, and the id passed is 0.
        listView.performItemClick(row, listView.getPositionForView(row), 0);
        session.settle();
    }

    /**
     * Counts laid-out rows, which matches the number of accounts only while every row fits on
     * screen.
     */
    private static int rows(GameSession session, Fragment list) {
        return session.<ListView>view(list, "refresh_list_view").getChildCount();
    }

    @Test
    public void smallAccountsAreSetDefaultAddedRenamedAndDeletedWithThePictureCode() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            Fragment list = session.menuPage("menu_item_secondary_account", "SecondaryAccountListFragment");
            // The list fills from the server, so the test waits for its two rows.
            session.idleUntil(() -> rows(session, list) == 2);

            // Making xh2 the default sends its id, 12, and shows the checked icon on its row.
            tap(session, row(session, list, "xh2"), "xt_ll_default");
            assertEquals("12", session.backend.lastRequest("userPlayTransfer").get("id"));
            ImageView mark = row(session, list, "xh2").findViewById(ResHelper.getId(session.game, "xt_iv_default"));
            // The mark is identified by the drawable resource it was created from.
            assertEquals(ResHelper.getDrawableId(session.game, "yc_icon_check_selected"), shadowOf(mark.getDrawable()).getCreatedFromResId());

            session.click(list, "secondary_account_list_add");
            Fragment add = session.shown("SecondaryAccountModifyFragment");
            // A name padded with spaces is refused with a format toast.
            session.type(add, "xt_et_small", " ab ");
            session.click(add, "xt_tv_determine");
            assertEquals("小号昵称格式不符", GameSession.toast());
            session.type(add, "xt_et_small", "xh3");
            session.elapse(1000);
            session.click(add, "xt_tv_determine");
            // Adding a third account grows the list to three rows.
            session.idleUntil(() -> rows(session, list) == 3);
            assertEquals("添加成功", GameSession.toast());

            tap(session, row(session, list, "xh3"), "xt_iv_update");
            Fragment rename = session.shown("SecondaryAccountModifyFragment");
            session.type(rename, "xt_et_small", "xh3new");
            session.click(rename, "xt_tv_determine");
            // The rename shows its toast first, and then the list reloads; the row lookup throws
            // until xh3new is laid out, so that error counts as not yet.
            session.idleUntil(() -> "修改成功".equals(GameSession.toast()));
            session.idleUntil(() -> {
                try {
                    return row(session, list, "xh3new") != null;
                } catch (AssertionError notYet) {
                    return false;
                }
            });

            tap(session, row(session, list, "xh3new"), "xt_iv_delete");
            // Deleting asks for confirmation first, then for the picture code.
            session.click(session.shown("MsgAlertDialog"), "xt_tv_confirm");
            Fragment delete = session.shown("SecondaryAccountDeleteDialog");
            // A wrong code is refused with a toast.
            session.type(delete, "xt_edit_code", "0000");
            session.click(delete, "xt_tv_confirm_submit");
            assertEquals("验证码错误", GameSession.toast());
            // The right code is read from the helper that drew the picture.
            session.type(delete, "xt_edit_code", BitmapCodeHelper.with().getVerifyCode());
            session.click(delete, "xt_tv_confirm_submit");
            // Deleting brings the list back to two rows and sends a delete request.
            session.idleUntil(() -> rows(session, list) == 2);
            assertEquals("删除成功", GameSession.toast());
            assertFalse(session.backend.requests("userPlayDel").isEmpty());
        }
    }

    @Test
    public void theGameSwitchesToAnotherSmallAccountDirectlyOrThroughAutoLogin() throws Exception {
        try (GameSession session = GameSession.start()) {
            session.loginWithAccount("test001", "123456");
            // The switch callback records its code and uid as an event.
            YCSDKApi.with().setOnSecondAccountSwitchCallbacks(result ->
                    session.game.events.add("onSwitch: code=" + result.getCode() + " uid=" + result.getUid()));

            // Auto-login off: the chosen small account logs in straight away.
            YCSDKApi.with().setAfterSwitchAccountAutoLogin(false);
            Fragment page = session.menuPage("menu_item_secondary_account", "SecondaryAccountListFragment");
            session.idleUntil(() -> rows(session, page) == 2);
            // The small account in play is the one selected; tapping it again leaves none.
            select(session, page, "xh1");
            // With nothing selected, the switcher asks the player to choose.
            session.click(page, "secondary_account_list_switcher");
            assertEquals("请选择要切换的小号", GameSession.toast());
            select(session, page, "xh2");
            session.click(page, "secondary_account_list_switcher");
            // Selecting another account asks for confirmation before switching.
            Fragment confirm = session.shown("MsgAlertDialog");
            assertEquals("是否切换小号", session.text(confirm, "xt_tv_content"));
            session.click(confirm, "xt_tv_confirm");
            session.idleUntil(() -> session.lastEvent().startsWith("onSwitch"));
            // A direct switch reports code 2 with the new uid, makes that account current, closes
            // the menu and hides the float window.
            assertEquals("onSwitch: code=2 uid=U12", session.lastEvent());
            assertEquals("U12", AccountManager.with().getUid());
            assertNull(session.find("MenuFragment"));
            assertFalse(YCSDKApi.with().isShowingFloatWindow());

            // Auto-login on (the default): the login runs again with the chosen small account.
            YCSDKApi.with().setAfterSwitchAccountAutoLogin(true);
            Fragment again = session.menuPage("menu_item_secondary_account", "SecondaryAccountListFragment");
            session.idleUntil(() -> rows(session, again) == 2);
            select(session, again, "xh1");
            session.click(again, "secondary_account_list_switcher");
            session.click(session.shown("MsgAlertDialog"), "xt_tv_confirm");
            // With auto-login on, the switch shows the auto-login dialog; three seconds later the
            // login runs, and the game gets an auth success for U11.
            session.shown("AutoLoginDialog");
            session.elapse(3000);
            session.idleUntil(() -> session.lastEvent().startsWith("onAuth"));
            assertTrue(session.lastEvent(), session.lastEvent().startsWith("onAuthSuccess: uid=U11 "));

            // A switch that fails tells the game -2.
            YCSDKApi.with().setAfterSwitchAccountAutoLogin(false);
            Fragment last = session.menuPage("menu_item_secondary_account", "SecondaryAccountListFragment");
            session.idleUntil(() -> rows(session, last) == 2);
            select(session, last, "xh2");
            session.click(last, "secondary_account_list_switcher");
            // Stopping the backend after the confirm dialog opens makes the switch request fail,
            // which reports code -2 with an empty uid.
            session.backend.stop();
            session.click(session.shown("MsgAlertDialog"), "xt_tv_confirm");
            session.idleUntil(() -> session.lastEvent().startsWith("onSwitch"));
            assertEquals("onSwitch: code=-2 uid=", session.lastEvent());
        }
    }
}
