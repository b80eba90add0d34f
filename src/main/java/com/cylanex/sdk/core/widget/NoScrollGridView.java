/*
 * GridView that grows to the height of all its rows instead of scrolling within the height its
 * parent offers.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * <P>不可滑动GridView</P>
 * <p>
 * 重写或覆盖其中的由Android源码泄露出来的一些方法时，用{@link Override}注释用上，
 * 避免在对Android源码改动后不自知。
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec holds, under AT_MOST, lets GridView measure every row
        // rather than stop at the parent's limit.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
