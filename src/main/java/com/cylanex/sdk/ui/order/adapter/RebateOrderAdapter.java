/*
 * Binds rebate order rows for a ListView from an in-memory list that callers fill through
 * setDataChanged. getView reuses rows through a ViewHolder stored in the view's tag. It fills the
 * order number and apply time with the value part coloured, loads the game icon, and maps the
 * status code to a label, text colour and background drawable. It also shows a dot while the order
 * is unread, and setOrderReadState marks one matching item read and redraws, which hides its dot.
 */
package com.cylanex.sdk.ui.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RebateOrderList;

import java.util.ArrayList;
import java.util.List;

public class RebateOrderAdapter extends BaseAdapter {
    private final List<RebateOrderList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RebateOrderList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list is replaced or
        // reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context pContext = parent.getContext();
        RebateOrderList model = getItem(position);
        if (null == convertView) {
            // Inflated with no parent, so the item layout's root layout parameters are not
            // applied. The holder is stored as the view's tag and read back when the row is
            // reused.
            convertView = LayoutInflater.from(pContext)
                    .inflate(ResHelper.getLayout(pContext, "yc_item_rebate_order"), null);
            viewHolder = new ViewHolder();
            viewHolder.txtOrderNo = ResHelper.findViewById(convertView, "txtOrderNo");
            viewHolder.imgGame = ResHelper.findViewById(convertView, "imgGame");
            viewHolder.xt_iv_record_dot = ResHelper.findViewById(convertView, "xt_iv_record_dot");
            viewHolder.txtGameName = ResHelper.findViewById(convertView, "txtGameName");
            viewHolder.txtApplyStatus = ResHelper.findViewById(convertView, "txtApplyStatus");
            viewHolder.txtApplyTime = ResHelper.findViewById(convertView, "txtApplyTime");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setSpannableStringBuilder(viewHolder.txtOrderNo, "订单编号：" + model.getBtOrderNumber());
        viewHolder.txtGameName.setText(model.getGameName());
        ImageManagerImpl.with().bind(viewHolder.imgGame, model.getIcon());
        setSpannableStringBuilder(viewHolder.txtApplyTime, "申请时间：" + model.getCreateTime());
        // Statuses 0, 1, 3 and 2 each get their own label, with 3 and 2 sharing colour and
        // background. Any other value leaves txtApplyStatus as it was, which on a reused row is
        // the previous row's label and style.
        if (model.getStatus() == 0) {
            setTxtApplyStatus(pContext, viewHolder, "审核中", Color.parseColor("#FF28A848"), "yc_draw_item_background8");
        } else if (model.getStatus() == 1) {
            setTxtApplyStatus(pContext, viewHolder, "已审核", Color.parseColor("#0FC8C8"), "yc_draw_item_background2");
        } else if (model.getStatus() == 3) {
            setTxtApplyStatus(pContext, viewHolder, "已发放", Color.parseColor("#fff9f9f9"), "yc_draw_item_background");
        } else if (model.getStatus() == 2) {
            setTxtApplyStatus(pContext, viewHolder, "已驳回", Color.parseColor("#fff9f9f9"), "yc_draw_item_background");
        }

        // Only isRead equal to 1 hides the unread dot; every other value shows it.
        if (model.getIsRead() == 1) {
            viewHolder.xt_iv_record_dot.setVisibility(View.GONE);
        } else {
            viewHolder.xt_iv_record_dot.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void setTxtApplyStatus(Context pContext, ViewHolder viewHolder, String statusText, int color, String backgroundName) {
        viewHolder.txtApplyStatus.setText(statusText);
        viewHolder.txtApplyStatus.setTextColor(color);
        viewHolder.txtApplyStatus.setBackgroundResource(ResHelper.getDrawableId(pContext, backgroundName));
    }

    /**
     * Colours from index 5 to the end, which skips the five-character prefix each caller adds. For
     * "订单编号：A12" the span covers 5 to 8, so only A12 is coloured. SPAN_EXCLUSIVE_INCLUSIVE lets
     * text appended at the end take the colour too.
     */
    private void setSpannableStringBuilder(TextView textView, String textStr) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(textStr);
        //指定文本的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#f9f9f9"));
        sb.setSpan(colorSpan, 5, textStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(sb);
    }

    /**
     * With clear true the list is replaced; otherwise the new items are appended. The list must
     * not be null, since addAll would throw.
     */
    public void setDataChanged(List<RebateOrderList> list, boolean clear) {
        if (clear) {
            currentList.clear();
        }
        currentList.addAll(list);
        LogHelper.d("刷新充值返利列表：" + currentList.size());
        notifyDataSetChanged();
    }

    /**
     * Stops at the first item whose id matches. The view is redrawn only if a match was found, so
     * an item not in the list changes nothing.
     */
    public void setOrderReadState(RebateOrderList item) {
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getId() == item.getId()) {
                currentList.get(i).setIsRead(1);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public static class ViewHolder {
        private TextView txtOrderNo;
        public ImageView imgGame;
        public ImageView xt_iv_record_dot;
        public TextView txtGameName;
        public TextView txtApplyStatus;
        public TextView txtApplyTime;
    }

}
