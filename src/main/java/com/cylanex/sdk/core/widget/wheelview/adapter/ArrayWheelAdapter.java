/*
 * Gives WheelView its item count and row text; items implementing IWheelViewItemCallback supply
 * their own text, and any other item goes through String.valueOf, which turns a null item into
 * "null".
 */
package com.cylanex.sdk.core.widget.wheelview.adapter;

import com.cylanex.sdk.core.widget.wheelview.IWheelViewItemCallback;

import java.util.List;

/**
 * 滚轮列表适配器；列表为 null 时没有选项
 */
public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The index must lie within 0..getItemsCount()-1.
     */
    public T getItem(int index) {
        return items.get(index);
    }

    /**
     * The text a wheel row shows for the item.
     */
    public String getItemText(int index) {
        T item = getItem(index);
        return item instanceof IWheelViewItemCallback ? ((IWheelViewItemCallback) item).createWheelPreviewText() : String.valueOf(item);
    }
}
