/*
 * Feeds a ListView with voucher rows from an internal list and draws each row through a cached
 * ViewHolder. Each row shows the plain amount, a use threshold, the name, range and expiry, and a
 * status button styled by is_receive. Extra markers appear when is_term is 1. Tapping the row's
 * rlStart area passes the item to the consumer from setOnReceiveCallback. notifyDataChanged then
 * marks the matching list entry as received, so the next redraw shows the claimed style, while
 * setDataChanged loads new items or appends more.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.DiscountList;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券listview适配器
 */
public class DiscountListAdapter extends BaseAdapter {

    /**
     * 数据源
     */
    private final List<DiscountList> currentList = new ArrayList<>();

    /**
     * Read at click time; while it is null, taps on rlStart do nothing.
     */
    private OnConsumer<DiscountList> onReceiveCallback;

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public DiscountList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiscountList item = getItem(position);
        final Context context = parent.getContext();
        ViewHolder holder;
        // With no view to recycle, the layout is inflated by name and its ten child views are
        // looked up once into a ViewHolder kept as the tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(ResHelper.getLayout(context, "yc_item_discount"), null);
            holder = new ViewHolder();
            holder.tvDiscountDenomination = ResHelper.findViewById(convertView, "xt_tv_discount_denomination");
            holder.tvUseCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            holder.tvStatus = ResHelper.findViewById(convertView, "xt_tv_status");
            holder.rlStart = ResHelper.findViewById(convertView, "rlStart");
            holder.tvDiscountName = ResHelper.findViewById(convertView, "xt_tv_discount_name");
            holder.tvDiscountRange = ResHelper.findViewById(convertView, "xt_tv_discount_range");
            holder.tvDiscountValidityPeriod = ResHelper.findViewById(convertView, "xt_tv_discount_validity_period");
            holder.xt_tv_receive_tip = ResHelper.findViewById(convertView, "xt_tv_receive_tip");
            holder.xt_iv_infinite_receive = ResHelper.findViewById(convertView, "xt_iv_infinite_receive");
            holder.xt_ll_margin = ResHelper.findViewById(convertView, "xt_ll_margin");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Drops the amount's trailing zeros, e.g. "10.00" becomes "10" and "4.50" becomes "4.5".
        final String discountDenomination = BigDecimalHelper.formatPlain(item.getAmount());
        holder.tvDiscountDenomination.setText(discountDenomination);
        // is_receive 0 shows the claim label (立即领取) in dark gold on the highlighted background;
        // any other value shows the claimed label (已领取) in grey on the plain background.
        if (item.getIs_receive() == 0) { //可以领取
            holder.tvStatus.setText("立即领取");
            holder.tvStatus.setTextColor(Color.parseColor("#693E02"));
            holder.tvStatus.setBackgroundResource(
                    ResHelper.getDrawableId(context, "yc_draw_item_background5")
            );
        } else {
            holder.tvStatus.setText("已领取");
            holder.tvStatus.setTextColor(Color.parseColor("#D0D0D0"));
            holder.tvStatus.setBackgroundResource(
                    ResHelper.getDrawableId(context, "yc_draw_item_background")
            );
        }

        // is_term 1 shows the unlimited badge, and if that voucher is also received (is_receive 1)
        // the receive tip appears and the bottom padding drops from 5dp to 2dp. Every branch sets
        // the badge, the tip and the padding, so a recycled row keeps none of these from a
        // previous item.
        if (item.getIs_term() == 1) { //是否无限领取
            holder.xt_iv_infinite_receive.setVisibility(View.VISIBLE);
            if (item.getIs_receive() == 1) {
                holder.xt_tv_receive_tip.setVisibility(View.VISIBLE);
                holder.xt_ll_margin.setPadding(0, 0, 0, DisplayHelper.dp2px(context, 2));
            } else {
                holder.xt_tv_receive_tip.setVisibility(View.GONE);
                holder.xt_ll_margin.setPadding(0, 0, 0, DisplayHelper.dp2px(context, 5));
            }
        } else {
            holder.xt_iv_infinite_receive.setVisibility(View.GONE);
            holder.xt_tv_receive_tip.setVisibility(View.GONE);
            holder.xt_ll_margin.setPadding(0, 0, 0, DisplayHelper.dp2px(context, 5));
        }

        // Drops the threshold's last three characters, e.g. "100.00" gives "满100可用".
        final String useCondition = item.getThreshold().substring(0, item.getThreshold().length() - 3);
        holder.tvUseCondition.setText(String.format("满%1$s可用", useCondition));
        holder.tvDiscountName.setText(item.getName());
        // Range and expiry are shown as given after their fixed labels; because String.format is
        // used, a null value prints as "null".
        holder.tvDiscountRange.setText(String.format("适用范围:%s", item.getRange()));
        final String discountValidityPeriod = item.getExpire();
        holder.tvDiscountValidityPeriod.setText(String.format("有效期至:%s", discountValidityPeriod));

        // The listener covers the whole rlStart area and is rebuilt on each bind so it captures
        // this row's item; it fires whatever the is_receive value.
        holder.rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReceiveCallback != null) {
                    onReceiveCallback.accept(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Finds the first entry whose id equals the given item's id, sets that list entry's is_receive
     * to 1 and redraws; the argument itself is not changed, and with no match nothing changes and
     * no redraw happens.
     */
    public void notifyDataChanged(DiscountList item) {
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getId() == item.getId()) {
                currentList.get(i).setIs_receive(1);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * With clear true the new items replace the old ones; otherwise they are appended after them,
     * duplicates included. A redraw follows in both cases.
     */
    public void setDataChanged(List<DiscountList> list, boolean clear) {
        if (clear) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnReceiveCallback(OnConsumer<DiscountList> onReceiveCallback) {
        this.onReceiveCallback = onReceiveCallback;
    }

    public static class ViewHolder {
        public TextView tvDiscountDenomination;
        public TextView tvUseCondition;
        public TextView tvStatus;
        public RelativeLayout rlStart;
        public TextView tvDiscountName;
        public TextView tvDiscountRange;
        public TextView tvDiscountValidityPeriod;
        public TextView xt_tv_receive_tip;
        public ImageView xt_iv_infinite_receive;
        public LinearLayout xt_ll_margin;
    }
}
