/*
 * Robolectric test of PreferencesHelper.getDefault(). Missing keys yield false, null or the
 * supplied default. Stored boolean, string and long values read back through later getDefault()
 * calls, and remove makes a key read as null again.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {

    @Test
    public void valuesPersistAcrossInstancesAndMissingKeysGiveDefaults() {
        // The application is registered before any preference access.
        ApplicationWrapper.register(RuntimeEnvironment.getApplication());
        assertFalse(PreferencesHelper.getDefault().getBoolean("show_permissions_dialog"));
        assertNull(PreferencesHelper.getDefault().getString("secondary_account_uid"));
        // The two-argument getString returns its default when the key has never been stored.
        assertEquals("2.2.1", PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.2.1"));

        PreferencesHelper.getDefault().put("show_permissions_dialog", true);
        PreferencesHelper.getDefault().put("secondary_account_uid", "U11");
        // Three value types go under separate keys, each read back with its own typed getter
        // below.
        PreferencesHelper.getDefault().put("refresh_time", 42L);

        assertTrue(PreferencesHelper.getDefault().getBoolean("show_permissions_dialog", false));
        assertEquals("U11", PreferencesHelper.getDefault().getString("secondary_account_uid"));
        assertEquals(42L, PreferencesHelper.getDefault().getLong("refresh_time", 0));

        // After remove, the one-argument getString gives null again rather than the old value.
        PreferencesHelper.getDefault().remove("secondary_account_uid");
        assertNull(PreferencesHelper.getDefault().getString("secondary_account_uid"));
    }
}
