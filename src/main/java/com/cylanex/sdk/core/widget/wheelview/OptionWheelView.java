/*
 * A single wheel that shows each item by its preview text. The selection is read back as the
 * position in the list passed to setAdapter.
 */
package com.cylanex.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * 选项滚轮：一个滚轮，显示各项的 createWheelPreviewText()
 */
public class OptionWheelView extends WheelView {

    public OptionWheelView(Context context) {
        this(context, null);
    }

    public OptionWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the wheel's adapter with a new one over the given list.
     */
    public void setAdapter(List<? extends IWheelViewItemCallback> items) {
        setWheelAdapter(new ArrayWheelAdapter<>(items));
    }

    public WheelView getFirstWheelView() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayWheelAdapter<T> firstAdapter() {
        return (ArrayWheelAdapter<T>) getWheelAdapter();
    }

    public Result getSelectedResultIndex() {
        Result result = new Result();
        // Only the one wheel's position is filled in.
        result.index1 = getCurrentItem();
        return result;
    }

    /**
     * 选中项的位置
     */
    public static class Result {
        public int index1;
    }
}
