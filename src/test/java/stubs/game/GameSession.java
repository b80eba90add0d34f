package stubs.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ResHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

/**
 * Test helper: the game stand-in started against the backend stand-in, and the few moves a player makes
 * (find a shown screen, tap, type), for the job tests. Close it at the end of each test.
 */
public class GameSession implements AutoCloseable {
    public final BackendStub backend;
    public final ActivityController<GameActivity> controller;
    public final GameActivity game;

    private GameSession(BackendStub backend, boolean promptAnswered) throws Exception {
        this.backend = backend;
        // The SDK keeps its context in a static, which outlives a Robolectric test: start from this test's one.
        ApplicationWrapper.register(RuntimeEnvironment.getApplication());
        System.setProperty("cylanex.sdk.host", backend.start());
        if (promptAnswered) {
            // The state a player leaves after agreeing to the privacy and permission prompt once.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            PreferencesHelper.getDefault().put("show_permissions_dialog", true);
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        idleUntil(() -> game.events.contains("onInitSuccess"));
    }

    /** The game started for the first time: the SDK's first dialog is the privacy and permission prompt. */
    public static GameSession firstLaunch() throws Exception {
        return new GameSession(new BackendStub(), false);
    }

    /** The game started after the prompt was answered once: login comes up straight away. */
    public static GameSession start() throws Exception {
        return start(new BackendStub());
    }

    /** As {@link #start()}, with a backend stand-in of the test's own (for instance from another seed). */
    public static GameSession start(BackendStub backend) throws Exception {
        return new GameSession(backend, true);
    }

    /** Logs in with the account tab of the login dialog, as a player types it, and waits for the game's answer. */
    public void loginWithAccount(String account, String password) {
        int before = game.events.size();
        submitAccount(account, password);
        idleUntil(() -> game.events.size() > before && game.events.get(game.events.size() - 1).startsWith("onAuth"));
    }

    /** As {@link #loginWithAccount}, without waiting: for logins that go on to another screen first. */
    public void submitAccount(String account, String password) {
        Fragment dialog = shown("AuthSwitchDialog");
        click(dialog, "yx_auth_switch_account_tab");
        Fragment form = shown("AccountLoginFragment");
        type(form, "xt_edit_account", account);
        type(form, "xt_edit_password", password);
        click(form, "xt_tv_login");
    }

    /** Runs the main looper until the condition holds (background requests included); fails after ten seconds. */
    public void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; game events: " + game.events);
    }

    /** Runs the main looper and lets background requests finish, for a step whose result is that nothing happens. */
    public void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The added fragment (dialogs and pages, in any child fragment manager) whose class has this simple name, or null. */
    public Fragment find(String simpleName) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(game.getFragmentManager(), simpleName);
    }

    private static Fragment find(FragmentManager fm, String simpleName) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.isAdded() && fragment.getClass().getSimpleName().equals(simpleName)) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), simpleName);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** As {@link #find}, waiting for it to show. */
    public Fragment shown(String simpleName) {
        idleUntil(() -> find(simpleName) != null);
        return find(simpleName);
    }

    public <T extends View> T view(Fragment fragment, String idName) {
        View root = fragment.getView() != null ? fragment.getView()
                : ((android.app.DialogFragment) fragment).getDialog().getWindow().getDecorView();
        T view = root.findViewById(ResHelper.getId(game, idName));
        assertNotNull(idName, view);
        return view;
    }

    public void click(Fragment fragment, String idName) {
        View view = view(fragment, idName);
        assertTrue(idName + " is not clickable", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps again once past the SDK's single-click guard (ViewHelper.setSingleClick ignores a tap within a second). */
    public void clickAgain(Fragment fragment, String idName) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(fragment, idName);
    }

    public void type(Fragment fragment, String idName, String text) {
        this.<TextView>view(fragment, idName).setText(text);
    }

    public String text(Fragment fragment, String idName) {
        return this.<TextView>view(fragment, idName).getText().toString();
    }

    /** The text of the last toast shown. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public String lastEvent() {
        return game.events.isEmpty() ? null : game.events.get(game.events.size() - 1);
    }

    @Override
    public void close() {
        controller.close();
        backend.stop();
        System.clearProperty("cylanex.sdk.host");
    }
}
