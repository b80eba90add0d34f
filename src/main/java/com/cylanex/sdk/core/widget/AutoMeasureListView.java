/*
 * ListView that grows to the combined height of its rows instead of the height its parent offers;
 * every constructor chains to the four-argument one.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * <P>自动计算List高度的ListView</P>
 * 重写或覆盖其中的由Android源码泄露出来的一些方法时，用{@link Override}注释用上，
 * 避免在对Android源码改动后不自知。
 */
public class AutoMeasureListView extends ListView {

    public AutoMeasureListView(Context context) {
        this(context, null);
    }

    public AutoMeasureListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoMeasureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AutoMeasureListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size a MeasureSpec can carry beside its two mode bits;
        // with AT_MOST, ListView measures and sums every row up to that limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
