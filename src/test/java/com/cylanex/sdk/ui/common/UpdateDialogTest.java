/*
 * Raises the backend seed's latest_version above the SDK's own version, so the startup check shows
 * a non-cancelable UpdateDialog. A watcher on the dialog's button records every text it shows and
 * whether it can be clicked at that moment. The test then follows the button from preparing,
 * through download progress, to install. The final ACTION_VIEW intent must carry the APK MIME
 * type, and the file at its path must hold the downloaded body.
 */
package com.cylanex.sdk.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendStub;
import stubs.game.GameSession;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void aNewerVersionShowsTheUpdatePromptWhoseButtonDownloadsAndInstallsTheApk() throws Exception {
        // With the seed answering 2.3.0, the 2.2.1 that the SDK sends in getUpdateResult counts as
        // outdated.
        String seed = BackendStub.defaultSeed().replace("\"latest_version\": \"2.2.1\"", "\"latest_version\": \"2.3.0\"");
        try (GameSession session = GameSession.start(new BackendStub(seed))) {
            Fragment update = session.shown("UpdateDialog");
            assertEquals("2.2.1", session.backend.lastRequest("getUpdateResult").get("version"));
            assertFalse(((android.app.DialogFragment) update).isCancelable());

            TextView button = session.view(update, "xt_tv_confirm_submit");
            List<String> texts = new ArrayList<>();
            // Each text change is recorded with a suffix when the button cannot be clicked, so the
            // sequence proves the button stays locked during the download.
            button.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    texts.add(s + (button.isClickable() ? "" : " (not clickable)"));
                }

                public void afterTextChanged(Editable s) {
                }
            });
            session.click(update, "xt_tv_confirm_submit");
            // The download runs asynchronously, so the session idles until the install text
            // appears before the sequence is checked.
            session.idleUntil(() -> texts.contains("立即安装"));
            assertEquals("[准备下载... (not clickable), 下载中 100% (not clickable), 立即安装]", texts.toString());
            Intent install = shadowOf(session.game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded file is read back from the intent's URI path, and its bytes must
            // equal the body the backend served.
            assertEquals("stand-in apk 2.2.1", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
        }
    }
}
