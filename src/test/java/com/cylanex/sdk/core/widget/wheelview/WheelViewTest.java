/*
 * Drags wheel views with synthetic touch events and checks what they settle on. The option wheel
 * is read back through its selected index and its first adapter. The time wheel is read back
 * through getTime, its change listener and DateHelper, which turns that value into a Date. Each
 * test aims its drags with a row height of 16 sp text times a line spacing multiplier of 2, which
 * is 32 sp converted to pixels.
 */
package com.cylanex.sdk.core.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void optionWheelReportsTheItemItSettlesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionWheelView wheelView = new OptionWheelView(activity);
        activity.setContentView(wheelView);
        wheelView.setTextSize(16).setLineSpacingMultiplier(2.0f);
        wheelView.setAdapter(Arrays.<IWheelViewItemCallback>asList(() -> "a", () -> "b", () -> "c", () -> "d"));
        // Starting from item 0 means the target index follows from the drag distance alone.
        wheelView.getFirstWheelView().setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows and a bit up: the wheel settles on the third item.
        float itemHeight = 32 * activity.getResources().getDisplayMetrics().scaledDensity;
        // A drag of 2.3 rows up from index 0 is expected to settle two rows on, at index 2, which
        // shows the text "c".
        drag(wheelView, 2.3f * -itemHeight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int index = wheelView.getSelectedResultIndex().index1;
        ArrayWheelAdapter<IWheelViewItemCallback> adapter = wheelView.firstAdapter();
        assertEquals("c", adapter.getItem(index).createWheelPreviewText());
    }

    @Test
    public void timeWheelGivesATimeThatDateHelperReadsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeWheelView timeWheelView = new TimeWheelView(activity);
        activity.setContentView(timeWheelView);
        // The start day is the last day of a 31-day month, so a step of one month lands on a
        // shorter month.
        timeWheelView.setDateShowType(true, true, true).setStartYear(2013).setStartMonth(1).setStartDay(31)
                .setTextSize(16).setLineSpacingMultiplier(2.0f).setItemsVisibleCount(5).setCycle(true).create();
        timeWheelView.setLabels();
        List<String> times = new ArrayList<>();
        // Every reported time string is collected, so the test can check that exactly one change
        // arrives.
        timeWheelView.setOnTimeSelectedChangedListener(times::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new GregorianCalendar(2013, Calendar.JANUARY, 31).getTime(), DateHelper.findDateByTimestamp(timeWheelView.getTime()));

        // One month on: February 2013 has 28 days, so the day wheel moves back to the 28th.
        float itemHeight = 32 * activity.getResources().getDisplayMetrics().scaledDensity;
        // The second child is treated as the month wheel; dragging it up by one row moves it
        // forward one month.
        drag(timeWheelView.getChildAt(1), -itemHeight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The single reported value equals what getTime returns, so the clamped day comes in the
        // same change rather than as a separate one.
        assertEquals(List.of(timeWheelView.getTime()), times);
        assertEquals(new GregorianCalendar(2013, Calendar.FEBRUARY, 28).getTime(), DateHelper.findDateByTimestamp(times.get(0)));
    }

    /**
     * Sends a vertical drag at x 50 starting from y 100: a half-way move, the full move, then the
     * lift at the end point, 50 ms apart; a negative dy drags up.
     */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
    }
}
