/*
 * The union start command's launcher (not a test: Surefire's includes don't match its name). It
 * starts the backend stand-in on 127.0.0.1, points the SDK at it with the system property
 * cylanex.sdk.host, runs the union game stand-in under Robolectric, logs in through the SDK's
 * plug-in as test001 and prints the SDK's and the union's log and what the union listeners got.
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=org.junit.runner.JUnitCore -Dexec.args=stubs.uniongame.UnionGameStart
 */
package stubs.uniongame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class UnionGameStart {

    @Test
    public void start() throws Exception {
        BackendStub backend = new BackendStub();
        System.setProperty("cylanex.sdk.host", backend.start());
        ShadowLog.stream = System.out;
        try (ActivityController<UnionGameActivity> controller = Robolectric.buildActivity(UnionGameActivity.class).setup()) {
            UnionGameActivity game = controller.get();
            UnionPlayer.logIn("test001", "123456");
            UnionPlayer.await(game, "onLogin");
            System.out.println("[union game] the union listeners got: " + game.events);
        } finally {
            backend.stop();
        }
    }
}
