package stubs.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.auth.UserApiDispatcher;
import com.cylanex.sdk.ui.data.model.PayConfigUtils;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.pay.WebPayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        // A game process starts with the SDK's default: after a small-account switch, log in again automatically.
        UserApiDispatcher.with().setAfterSwitchAccountAutoLogin(true);
        // ... and has not fetched the wallet's recharge options yet (the menu asks for them).
        PayConfigUtils.payConfigBeanList.clear();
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
        submitAccountLogin(account, password);
        idleUntil(() -> game.events.size() > before && game.events.get(game.events.size() - 1).startsWith("onAuth"));
    }

    /** Types the account and password in the login dialog's account tab and taps login, without waiting for an answer. */
    public void submitAccountLogin(String account, String password) {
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

    /**
     * Runs the main looper one task at a time until this fragment is added, and no further: for a
     * move the player makes before the page's first reply is shown. Fails after ten seconds.
     */
    public Fragment stepUntilShown(String simpleName) {
        for (int i = 0; i < 500 && find(game.getFragmentManager(), simpleName) == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                waitFor(() -> false, 20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Fragment fragment = find(game.getFragmentManager(), simpleName);
        assertNotNull(simpleName, fragment);
        return fragment;
    }

    /**
     * Runs the main looper until every request the SDK sent (and image load) is answered and its answer handled:
     * nothing runs on the SDK's workers or is due on the looper for 100 ms. For a screen filled by several answers,
     * and at the end of each test, so that no reply lands in the next one (the SDK's statics and the main looper
     * outlive a Robolectric test). Fails after ten seconds.
     */
    public static void drain() {
        ThreadPoolExecutor workers;
        try {
            Field field = TaskControllerImpl.class.getDeclaredField("executor");
            field.setAccessible(true);
            workers = (ThreadPoolExecutor) field.get(TaskControllerImpl.with());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int i = 0, quiet = 0; quiet < 5; i++) {
            assertTrue("the SDK's requests are still running", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = workers.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, without running the main looper, until the condition holds or the time (ms) is up. */
    public boolean waitFor(BooleanSupplier condition, int millis) {
        for (int i = 0; i < millis / 5 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets this much time pass on the main looper's clock (a second tap on a single-click button, a delayed step). */
    public void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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

    /** Opens the menu as the float window does (YCSDKApi.showMenu(true)), taps an entry and returns the page it shows. */
    public Fragment menuPage(String entryId, String pageName) {
        YCSDKApi.with().showMenu(true);
        click(shown("MenuFragment"), entryId);
        return shown(pageName);
    }

    /** As {@link #shown}, in another of the SDK's activities (the pay page). */
    public Fragment shown(Activity activity, String simpleName) {
        idleUntil(() -> find(activity.getFragmentManager(), simpleName) != null);
        return find(activity.getFragmentManager(), simpleName);
    }

    /** The pay page the SDK started from the game, started as Android would start it. */
    public WebPayActivity payPage() {
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(WebPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * What a browser does with the pay page, since Robolectric's WebView runs no script: it follows
     * the page's form to the cashier page and hands what that page holds for the order to the page's
     * "android" interface (payRes), then taps its button (payResConfirm) when {@code confirm}.
     */
    public void payPageReports(WebPayActivity page, boolean confirm) throws Exception {
        WebView web = page.findViewById(ResHelper.getId(page, "web_pay_content"));
        String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, form.find());
        String cashier;
        try (java.io.InputStream in = new URL(form.group(1)).openStream()) {
            cashier = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher report = Pattern.compile("android\\.payRes\\('([^']*)'\\)").matcher(cashier);
        assertTrue(cashier, report.find());
        Object android = shadowOf(web).getJavascriptInterface("android");
        call(android, "payRes", report.group(1));
        if (confirm) {
            call(android, "payResConfirm");
        }
        settle();
    }

    private static void call(Object target, String name, String... args) throws Exception {
        Method method = args.length == 0 ? target.getClass().getMethod(name) : target.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        method.invoke(target, (Object[]) args);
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

    public void type(Fragment fragment, String idName, String text) {
        this.<TextView>view(fragment, idName).setText(text);
    }

    /** The row of a list at this position, as its adapter binds it. */
    public View row(Fragment fragment, String listIdName, int position) {
        ListView list = view(fragment, listIdName);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row of a list at this position. */
    public void clickRow(Fragment fragment, String listIdName, int position) {
        ListView list = view(fragment, listIdName);
        list.performItemClick(row(fragment, listIdName, position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the back arrow of a page's toolbar (MaterialToolBar: the arrow is its first child). */
    public void back(Fragment fragment, String toolbarIdName) {
        this.<ViewGroup>view(fragment, toolbarIdName).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view in a row (see {@link #row}). */
    public static String text(View row, String idName) {
        return ResHelper.<TextView>findViewById(row, idName).getText().toString();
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
        try {
            // The game closes with no request of this test still on its way, and none that closing starts.
            drain();
            controller.close();
            drain();
        } finally {
            backend.stop();
            System.clearProperty("cylanex.sdk.host");
        }
    }
}
