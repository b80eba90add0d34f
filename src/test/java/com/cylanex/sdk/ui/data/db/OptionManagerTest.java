/*
 * Saves an Option through OptionManager and checks two things. The save callback must receive the
 * very same instance, and getGameId and getGameName must return the Option's first two constructor
 * arguments.
 */
package com.cylanex.sdk.ui.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.open.data.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionManagerTest {

    @Test
    public void savedOptionServesGameIdAndName() {
        ApplicationWrapper.register(RuntimeEnvironment.getApplication());
        final Option option = new Option("5", "Demo", "0", "", "key", false);
        final Option[] saved = new Option[1];
        // The asserts right after save show that onSuccess has already run when save returns;
        // onFailure fails the test with its message.
        OptionManager.with().save(option, new Option.OnOptionSaveCallback() {
            @Override
            public void onSuccess(Option result) {
                saved[0] = result;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });

        assertSame(option, saved[0]);
        assertEquals("5", OptionManager.with().getGameId());
        assertEquals("Demo", OptionManager.with().getGameName());
    }
}
