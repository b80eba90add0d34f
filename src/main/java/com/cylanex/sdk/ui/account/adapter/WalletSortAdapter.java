/*
 * Shows a list of plain strings, one TextView per row, and setDataChanged replaces the whole list
 * each time before redrawing.
 */
package com.cylanex.sdk.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包分类Adapter
 */
public class WalletSortAdapter extends BaseAdapter {

    private final List<String> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public String getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_wallet_sort"), null);
            viewHolder = new ViewHolder();
            viewHolder.textView = ResHelper.findViewById(convertView, "yc_wallet_sort");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly rather than through getItem, with the same result; position must
        // lie within 0..getCount()-1.
        viewHolder.textView.setText(currentList.get(position));
        return convertView;
    }

    /**
     * Replaces the contents; data must not be null, and an empty list leaves the view with no
     * rows.
     */
    public void setDataChanged(List<String> data) {
        currentList.clear();
        currentList.addAll(data);
        this.notifyDataSetChanged();
    }


    /**
     * Kept in the row's tag so that the lookup by name runs only when a row is first inflated.
     */
    private static class ViewHolder {
        public TextView textView;
    }
}
