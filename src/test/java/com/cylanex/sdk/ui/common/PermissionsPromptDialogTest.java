/*
 * Robolectric tests drive the first-launch permissions prompt through a GameSession, which each
 * test closes with try-with-resources. The prompt lists the missing permissions and refuses to
 * confirm until the privacy policy dialog has been confirmed. After that, confirming starts the
 * system permission request, and a granted result leads to the AuthSwitchDialog and the game's
 * onGranted event. The second test shows that cancelling the prompt reports onDenied to the game
 * at first launch. When the prompt appears again during a login call, cancelling it reports
 * onDeclinePrivacyAgreement to the login callbacks and opens no auth dialog.
 */
package com.cylanex.sdk.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.PermissionsDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.game.GameSession;

@RunWith(RobolectricTestRunner.class)
public class PermissionsPromptDialogTest {

    @Test
    public void theFirstLaunchPromptNeedsThePrivacyBoxAndOnConfirmRequestsTheMissingPermissions() throws Exception {
        try (GameSession session = GameSession.firstLaunch()) {
            Fragment prompt = session.shown("PermissionsPromptDialog");
            // The prompt lists two titles, but the request started on confirm carries three
            // permission names, so the two counts are asserted separately.
            assertEquals("[获取设备信息, 获取存储信息]", missingPermissions(session, prompt).toString());

            // Confirming before the privacy policy is accepted is refused with a toast.
            session.click(prompt, "xt_permissions_prompt_confirm");
            assertEquals("请先阅读隐私协议并同意授权!", GameSession.toast());

            // The policy link opens PrivacyPolicyDialog, whose WebView is checked for the
            // agreement page it loaded.
            session.click(prompt, "xt_privacy_policy");
            Fragment policy = session.shown("PrivacyPolicyDialog");
            WebView page = session.view(policy, "xt_privacy_policy");
            assertEquals("https://sdk-host.example/registertreatyframe.html", shadowOf(page).getLastLoadedUrl());
            // Confirming the policy stores check_privacy_policy as true in the default
            // preferences, and after that the second confirm is accepted.
            session.click(policy, "xt_privacy_policy_confirm");
            assertTrue(PreferencesHelper.getDefault().getBoolean("check_privacy_policy"));

            // The prompt is fetched again once the policy dialog is done, before it is confirmed a
            // second time.
            prompt = session.shown("PermissionsPromptDialog");
            session.click(prompt, "xt_permissions_prompt_confirm");
            // Robolectric records the permission request as an activity started for result, and
            // its intent carries the names being asked for.
            Intent request = shadowOf(session.game).getNextStartedActivityForResult().intent;
            String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertEquals(3, asked.length);
            // The names are granted in the shadow application, then a RESULT_OK is delivered with
            // every result 0, which is PackageManager.PERMISSION_GRANTED.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            shadowOf(session.game).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0, 0}));
            session.shown("AuthSwitchDialog");
            // The game sees init first, then the grant, and no denial.
            assertEquals("[onInitSuccess, onGranted]", session.game.events.toString());
            // The shown flag and the cached SDK version 2.2.1 are persisted once the permissions
            // are granted.
            assertTrue(PreferencesHelper.getDefault().getBoolean("show_permissions_dialog"));
            assertEquals("2.2.1", PreferencesHelper.getDefault().getString("sdk_last_cache_version"));
        }
    }

    @Test
    public void decliningThePromptIsADenialAndInsideLoginADeclinedPrivacyAgreement() throws Exception {
        try (GameSession session = GameSession.firstLaunch()) {
            // At first launch, cancelling the prompt reports onDenied to the game right after
            // onInitSuccess.
            session.click(session.shown("PermissionsPromptDialog"), "xt_permissions_prompt_cancel");
            assertEquals("[onInitSuccess, onDenied]", session.game.events.toString());

            // Each login callback appends its own name here, so the list shows exactly which ones
            // fired and in what order.
            List<String> login = new ArrayList<>();
            YCSDKApi.with().login(new OnAuthCallbacks() {
                @Override
                public void onAuthSuccess(AuthResult result) {
                    login.add("onAuthSuccess");
                }

                @Override
                public void onAuthFailure(String msg) {
                    login.add("onAuthFailure");
                }

                @Override
                public void onDeclinePrivacyAgreement() {
                    login.add("onDeclinePrivacyAgreement");
                }
            });
            // During login the prompt shows again; cancelling it reaches only
            // onDeclinePrivacyAgreement, and no AuthSwitchDialog is created.
            session.click(session.shown("PermissionsPromptDialog"), "xt_permissions_prompt_cancel");
            assertEquals("[onDeclinePrivacyAgreement]", login.toString());
            assertNull(session.find("AuthSwitchDialog"));
        }
    }

    /**
     * Reads the outer list's last adapter item (its footer) through getView, then finds the inner
     * list inside it by the permissions_description_list id. It collects each
     * PermissionsDescription title in adapter order. The footer must exist, because an empty outer
     * adapter would ask for position -1.
     */
    private static List<String> missingPermissions(GameSession session, Fragment prompt) {
        ListView content = session.view(prompt, "xt_permissions_description_list");
        ListAdapter withFooter = content.getAdapter();
        ListView list = withFooter.getView(withFooter.getCount() - 1, null, content)
                .findViewById(ResHelper.getId(session.game, "permissions_description_list"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((PermissionsDescription) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
