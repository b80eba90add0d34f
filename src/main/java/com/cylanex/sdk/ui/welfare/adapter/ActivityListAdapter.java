/*
 * Feeds a ListView with rebate activity rows. The rows come from an internal list that
 * setDataChanged appends to or replaces, and getView draws each row through a cached ViewHolder.
 * Each row shows the title, with the type name after a bar when one is present. It also shows a
 * running or ended status, worked out by comparing the current time with the item's end time. Its
 * button takes its label, background and enabled state from pid_type, and a click passes the row's
 * item to the consumer given to setOnRebateApplyCallbacks.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.content.ContextCompat;
import com.cylanex.sdk.core.util.DateHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RebateActivityList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter {
    /**
     * 数据源
     */
    private final List<RebateActivityList> currentList = new ArrayList<>();
    /**
     * Read when the button is clicked, not when the row is bound, so a callback set after rows are
     * drawn still takes effect; null makes clicks do nothing.
     */
    private OnConsumer<RebateActivityList> onRebateApplyCallbacks;

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RebateActivityList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; no field of the item is used.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final RebateActivityList item = getItem(position);
        ViewHolder holder;
        // With no view to recycle, the layout is inflated by resource name and its child views are
        // looked up once and cached in a ViewHolder stored as the view's tag; recycled rows read
        // the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_activity_list"), null);
            holder = new ViewHolder();
            holder.txtActivityStatus = ResHelper.findViewById(convertView, "txtActivityStatus");
            holder.txtActivityTitle = ResHelper.findViewById(convertView, "txtActivityTitle");
            holder.txtApplyType = ResHelper.findViewById(convertView, "txtApplyType");
            holder.ac_iv_item_dot = ResHelper.findViewById(convertView, "ac_iv_item_dot");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // pid_type 0 gets the apply label (申请返利) on the accent background; every other value, not
        // only 1, gets the automatic label (自动返利) on the plain background.
        if (item.getPid_type() == 0) {
            holder.txtApplyType.setText("申请返利");
            holder.txtApplyType.setBackground(
                    ContextCompat.getDrawable(context, ResHelper.getDrawableId(context, "yc_draw_accent_button"))
            );
        } else {
            holder.txtApplyType.setText("自动返利");
            holder.txtApplyType.setBackground(
                    ContextCompat.getDrawable(context, ResHelper.getDrawableId(context, "yc_draw_item_background"))
            );
        }

        // Both now and the end time go through DateHelper.findDateByTimestamp; a null result
        // leaves that stamp at 0, so a null end date counts as already past whenever the current
        // time converts.
        Date sDate = DateHelper.findDateByTimestamp(String.valueOf(System.currentTimeMillis()));
        long sStamp = 0L;
        if (sDate != null) {
            sStamp = sDate.getTime();
        }
        long eStamp = 0L;
        Date eDate = DateHelper.findDateByTimestamp(item.getEndtime());
        if (eDate != null) {
            eStamp = eDate.getTime();
        }

        // Shown as ended only when activity_time is 0 and the end stamp is not after now, so an
        // end equal to now reads as ended; any other activity_time value always shows as running.
        if (item.getActivity_time() == 0 && eStamp <= sStamp) {
            holder.txtActivityStatus.setText("已结束");
        } else {
            holder.txtActivityStatus.setText("进行中");
        }

        if (item.getPid_type() == 0) { //申请
            // Only pid_type 0 buttons can be enabled: activity_time 1 always enables,
            // activity_time 0 enables only before the end time, and any other activity_time value
            // leaves the button disabled even though the status reads running.
            boolean enabled = item.getActivity_time() == 1 || (item.getActivity_time() == 0 && eStamp > sStamp);
            holder.txtApplyType.setEnabled(enabled);
        } else {
            holder.txtApplyType.setEnabled(false);
        }

        // A title "A" with type name "B" shows "A|B"; a null or empty type name shows the title
        // alone.
        if (TextUtils.isEmpty(item.getType_name())) {
            holder.txtActivityTitle.setText(item.getTitle());
        } else {
            holder.txtActivityTitle.setText(String.format("%s|%s", item.getTitle(), item.getType_name()));
        }

        // A new listener is set on every bind, so a recycled button passes the item at its current
        // position and not the one it was first drawn for.
        holder.txtApplyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRebateApplyCallbacks != null) {
                    onRebateApplyCallbacks.accept(item);
                }
            }
        });

        return convertView;
    }

    /**
     * With clear false the new items go after the existing ones, and duplicates are kept; with
     * clear true they replace them. Either way the list is told to redraw.
     */
    public void setDataChanged(List<RebateActivityList> list, boolean clear) {
        if (clear) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnRebateApplyCallbacks(OnConsumer<RebateActivityList> onRebateApplyCallbacks) {
        this.onRebateApplyCallbacks = onRebateApplyCallbacks;
    }

    private static class ViewHolder {
        private TextView txtActivityStatus;
        public TextView txtActivityTitle;
        public TextView txtApplyType;
        public ImageView ac_iv_item_dot;
    }
}
