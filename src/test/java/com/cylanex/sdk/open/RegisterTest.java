/*
 * Starts the game activity against a stub backend and checks that it registers from its config
 * asset. It then checks that register with a null Option reports a failure to the game's init
 * callbacks. The stub's address is set as a system property before each test, and the stub is
 * stopped after pending replies are drained.
 */
package com.cylanex.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylanex.sdk.open.data.Option;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStub;
import stubs.game.GameActivity;
import stubs.game.GameSession;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final BackendStub backend = new BackendStub();

    /**
     * The backend field's initializer can throw a checked exception, so every constructor must
     * declare it.
     */
    public RegisterTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("cylanex.sdk.host", backend.start());
    }

    @After
    public void tearDown() {
        // No reply of this test may land in the next one.
        GameSession.drain();
        backend.stop();
    }

    @Test
    public void theGameRegistersFromItsConfigAssetAndANullOptionIsReportedAsAFailure() throws Exception {
        try (ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup()) {
            GameActivity game = controller.get();
            // Up to 100 rounds of draining the looper and sleeping 20 ms give the init reply about
            // two seconds of real time to arrive.
            for (int i = 0; i < 100 && !game.events.contains("onInitSuccess"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(game.events.toString(), game.events.contains("onInitSuccess"));

            YCSDKApi.with().register(game, (Option) null, game.initCallbacks);
            // The failure is the last event the game recorded.
            assertEquals("onInitFailure: 请检查SDK初始化参数option == null", game.events.get(game.events.size() - 1));
        }
    }
}
