/*
 * Unit tests for PermissionHelper.onRequestPermissionsResult, using a receiver that logs each call
 * in order. When every result is granted, onPermissionsGranted gets the full list, then the
 * private method annotated with the same request code runs with a null View; the method annotated
 * with another code does not run. With one denial, the permissions are split into granted and
 * denied lists and no annotated method runs.
 */
package com.cylanex.sdk.core.permissions;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelperTest {
    /**
     * The request code under test; the second annotated method uses CODE + 1 so that it must be
     * skipped.
     */
    private static final int CODE = 0x7D0;
    private static final String[] PERMS = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA"};

    /**
     * Declares its granted method as PermissionsPromptDialog does: private, with a View parameter.
     */
    static class Receiver implements PermissionCallbacks {
        final List<String> calls = new ArrayList<>();

        /**
         * The expected log shows this runs with view null, so PermissionHelper has to reach a
         * private method and fill its View argument itself.
         */
        @PermissionGranted(CODE)
        private void requestPermissions(View view) {
            calls.add("annotated:" + view);
        }

        @PermissionGranted(CODE + 1)
        private void otherRequest() {
            calls.add("other");
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            calls.add("granted:" + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            calls.add("denied:" + perms);
        }
    }

    @Test
    public void allGrantedRunsTheCallbackAndThePrivateAnnotatedMethodOfThatCode() {
        Receiver receiver = new Receiver();
        PermissionHelper.onRequestPermissionsResult(receiver, CODE, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Order matters: the onPermissionsGranted entry must come before the annotated method's
        // entry.
        assertEquals(Arrays.asList("granted:" + Arrays.asList(PERMS), "annotated:null"), receiver.calls);
    }

    @Test
    public void aDenialSplitsTheResultAndSkipsTheAnnotatedMethod() {
        Receiver receiver = new Receiver();
        PermissionHelper.onRequestPermissionsResult(receiver, CODE, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Each list holds only its own permission, and nothing annotated appears in the log.
        assertEquals(Arrays.asList("granted:[" + PERMS[0] + "]", "denied:[" + PERMS[1] + "]"), receiver.calls);
    }
}
