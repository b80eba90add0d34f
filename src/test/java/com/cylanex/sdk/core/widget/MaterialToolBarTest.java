/*
 * Checks that setting the navigation icon size on a toolbar inside a real activity resizes its
 * first child, the back arrow. The size given is compared against getWidth and getHeight, so it is
 * taken as pixels.
 */
package com.cylanex.sdk.core.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialToolBarTest {

    @Test
    public void aNewNavigationIconSizeResizesTheBackArrow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialToolBar toolBar = new MaterialToolBar(activity);
        activity.setContentView(toolBar);
        toolBar.setNavigationIconSize(40);
        // Layout runs on the main looper, so the arrow's width and height only reflect the new
        // size once pending tasks are drained.
        shadowOf(Looper.getMainLooper()).idle();
        View arrow = toolBar.getChildAt(0);
        assertEquals(40, arrow.getWidth());
        assertEquals(40, arrow.getHeight());
    }
}
