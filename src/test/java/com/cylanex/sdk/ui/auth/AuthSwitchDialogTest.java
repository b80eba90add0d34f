/*
 * Robolectric tests of each login path the SDK's auth dialog offers: account and password, SMS
 * code, quick registration, authorisation through the platform app, and a password reset by SMS.
 * Each test starts a GameSession on the stub backend and drives fragments by their resource id
 * names. It then checks three things together: the event the game receives, what AccountManager
 * stores, and the parameters of the requests the stub recorded. Wrong input is tried first so its
 * toast can be checked, and s.elapse(1000) comes before the next click on the same button. The
 * helpers smsLogin and appLogin stand for the player's steps on the phone and in the platform app.
 */
package com.cylanex.sdk.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import stubs.game.GameSession;

/** The login dialog's tabs, from the game's login call to what the game and the player get. */
@RunWith(RobolectricTestRunner.class)
public class AuthSwitchDialogTest {

    @Test
    public void accountLoginEndsInTheDefaultSmallAccountAndTheRecordIsOfferedNextTime() throws Exception {
        // No backend argument, so the stub runs on its default seed, in which test001 ends in
        // small account U11.
        try (GameSession s = GameSession.start()) {
            Fragment dialog = s.shown("AuthSwitchDialog");
            s.click(dialog, "yx_auth_switch_account_tab");
            Fragment form = s.shown("AccountLoginFragment");
            s.type(form, "xt_edit_account", "test001");
            s.click(form, "xt_tv_login");
            // The first click carries only the account name, so the form refuses it with a toast
            // and no login request is sent.
            assertEquals("请输入账号密码!", GameSession.toast());
            s.elapse(1000); // past the button's single-click guard

            s.loginWithAccount("test001", "123456");
            String token = AccountManager.with().getUserPlayToken();
            // The success event carries the small account's uid and the play token AccountManager
            // saved, so both must come from this one login.
            assertEquals("onAuthSuccess: uid=U11 token=" + token, s.lastEvent());
            assertEquals("test001", AccountManager.with().getUsername());
            assertEquals("U11", s.backend.lastRequest("userPlayLogin").get("uid"));
            // The login request carries version 133; the real-name test checks the same value on
            // userVerified.
            assertEquals("133", s.backend.lastRequest("userPlayLogin").get("version"));
            // A successful login closes the auth dialog.
            assertNull(s.find("AuthSwitchDialog"));

            // next time (the game logs out, then in again), the account tab offers the earlier account
            YCSDKApi.with().logout();
            // After the logout, autoLogin brings back the account form instead of logging in
            // straight away.
            YCSDKApi.with().autoLogin();
            form = s.shown("AccountLoginFragment");
            s.click(form, "xt_rl_record_icon");
            PopupWindow records = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(records.isShowing());
            // Resolves the id named list in the game's package at run time; a count of 1 shows
            // that the earlier login left exactly one record.
            ListView list = (ListView) records.getContentView().findViewById(s.game.getResources().getIdentifier("list", "id", s.game.getPackageName()));
            assertEquals(1, list.getCount());
            // A null view is enough for this click; picking row 0 fills the account field with the
            // stored name.
            list.performItemClick(null, 0, 0);
            assertEquals("test001", s.text(form, "xt_edit_account"));
        }
    }

    @Test
    public void smsLoginLogsInAKnownMobileAndANewMobileSetsItsPasswordFirst() throws Exception {
        try (GameSession s = GameSession.start()) {
            Fragment form = s.shown("MobileLoginFragment");
            // Ten digits, one short of a mobile number, so sending a code is refused with a format
            // toast.
            s.type(form, "xt_edit_phone", "1380000000");
            s.click(form, "xt_send_code");
            assertEquals("手机号码格式不正确", GameSession.toast());
            s.elapse(1000);
            smsLogin(s, form, "13800000001");
            assertEquals("onAuthSuccess: uid=U11 token=" + AccountManager.with().getUserPlayToken(), s.lastEvent());
            assertEquals("login_phone", s.backend.lastRequest("manySendCode").get("type"));
            // The login is kept as a MOBILE record under the number itself.
            assertEquals("13800000001", AccountManager.with().findLoginRecordByType(AuthType.MOBILE).get(0).getAccount());

            // a mobile the server does not know yet makes a new account without a password
            YCSDKApi.with().logout();
            YCSDKApi.with().autoLogin();
            form = s.shown("MobileLoginFragment");
            smsLogin(s, form, "13900000009");
            // The unknown number leads to the password dialog instead of an auth event; smsLogin's
            // final wait accepts either outcome.
            Fragment setPassword = s.shown("SettingPasswordDialog");
            s.click(setPassword, "xt_tv_submit");
            assertEquals("请输入密码", GameSession.toast());
            // Only the confirmation field is filled, and that is enough for the dialog to submit.
            s.type(setPassword, "xt_et_again_new_password", "abc123");
            s.elapse(1000);
            s.click(setPassword, "xt_tv_submit");
            s.shown("SecondaryAccountListDialog");
            assertEquals("abc123", s.backend.lastRequest("setPassword").get("password"));
            // After the password is set, the small-account list is fetched with the account's
            // token.
            assertEquals(AccountManager.with().getToken(), s.backend.lastRequest("getSubList").get("token"));
        }
    }

    /**
     * Enters the number, sends a code, checks the countdown and that a pause and resume resets it,
     * then logs in with the code the stub issued for that number.
     */
    private static void smsLogin(GameSession s, Fragment form, String mobile) {
        s.type(form, "xt_edit_phone", mobile);
        // A forced collection right before sending: the countdown that the click starts must still
        // run after it.
        System.gc();
        s.click(form, "xt_send_code");
        // While counting down, the button text is the remaining seconds, one or two digits
        // followed by s, for example 59s.
        s.idleUntil(() -> s.text(form, "xt_send_code").matches("\\d{1,2}s"));
        assertEquals("发送验证码成功!", GameSession.toast());
        // the player leaves the game during the countdown and comes back: a code may be asked for again
        s.controller.pause().resume();
        assertEquals("重新获取", s.text(form, "xt_send_code"));
        assertTrue(s.view(form, "xt_send_code").isClickable());
        // smsCode gives the code the stub issued for this mobile, so the login passes the
        // backend's check.
        s.type(form, "xt_edit_verification_code", s.backend.smsCode(mobile));
        // The event count before the login click, so the wait can tell when a new auth event
        // arrives.
        int before = s.game.events.size();
        s.click(form, "xt_tv_login");
        // Ends on either outcome: a known mobile gives a game event, an unknown one opens
        // SettingPasswordDialog.
        s.idleUntil(() -> s.game.events.size() > before || s.find("SettingPasswordDialog") != null);
    }

    @Test
    public void quickRegistrationRegistersTheGeneratedNameLogsItInAndCreatesItsFirstSmallAccount() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.click(s.shown("AuthSwitchDialog"), "yx_auth_switch_register_tab");
            Fragment form = s.shown("QuickLoginFragment");
            // The form fills in a generated name only after a while, so the test waits for it
            // before reading it.
            s.idleUntil(() -> !s.text(form, "xt_edit_account").isEmpty());
            String name = s.text(form, "xt_edit_account");
            s.click(form, "xt_tv_register");
            // The generated name alone is not enough: registering without a password gives a
            // toast.
            assertEquals("请设置密码", GameSession.toast());

            s.type(form, "xt_edit_password", "abc123");
            s.elapse(1000);
            s.click(form, "xt_tv_register");
            s.shown("SecondaryAccountListDialog");
            // showedToast looks through every toast shown so far, not only the latest, so a later
            // toast cannot hide the registration one.
            assertTrue(ShadowToast.showedToast("注册成功"));
            // Registration then logs in with the generated name, and the account is kept as a
            // QUICK record.
            assertEquals(name, s.backend.lastRequest("login").get("username"));
            assertEquals(name, AccountManager.with().findLoginRecordByType(AuthType.QUICK).get(0).getAccount());
            // the new account has no small account: the list call answers 201 and one is made for it
            assertTrue(s.backend.lastRequest("userPlayRegister").get("nickname").matches("xh.{8}"));
            // One list call before the small account exists and one after it is made.
            assertEquals(2, s.backend.requests("getSubList").size());
        }
    }

    @Test
    public void appAuthorisationLogsInWithTheAppsAccountAndACancelInTheAppIsAFailure() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.youcsy.gameapp";
        // With the platform app's package installed in Robolectric's package manager, the dialog
        // opens on the app-authorisation form.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        try (GameSession s = GameSession.start()) {
            Fragment form = s.shown("AppAuthLoginFragment");
            s.click(form, "yc_app_auth_login");
            // The click starts an activity, and Robolectric keeps the intent so its package and
            // deep link can be checked.
            Intent open = shadowOf(s.game).getNextStartedActivity();
            assertEquals("com.youcsy.gameapp", open.getPackage());
            assertEquals("ycgameapp://sdk/authorization?game_id=1", open.getDataString());

            // the app answers with the broadcast: first the player cancels there, then authorises
            s.game.sendBroadcast(new Intent("com.youcsy.gameapp.authorization").putExtra("code", 101));
            // The first broadcast makes the login fail with the cancel message, and neither an
            // account nor a login record is stored.
            s.idleUntil(() -> "onAuthFailure: 取消登录".equals(s.lastEvent()));
            assertNull(AccountManager.with().getAccount());
            assertTrue(AccountManager.with().findLoginRecordByType(null).isEmpty());
            // Fetches the user info that the stub returns for test001, as the app would hold it
            // after its own login.
            JSONObject user = appLogin(s, "test001", "123456");
            // The success broadcast passes id, username, token and expires_in from that user info,
            // and the game gets the U11 small account.
            s.game.sendBroadcast(new Intent("com.youcsy.gameapp.authorization").putExtra("code", 200)
                    .putExtra("id", user.getInt("id")).putExtra("username", user.getString("username"))
                    .putExtra("token", user.getString("token")).putExtra("expires_in", user.getInt("expires_in")));
            s.idleUntil(() -> s.lastEvent().startsWith("onAuthSuccess"));
            assertEquals("onAuthSuccess: uid=U11 token=" + AccountManager.with().getUserPlayToken(), s.lastEvent());
            assertEquals("test001", AccountManager.with().findLoginRecordByType(AuthType.APP_AUTH).get(0).getAccount());
            // Only the APP_AUTH record exists; the cancelled attempt left none.
            assertEquals(1, AccountManager.with().findLoginRecordByType(null).size());
        }
    }

    /** What the platform app holds after its player logged in there: the backend's user info. */
    private static JSONObject appLogin(GameSession s, String user, String password) throws Exception {
        // Talks to the stub over HTTP at its base URL, outside the SDK. setDoOutput turns the
        // request into a POST whose body is the user name and password, form-encoded but not
        // escaped, so the values must not contain & or =.
        HttpURLConnection login = (HttpURLConnection) new URL(s.backend.baseUrl() + "/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String reply = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Keeps only data.userInfo from the reply; a reply without it throws a JSONException,
        // which fails the test.
        return new JSONObject(reply).getJSONObject("data").getJSONObject("userInfo");
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
        try (GameSession s = GameSession.start()) {
            s.click(s.shown("AuthSwitchDialog"), "yx_auth_switch_account_tab");
            s.click(s.shown("AccountLoginFragment"), "xt_forget_password");
            Fragment forget = s.shown("ForgetPasswordDialog");
            // Ten digits again, which the reset form refuses with its own message.
            s.type(forget, "xt_et_account", "1380000000");
            s.click(forget, "xt_tv_send");
            assertEquals("输入的手机号格式不正确!", GameSession.toast());
            s.type(forget, "xt_et_account", "13800000001");
            // A valid number updates the hint at once, with the middle four digits masked.
            assertEquals("验证码将发送到您的手机：138****0001，请注意查收", s.text(forget, "xt_tv_phone"));
            System.gc(); // a collection before the code is sent must not lose the countdown
            s.click(forget, "xt_tv_send");
            s.idleUntil(() -> "发送验证成功".equals(GameSession.toast()));
            assertEquals("forgetcode", s.backend.lastRequest("manySendCode").get("type"));
            // The button text is passed as the assertion message, so a failure shows what the
            // button actually read.
            assertTrue(s.text(forget, "xt_tv_send"), s.text(forget, "xt_tv_send").matches("\\d{1,2}s"));
            s.controller.pause().resume(); // away from the game and back: the code may be asked for again
            assertEquals("重新获取", s.text(forget, "xt_tv_send"));
            assertTrue(s.view(forget, "xt_tv_send").isClickable());
            s.type(forget, "xt_et_code", s.backend.smsCode("13800000001"));
            // A correct code makes the next step replace the form with the reset dialog.
            s.click(forget, "xt_tv_next");

            Fragment reset = s.shown("ResetPasswordDialog");
            assertNull(s.find("ForgetPasswordDialog"));
            s.type(reset, "xt_et_new_password", "abc123");
            // The two password fields differ, so submitting gives the mismatch toast.
            s.type(reset, "xt_et_again_new_password", "abc124");
            s.click(reset, "xt_tv_submit");
            assertEquals("两次密码输入不一致", GameSession.toast());
            s.type(reset, "xt_et_again_new_password", "abc123");
            s.elapse(1000);
            s.click(reset, "xt_tv_submit");
            // The wait holds until both the success toast has shown and the dialog has closed.
            s.idleUntil(() -> "重置密码成功".equals(GameSession.toast()) && s.find("ResetPasswordDialog") == null);

            // The reset changed the stub's password for test001, and the new password now logs in
            // to U11.
            s.loginWithAccount("test001", "abc123");
            assertTrue(s.lastEvent(), s.lastEvent().startsWith("onAuthSuccess: uid=U11"));
        }
    }
}
