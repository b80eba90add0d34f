/*
 * View wiring helpers: a throttled click listener, a text-change callback, a list height
 * calculation and a run-once-on-attach hook. Each helper installs its own listener object, so
 * state such as the last click time belongs to that one view.
 */
package com.cylanex.sdk.core.util;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;

public class ViewHelper {
    private static final long SINGLE_CLICK_INTERVAL = 1000;

    /**
     * 防止连续点击：距上次有效点击不足1秒的点击被忽略
     */
    public static void setSingleClick(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starting one interval in the past lets the first click through immediately;
            // setOnClickListener replaces any listener set earlier.
            private long lastClickTime = -SINGLE_CLICK_INTERVAL;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClickTime >= SINGLE_CLICK_INTERVAL) {
                    lastClickTime = now;
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 每次文字变化后回调当前文字
     */
    public static void setOnAfterTextChangedListener(EditText editText, final Callback.Callable<String> callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText; addTextChangedListener
                // adds rather than replaces, so repeated calls stack callbacks.
                callback.call(s.toString());
            }
        });
    }

    /**
     * 按所有行的高度设置 ListView 的高度（用于嵌套在列表中的列表）
     */
    public static void autoCalculateListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // The width limit is the list's current width, which is 0 until the list has been laid
        // out.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item gets a newly created row view with no recycling, measured with unbounded
            // height.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * view 已附着到窗口时立即执行，否则在附着时执行一次
     */
    public static void addOnAttachStateChangeListener(final View view, final OnConsumer<View> onAttached) {
        if (view.isAttachedToWindow()) {
            onAttached.accept(view);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing the listener first makes the callback run on the first attach only.
                v.removeOnAttachStateChangeListener(this);
                onAttached.accept(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
