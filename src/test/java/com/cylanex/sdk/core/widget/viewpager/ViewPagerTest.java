/*
 * Checks a ViewPager fed by a FragmentPageAdapter with three fragments. It covers which fragments
 * are attached and marked user-visible, which page selections reach a listener, and how the scroll
 * offset follows the current page. A programmatic jump and a touch swipe are both run on the main
 * looper. Each is then checked through the recorded selections, the fragments' state and
 * getScrollX.
 */
package com.cylanex.sdk.core.widget.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTest {

    @Test
    public void switchesPagesAndTellsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        final List<Integer> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Each supplier returns a fixed instance, so the test can inspect the very fragments it
        // hands to the adapter.
        final Fragment[] pages = {new Fragment(), new Fragment(), new Fragment()};
        pager.setAdapter(new FragmentPageAdapter(activity.getFragmentManager())
                .setDataChanged(() -> pages[0], () -> pages[1], () -> pages[2]));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages[0].isAdded() && pages[0].getUserVisibleHint());
        assertFalse(pages[2].isAdded());

        pager.setCurrentItem(2, false);
        // Selecting the page that is already current adds no second event, so the list holds a
        // single 2.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), selected);
        assertTrue(pages[2].isAdded() && pages[2].getUserVisibleHint());
        assertFalse(pages[0].getUserVisibleHint());
        // Pages sit one width apart, so page 2 scrolls to twice the width.
        assertEquals(2 * pager.getWidth(), pager.getScrollX());

        // A swipe to the right brings back the page before.
        swipe(pager, 50, 250);
        // The idle time lets the pager settle on page 1, which leaves scrollX at one width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(2, 1), selected);
        assertEquals(pager.getWidth(), pager.getScrollX());
    }

    /**
     * Sends a horizontal drag at y 100 as four events 50 ms apart, with one midpoint move;
     * swipe(pager, 50, 250) moves 200 px to the right via x 150.
     */
    private static void swipe(ViewPager pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
