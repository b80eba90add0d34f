package com.cylanex.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cylanex.sdk.core.util.PayControlUtils;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.common.FloatView;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.menu.MenuFragment;
import com.elbeto.sdk.union.plugin.CylaNexSDKPluginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendStub;
import stubs.game.GameSession;

/** What the game gets from the SDK once a player is logged in: notice, float window and menu, exit, logout, role report. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    @Test
    public void theNoticeShowsItsPageAfterLoginAndItsIfFractureSwitchesRecharge_withoutALinkNothingShows() throws Exception {
        String seed = BackendStub.defaultSeed();
        try (GameSession session = GameSession.start(new BackendStub(seed.replace("\"recharge_open\": true", "\"recharge_open\": false")))) {
            session.loginWithAccount("test001", "123456");
            Fragment notice = session.shown("GameNoticeDialog");
            assertEquals("游戏公告", session.text(notice, "xt_tv_title"));
            WebView page = session.view(notice, "xt_tv_content");
            assertEquals(session.backend.baseUrl() + "/download/notice.html", shadowOf(page).getLastLoadedUrl());
            assertEquals(AccountManager.with().getToken(), session.backend.lastRequest("getGameNotice").get("token"));
            assertFalse(PayControlUtils.getInstance().checkCanShow());
        } finally {
            PayControlUtils.getInstance().setCanShow(true);
        }
        try (GameSession session = GameSession.start(new BackendStub(seed.replace("\"href\": \"{base}/download/notice.html\"", "\"href\": \"\"")))) {
            session.loginWithAccount("test001", "123456");
            session.idleUntil(() -> session.backend.lastRequest("getGameNotice") != null);
            session.settle();
            assertNull(session.find("GameNoticeDialog"));
        }
    }

    @Test
    public void theFloatWindowShowsAfterLoginAShakeTogglesItAndATapOpensTheMenu_loggedOutTheMenuOpensLogin() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        try (GameSession session = GameSession.start()) {
            assertFalse(YCSDKApi.with().isShowingFloatWindow());
            session.loginWithAccount("test001", "123456");
            assertTrue(YCSDKApi.with().isShowingFloatWindow());

            shake(sensors);
            assertFalse(YCSDKApi.with().isShowingFloatWindow());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shake(sensors);
            assertTrue(YCSDKApi.with().isShowingFloatWindow());

            View floatView = floatView(session);
            long now = SystemClock.uptimeMillis();
            floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            floatView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            session.shown("MenuFragment");
            assertTrue(session.game.getFragmentManager().findFragmentByTag("cylanex_menu_content") instanceof MenuFragment);

            YCSDKApi.with().logout();
            session.settle();
            assertNull(session.find("MenuFragment"));
            assertFalse(YCSDKApi.with().isShowingFloatWindow());
            YCSDKApi.with().showMenu(true);
            session.shown("AuthSwitchDialog");
            assertNull(session.find("MenuFragment"));
        }
    }

    @Test
    @Config(shadows = CylaNexSDKPluginTest.ProcessEnd.class)
    public void theExitDialogTellsTheGameOnConfirmOnlyAndExitEndsTheProcess() throws Exception {
        try (GameSession session = GameSession.start()) {
            List<String> exits = new ArrayList<>();
            YCSDKApi.with().showExitGameAlertDialog(() -> exits.add("onCallback"));
            Fragment dialog = session.shown("MsgAlertDialog");
            assertEquals("退出游戏/是否退出游戏", session.text(dialog, "xt_tv_title") + "/" + session.text(dialog, "xt_tv_content"));
            session.click(dialog, "xt_tv_cancel");
            session.settle();
            assertNull(session.find("MsgAlertDialog"));
            assertTrue(exits.isEmpty());

            YCSDKApi.with().showExitGameAlertDialog(() -> exits.add("onCallback"));
            session.click(session.shown("MsgAlertDialog"), "xt_tv_confirm");
            assertEquals("[onCallback]", exits.toString());

            assertEquals("process killed", assertThrows(IllegalStateException.class, () -> YCSDKApi.with().exit()).getMessage());
            assertTrue(session.game.isFinishing());
            assertTrue(shadowOf(session.game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
    }

    @Test
    public void logoutAlwaysCallsBackOneAndWithATokenTellsTheBackendHalfASecondLater() throws Exception {
        try (GameSession session = GameSession.start()) {
            List<Integer> codes = new ArrayList<>();
            YCSDKApi.with().setOnLogoutCallback(codes::add);
            session.loginWithAccount("test001", "123456");
            String token = AccountManager.with().getToken();

            YCSDKApi.with().logout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[1]", codes.toString());
            assertEquals("", AccountManager.with().getToken());
            assertNull(AccountManager.with().getSecondaryAccount());
            assertNull(session.backend.lastRequest("logout"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            session.idleUntil(() -> session.backend.lastRequest("logout") != null && session.backend.lastRequest("getUserLogintimeSum") != null);
            assertEquals(token, session.backend.lastRequest("getUserLogintimeSum").get("token"));
            assertEquals(token, session.backend.lastRequest("logout").get("token"));

            YCSDKApi.with().logout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            session.settle();
            assertEquals("[1, 1]", codes.toString());
            assertEquals(1, session.backend.requests("logout").size());
        }
    }

    @Test
    public void theRoleReportSendsTheRoleOnceLoggedInAndNothingBefore() throws Exception {
        try (GameSession session = GameSession.start()) {
            List<String> results = new ArrayList<>();
            OnUserPlayerCharactersCallbacks callbacks = new OnUserPlayerCharactersCallbacks() {
                @Override
                public void onSuccess() {
                    results.add("onSuccess");
                }

                @Override
                public void onFailure(String msg) {
                    results.add("onFailure: " + msg);
                }
            };
            YCSDKApi.with().setUserPlayerCharacters(role(), callbacks);
            session.settle();
            assertNull(session.backend.lastRequest("setUserPlayInfo"));
            assertTrue(results.isEmpty());

            session.loginWithAccount("test001", "123456");
            YCSDKApi.with().setUserPlayerCharacters(role(), callbacks);
            session.idleUntil(() -> !results.isEmpty());
            assertEquals("[onSuccess]", results.toString());
            Map<String, String> sent = session.backend.lastRequest("setUserPlayInfo");
            assertEquals("U11", sent.get("uid"));
            assertEquals(AccountManager.with().getToken(), sent.get("token"));
            String[] keys = {"serverid", "servername", "roleid", "rolename", "rolelevel", "roleviplevel", "rolegold",
                    "rolediamond", "roleprofession", "reincarnationlevel", "combat", "extend"};
            StringBuilder values = new StringBuilder();
            for (String key : keys) {
                values.append(sent.get(key)).append('/');
            }
            assertEquals("S2/二区/R7/剑客/30/5/1000/20/战士/2转/8800/{\"guild\":\"x\"}/", values.toString());
        }
    }

    private static RoleBody role() {
        RoleBody role = new RoleBody();
        role.setServerId("S2");
        role.setServerName("二区");
        role.setRoleId("R7");
        role.setRoleName("剑客");
        role.setRoleLevel("30");
        role.setRoleVipLevel("5");
        role.setRoleGold("1000");
        role.setRoleDiamond("20");
        role.setRoleProfession("战士");
        role.setReincarnationLevel("2转");
        role.setCombat("8800");
        role.setExtend("{\"guild\":\"x\"}");
        return role;
    }

    private static void shake(SensorManager sensors) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 0f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View floatView(GameSession session) {
        ViewGroup content = session.game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no float window");
    }
}
