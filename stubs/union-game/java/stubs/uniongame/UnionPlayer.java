/*
 * The player in front of the union game stand-in, under Robolectric: finds the SDK's shown
 * dialogs' views by id name, taps and types, and waits (idling the main looper) for what the
 * union listeners get. Not part of the SDK.
 */
package stubs.uniongame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.ui.common.PermissionsPromptDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public final class UnionPlayer {

    private UnionPlayer() {
    }

    /** Allows the permissions, agrees to the privacy prompt and logs in with account and password. */
    public static void logIn(String account, String password) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionsPromptDialog.PERMISSION);
        tap("xt_privacy_policy_check");
        tap("xt_permissions_prompt_confirm");
        tap("yx_auth_switch_account_tab");
        type("xt_edit_account", account);
        type("xt_edit_password", password);
        tap("xt_tv_login");
    }

    /** Waits until a union listener got an event starting with this text, and returns it. */
    public static String await(UnionGameActivity game, String prefix) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (game.events) {
                for (String event : game.events) {
                    if (event.startsWith(prefix)) {
                        return event;
                    }
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + prefix + " in " + game.events);
    }

    public static void tap(String idName) throws InterruptedException {
        view(idName).performClick();
    }

    public static void type(String idName, String text) throws InterruptedException {
        ((TextView) view(idName)).setText(text);
    }

    /** The shown view with this id in the top-most showing dialog that has it, waiting for it. */
    public static View view(String idName) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int d = ShadowDialog.getShownDialogs().size() - 1; d >= 0; d--) {
                Dialog dialog = ShadowDialog.getShownDialogs().get(d);
                View view = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
                if (view != null && view.isShown()) {
                    return view;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no view " + idName + " shows");
    }
}
