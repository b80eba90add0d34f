/*
 * Drives a pull-to-refresh layout that wraps a three-item ListView with synthetic drags, and
 * counts the refresh and load-more callbacks it fires. Each test builds on the state that setUp
 * prepares, and the list's translationY shows how far the content is held pulled. A finish call
 * ends a refresh or a load-more. The looper must then run long enough for the content to settle
 * before the next pull is made.
 */
package com.cylanex.sdk.core.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RefreshViewLayoutTest {
    private RefreshViewLayout layout;
    private ListView list;
    /**
     * JUnit makes a new instance for each test method, so both counters start at zero in every
     * test.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RefreshViewLayout(activity);
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        layout.addView(list);
        layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loads++;
            }
        });
        // Attaching the layout and draining the looper gives it a real height, which pull needs to
        // start upward drags near the bottom edge.
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullDownPastTheHeaderRefreshesAndFinishSettlesIt() {
        // A 30 px drag, moving 6 px per step, stays short of the header: there is no refresh, and
        // the list springs back to zero offset.
        pull(30);
        assertEquals(0, refreshes);
        assertEquals(0, list.getTranslationY(), 0);

        // A 400 px drag, moving 80 px per step, passes the header: one refresh fires, and the list
        // stays pulled down while it runs.
        pull(400);
        assertEquals(1, refreshes);
        assertTrue(list.getTranslationY() > 0);

        layout.finish(ViewRefreshState.Refresh);
        // Two seconds let the content settle; a later pull then fires a second refresh, so
        // finishing re-arms the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list.getTranslationY(), 0);
        pull(400);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullUpAtTheEndLoadsMoreUntilThereIsNoMoreData() {
        pull(-400);
        assertEquals(1, loads);

        // The true flag marks that there is no more data: the footer tip changes, and a further
        // upward pull adds no load.
        layout.finish(ViewRefreshState.LoadMore, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView tip = ResHelper.findViewById(layout, "refresh_footer_tip");
        assertEquals("没有更多数据了", tip.getText().toString());
        assertEquals(0, list.getTranslationY(), 0);
        pull(-400);
        assertEquals(1, loads);

        // A refresh reloads the first page, so loading more works again after it.
        pull(400);
        layout.finish(ViewRefreshState.Refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pull(-400);
        assertEquals(2, loads);
    }

    /**
     * Drags a finger dy pixels down (up when negative) over the layout and lifts it.
     */
    private void pull(float dy) {
        // Down pulls start 40 px below the top and up pulls 40 px above the bottom, so the drag
        // stays inside the layout either way.
        float y = dy > 0 ? 40 : layout.getHeight() - 40;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Five moves 20 ms apart cover dy in equal fifths; for example, dy 400 gives y offsets of
        // 80, 160, 240, 320 and 400.
        for (int step = 1; step <= 5; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, 100, y + dy * step / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // A second of idle time lets any spring-back or refresh animation finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
