/*
 * Shows wallet transaction records as plain text rows of category, amount, type name and creation
 * time, each copied from a WalletRecord as it is, with no formatting. Rows reuse recycled views
 * through a ViewHolder in the tag, and setDataChanged either replaces or extends the list before
 * redrawing.
 */
package com.cylanex.sdk.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.WalletRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包流水Adapter
 */
public class WalletRecordAdapter extends BaseAdapter {

    private final List<WalletRecord> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public WalletRecord getItem(int position) {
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
        // position must lie within 0..getCount()-1.
        final WalletRecord item = this.getItem(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_wallet_record"), null);
            viewHolder = new ViewHolder();
            viewHolder.tvType = ResHelper.findViewById(convertView, "xt_tv_type");
            viewHolder.tvAmount = ResHelper.findViewById(convertView, "xt_tv_amount");
            viewHolder.tvMode = ResHelper.findViewById(convertView, "xt_tv_mode");
            viewHolder.tvTime = ResHelper.findViewById(convertView, "xt_tv_time");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values are shown exactly as the record holds them, so any sign or currency text has to
        // be in the data already.
        viewHolder.tvType.setText(item.getType_cate());
        viewHolder.tvAmount.setText(item.getAmount());
        viewHolder.tvMode.setText(item.getType_name());
        viewHolder.tvTime.setText(item.getCreatetime());

        return convertView;
    }

    /**
     * clean true replaces the rows; clean false appends after the existing ones without removing
     * duplicates. data must not be null.
     */
    public void setDataChanged(List<WalletRecord> data, boolean clean) {
        if (clean) {
            currentList.clear();
        }
        currentList.addAll(data);
        this.notifyDataSetChanged();
    }


    private static class ViewHolder {
        public TextView tvType;
        public TextView tvAmount;
        public TextView tvMode;
        public TextView tvTime;
    }
}
