/*
 * The start command's launcher (not a test: Surefire's includes don't match its name). It starts
 * the backend stand-in on 127.0.0.1, points the SDK at it with the system property
 * cylanex.sdk.host, runs the game stand-in under Robolectric, and prints the SDK's log, what the
 * game's callbacks returned and the view tree of what shows; the screen goes to
 * target/game-start.png. Run: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.game.GameStart
 */
package stubs.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendStub backend = new BackendStub();
        System.setProperty("cylanex.sdk.host", backend.start());
        ShadowLog.stream = System.out;
        try (ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup()) {
            GameActivity game = controller.get();
            Dialog dialog = null;
            for (int i = 0; i < 200 && (dialog == null || !dialog.isShowing()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
                Thread.sleep(50);
            }
            System.out.println("[game] callbacks: " + game.events);
            View screen = game.getWindow().getDecorView();
            print(screen, "");
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                for (Fragment fragment : game.getFragmentManager().getFragments()) {
                    if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog) {
                        System.out.println("[game] dialog showing: " + fragment.getClass().getName());
                    }
                }
                print(window, "");
                canvas.drawColor(0x99000000);
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            File png = new File("target/game-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[game] screen " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view, String indent) {
        String id = view.getId() > 0 && view.getResources() != null ? " #" + entryName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String hidden = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println("[game] " + indent + view.getClass().getSimpleName() + id + text + " "
                + view.getWidth() + "x" + view.getHeight() + hidden);
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String entryName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
