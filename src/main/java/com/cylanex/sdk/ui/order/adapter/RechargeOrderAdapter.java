/*
 * Binds recharge order rows for a ListView from an in-memory list that setDataChanged replaces or
 * extends. getView reuses rows through a ViewHolder stored in the view's tag. It writes the order
 * number, time, goods name and amount, and styles the status label and amount by status code. It
 * also makes the order number tappable so it can be copied.
 */
package com.cylanex.sdk.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.model.RechargeOrderList;

import java.util.ArrayList;
import java.util.List;

public class RechargeOrderAdapter extends BaseAdapter {
    private final List<RechargeOrderList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RechargeOrderList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so it changes whenever the rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context pContext = parent.getContext();
        RechargeOrderList item = getItem(position);
        if (null == convertView) {
            // Inflated without a parent on first use; the holder is kept in the view's tag so
            // reused rows skip the view lookups.
            convertView = LayoutInflater.from(pContext).inflate(ResHelper.getLayout(pContext,
                    "yc_item_recharge_order"), null);
            viewHolder = new ViewHolder();
            viewHolder.orderId = ResHelper.findViewById(convertView, "xt_tv_spend_order_id");
            viewHolder.orderCreateTime = ResHelper.findViewById(convertView, "xt_tv_spend_order_create_time");
            viewHolder.orderCommName = ResHelper.findViewById(convertView, "xt_tv_spend_order_comm_name");
            viewHolder.orderStates = ResHelper.findViewById(convertView, "xt_tv_spend_order_status");
            viewHolder.orderAmount = ResHelper.findViewById(convertView, "xt_tv_spend_order_amount");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.orderId.setText(String.format("订单号：%s", item.getOrderNumber()));
        viewHolder.orderCreateTime.setText(item.getCreateTime());
        viewHolder.orderCommName.setText(String.format("购买游戏内%s商品", item.getOrderGoodsName()));
        // Statuses 0 and 2 are unpaid, shown in orange; 1 and 4 are finished, shown in grey. Any
        // other value shows no label.
        switch (item.getStatus()) {
            case 0:
                viewHolder.orderStates.setText("待支付");
                viewHolder.orderStates.setTextColor(Color.parseColor("#fff67940"));
                viewHolder.orderAmount.setTextColor(Color.parseColor("#fff67940"));
                break;
            case 1:
                viewHolder.orderStates.setText("支付完成");
                viewHolder.orderStates.setTextColor(Color.parseColor("#969696"));
                viewHolder.orderAmount.setTextColor(Color.parseColor("#aeaeae"));
                break;
            case 2:
                viewHolder.orderStates.setText("未支付");
                viewHolder.orderStates.setTextColor(Color.parseColor("#fff67940"));
                viewHolder.orderAmount.setTextColor(Color.parseColor("#fff67940"));
                break;
            case 4:
                viewHolder.orderStates.setText("已关闭");
                viewHolder.orderStates.setTextColor(Color.parseColor("#969696"));
                viewHolder.orderAmount.setTextColor(Color.parseColor("#aeaeae"));
                break;
            // Only the label is cleared here; orderAmount keeps the colour set when the reused row
            // last showed a known status.
            default:
                viewHolder.orderStates.setText("");
                break;
        }
        // The amount is prefixed with a minus sign, so an amount of 6.00 shows as -6.00.
        viewHolder.orderAmount.setText(String.format("-%s", item.getOrderAmount()));
        // The listener is set on every bind, so a reused row copies its current item's number
        // rather than an earlier one. The Runnable passed to TextHelper.plainText shows the
        // success toast.
        viewHolder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(item.getOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("订单号复制成功!");
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * clear true replaces the rows and false appends them. The list must be non-null because
     * addAll throws on null, so the fragment checks for null before calling.
     */
    public void setDataChanged(List<RechargeOrderList> list, boolean clear) {
        if (clear) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStates;
        public TextView orderAmount;
    }
}
