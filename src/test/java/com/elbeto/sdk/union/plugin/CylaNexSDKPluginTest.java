/*
 * Runs the union plug-in end to end against a local backend. Each test builds a UnionGameActivity,
 * UnionPlayer taps through the SDK's screens, and the test awaits the event the plug-in reports to
 * the game. setUp points the SDK at the backend through the cylanex.sdk.host system property
 * before the activity is built. tearDown drains pending replies before stopping the backend, so no
 * reply crosses into the next test. Most tests begin with logIn, which clears the recorded events
 * so later awaits see only new ones.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.common.PictureSelectorProvider;
import com.cylanex.sdk.ui.common.callback.OnPictureSelectedCallbacks;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;
import stubs.game.GameSession;
import stubs.uniongame.UnionGameActivity;
import stubs.uniongame.UnionPlayer;

/** The union jobs, from the union game stand-in through the host stand-in and the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class CylaNexSDKPluginTest {

    /** Ends the "process" where YCSDKApi.exit() kills it, before its System.exit. */
    @Implements(android.os.Process.class)
    public static class ProcessEnd extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Throwing stops the exit path at this call, so the test thread survives and can read
            // the message through assertThrows. Only tests configured with this shadow get it.
            throw new IllegalStateException("process killed");
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own backend and its own
     * recorded requests.
     */
    private final BackendStub backend = new BackendStub();
    private UnionGameActivity game;

    public CylaNexSDKPluginTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        // The property is set before the activity is built and set up, so anything that reads it
        // during that setup sees this backend's address.
        System.setProperty("cylanex.sdk.host", backend.start());
        game = Robolectric.buildActivity(UnionGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // No reply of this test may land in the next one.
        GameSession.drain();
        backend.stop();
    }

    @Test
    public void loginEndsInTheVerifiedSmallAccountAndAWrongPasswordInTheServersMessage() throws Exception {
        UnionPlayer.logIn("test001", "654321");
        // A wrong password reaches the game as onLoginFailed, carrying the server's message.
        assertEquals("onLoginFailed: 账号或密码错误", UnionPlayer.await(game, "onLogin"));

        // past the login button's single-click interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UnionPlayer.type("xt_edit_password", "123456");
        UnionPlayer.tap("xt_tv_login");
        String login = UnionPlayer.await(game, "onLoginSuccess");
        // The success event carries uid U11 and the same token AccountManager holds.
        assertEquals("onLoginSuccess: userId=U11 token=" + AccountManager.with().getUserPlayToken(), login);
        // the plug-in shows the float window in a step of its own, after it tells the game
        idleUntil(() -> YCSDKApi.with().isShowingFloatWindow());
        assertTrue(YCSDKApi.with().isShowingFloatWindow());
    }

    @Test
    public void payMakesAnOrderOfThePayInfoAndAFullDeductionPaysIt_emptyServerPayDataIsRefused() throws Exception {
        logIn();
        game.union.pay(game, new PayInfo("", "60钻石", "S1", "一区", "R1", "勇者"));
        // A PayInfo with empty server pay data is refused before any order is made.
        assertEquals("onPayFailed: server pay data is null", UnionPlayer.await(game, "onPay"));

        game.events.clear();
        // The first argument is JSON with a price of 6 and cp_number CP9. The order request below
        // maps these to orderamount "6" and cpnumber, with a fixed goods name.
        game.union.pay(game, new PayInfo("{\"product_price\":6,\"cp_number\":\"CP9\"}", "", "S1", "一区", "R1", "勇者"));
        // the player pays once the screen shows what is left to pay (its order and coupons answered)
        TextView left = (TextView) UnionPlayer.view("recharge_pay_amount");
        idleUntil(() -> left.getText().length() > 0);
        UnionPlayer.tap("recharge_now_pay");
        assertEquals("onPaySuccess", UnionPlayer.await(game, "onPay"));
        Map<String, String> order = backend.lastRequest("createAdvancePaymentOrder");
        assertEquals("CP9", order.get("cpnumber"));
        assertEquals("游戏充值", order.get("goods_name"));
        assertEquals("6", order.get("orderamount"));
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGamesLogoutListener() throws Exception {
        logIn();
        game.union.logout(game);
        // Logout reports onLogout, hides the float window and leaves the stored token empty.
        assertEquals("onLogout", UnionPlayer.await(game, "onLogout"));
        assertFalse(YCSDKApi.with().isShowingFloatWindow());
        assertEquals("", AccountManager.with().getToken());
    }

    @Test
    @Config(shadows = ProcessEnd.class)
    public void exitOnConfirmTellsTheGameThenEndsTheAppAndCancelDoesNothing() throws Exception {
        game.onBackPressed();
        UnionPlayer.tap("xt_tv_cancel");
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel records no event and doesn't finish the activity.
        assertTrue(game.events.isEmpty());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        // Confirm records onSdkExit, finishes the activity and starts a home intent before
        // killProcess throws, and each of these is checked afterwards.
        assertEquals("process killed", assertThrows(IllegalStateException.class, () -> UnionPlayer.tap("xt_tv_confirm")).getMessage());
        assertEquals("[onSdkExit]", game.events.toString());
        assertTrue(game.isFinishing());
        assertEquals(Intent.CATEGORY_HOME, shadowOf(game).getNextStartedActivity().getCategories().iterator().next());
    }

    @Test
    public void roleReportSendsTheRoleWithTheConstantsTheUnionLacks() throws Exception {
        logIn();
        game.union.reportRoleInfo(new RoleInfo("enterServer", "S1", "一区", "R1", "勇者", "10", ""));
        // The loop polls for up to 200 times 25 ms, about five seconds. If no request arrives,
        // role is null and the next line fails.
        for (int i = 0; i < 200 && backend.lastRequest("setUserPlayInfo") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Map<String, String> role = backend.lastRequest("setUserPlayInfo");
        assertEquals("U11", role.get("uid"));
        assertEquals("S1/一区/R1/勇者/10", role.get("serverid") + "/" + role.get("servername") + "/" + role.get("roleid") + "/" + role.get("rolename") + "/" + role.get("rolelevel"));
        // The fields RoleInfo doesn't carry arrive as the fixed values in this joined string.
        assertEquals("0/0/0/unknown/1转/0/", role.get("roleviplevel") + "/" + role.get("rolegold") + "/" + role.get("rolediamond") + "/" + role.get("roleprofession") + "/" + role.get("reincarnationlevel") + "/" + role.get("combat") + "/" + role.get("extend"));
    }

    @Test
    public void smallAccountSwitchIsVerifiedForTheGamesSwitchListenerAndWithoutOneIsAUnionLogout() throws Exception {
        logIn();
        switchTo("U12");
        String switched = UnionPlayer.await(game, "onTrumpetSwitch");
        assertEquals("onTrumpetSwitch: userId=U12 token=" + AccountManager.with().getUserPlayToken(), switched);
        idleUntil(() -> YCSDKApi.with().isShowingFloatWindow());
        assertTrue(YCSDKApi.with().isShowingFloatWindow());

        // With the switch listener removed, the same switch reaches the game as a union logout.
        game.union.setOnTrumpetSwitchListener(null);
        switchTo("U11");
        assertEquals("onLogout", UnionPlayer.await(game, "onLogout"));
    }

    @Test
    public void anActivityResultReachesThePictureSelectorsCaller() throws Exception {
        File picked = new File(game.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        // Both storage permissions are granted so the selector doesn't stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final AtomicReference<File> result = new AtomicReference<>();
        PictureSelectorProvider.with().show(game, new OnPictureSelectedCallbacks() {
            @Override
            public void onResult(File file) {
                result.set(file);
            }
        });
        UnionPlayer.tap("picture_selector_gallery");
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        // The shadow delivers the result to the pending request, with the file's Uri as data.
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Only the delivered file's content is compared, so a copy of the picked file also passes.
        assertEquals("jpeg", new String(Files.readAllBytes(result.get().toPath()), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms come to ten seconds. If the condition never holds, the method
        // returns silently and the caller's assertion reports the failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private void logIn() throws Exception {
        UnionPlayer.logIn("test001", "123456");
        UnionPlayer.await(game, "onLoginSuccess");
        game.events.clear();
    }

    /** The player switches to the small account in the SDK's menu. */
    private void switchTo(String uid) throws Exception {
        YCSDKApi.with().showMenu(true);
        UnionPlayer.tap("menu_item_secondary_account");
        ListView list = (ListView) UnionPlayer.view("refresh_list_view");
        // The list fills asynchronously, so the loop waits up to about five seconds for rows.
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Rows are matched by uid. If none matches, nothing is selected before the switch and
        // confirm taps.
        for (int i = 0; i < list.getCount(); i++) {
            if (uid.equals(((SecondaryAccount) list.getItemAtPosition(i)).getUid())) {
                list.performItemClick(null, i, i);
            }
        }
        UnionPlayer.tap("secondary_account_list_switcher");
        UnionPlayer.tap("xt_tv_confirm");
    }
}
