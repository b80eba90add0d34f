/*
 * Backs a list of welfare coin records. setDataChanged fills or extends the internal list and asks
 * the list to redraw. getView binds each record's type category, amount, type name and creation
 * time into four text views of an inflated row. Rows are recycled through a ViewHolder kept in the
 * view's tag, so views are looked up by name only when a row is first inflated.
 */
package com.cylanex.sdk.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.WelfareCoinRecord;

import java.util.ArrayList;
import java.util.List;

public class WelfareCoinRecordAdapter extends BaseAdapter {

    private final List<WelfareCoinRecord> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public WelfareCoinRecord getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable once setDataChanged replaces
        // or appends items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context context = parent.getContext();
        WelfareCoinRecord record = getItem(position);
        if (convertView == null) {
            // With null as the root, inflate does not apply the layout params declared on the
            // row's root element.
            convertView = LayoutInflater.from(context).inflate(
                    ResHelper.getLayout(context, "yc_item_welfare_coin_record"),
                    null
            );
            viewHolder = new ViewHolder();
            viewHolder.tvType = ResHelper.findViewById(convertView, "xt_tv_type");
            viewHolder.tvAmount = ResHelper.findViewById(convertView, "xt_tv_amount");
            viewHolder.tvMode = ResHelper.findViewById(convertView, "xt_tv_mode");
            viewHolder.tvTime = ResHelper.findViewById(convertView, "xt_tv_time");
            convertView.setTag(viewHolder);
        } else {
            // Relies on the recycled view having come from this adapter, with the ViewHolder set
            // as its tag in the branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvType.setText(record.getType_cate());
        viewHolder.tvAmount.setText(record.getAmount());
        viewHolder.tvMode.setText(record.getType_name());
        viewHolder.tvTime.setText(record.getCreatetime());
        return convertView;
    }

    private static class ViewHolder {
        public TextView tvType;
        public TextView tvAmount;
        public TextView tvMode;
        public TextView tvTime;
    }

    /**
     * With clear=true the contents are replaced (for example by a first page); with clear=false
     * they are appended. Duplicates are not filtered, and a null list makes addAll throw.
     */
    public void setDataChanged(List<WelfareCoinRecord> records, boolean clear) {
        if (clear) {
            currentList.clear();
        }
        currentList.addAll(records);
        notifyDataSetChanged();
    }
}
