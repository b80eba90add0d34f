/*
 * Feeds a list of recharge coupons to a ListView. setDataChanged replaces the held list and asks
 * the view to redraw. getView then builds or reuses one row per coupon and fills it with the
 * coupon's check icon, amount, description, expiry and minimum fee. Layouts, view ids and
 * drawables are all looked up by resource name through ResHelper.
 */
package com.cylanex.sdk.ui.recharge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.ArrayList;
import java.util.List;

public class RechargeCouponAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows, written only by setDataChanged. Adding to or removing
     * from the caller's list later does not change what is shown.
     */
    private final List<RechargeOrderCouponList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RechargeOrderCouponList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points at whatever coupon sits at that position
        // after the latest setDataChanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        RechargeOrderCouponList itemData = getItem(position);
        ViewHolder viewHolder;
        // On a row view's first use, inflate it and cache its child views in a ViewHolder stored
        // as the view's tag. Recycled rows then take the else branch and skip the name-based
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_recharge_coupon"), null);
            viewHolder = new ViewHolder();
            viewHolder.xt_root_layout = ResHelper.findViewById(convertView, "xt_root_layout");
            viewHolder.xt_text_view = ResHelper.findViewById(convertView, "xt_text_view");
            viewHolder.xt_tv_voucher_name = ResHelper.findViewById(convertView, "xt_tv_voucher_name");
            viewHolder.xt_iv_check_tag = ResHelper.findViewById(convertView, "xt_iv_check_tag");
            viewHolder.xt_tv_jian = ResHelper.findViewById(convertView, "xt_tv_jian");
            viewHolder.xt_tv_man = ResHelper.findViewById(convertView, "xt_tv_man");
            viewHolder.xt_effective_time = ResHelper.findViewById(convertView, "xt_effective_time");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled row may still show the previous coupon's check
        // state.
        viewHolder.xt_iv_check_tag.setImageResource(itemData.isSelected()
                ? ResHelper.getDrawableId(context, "yc_icon_check_selected")
                : ResHelper.getDrawableId(context, "yc_icon_check_not_selected"));

        // Amounts are shown without trailing zeros: "50.00" becomes "50" and "4.50" becomes "4.5"
        String jianText = itemData.getAmount();
        if (jianText != null) {
            jianText = BigDecimalHelper.formatPlain(jianText);
        }
        viewHolder.xt_tv_jian.setText(jianText);

        viewHolder.xt_tv_voucher_name.setText(itemData.getDesc());
        viewHolder.xt_effective_time.setText("有效期:" + itemData.getExpire());

        String manText = itemData.getStartFee();
        if (manText != null) {
            manText = BigDecimalHelper.formatPlain(manText);
            viewHolder.xt_tv_man.setText("满" + manText + "可用");
        }

        return convertView;
    }

    /**
     * Replaces rather than appends, so passing an empty list empties the view. A null list makes
     * addAll throw after the old rows are already cleared.
     */
    public void setDataChanged(List<RechargeOrderCouponList> data) {
        currentList.clear();
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one row, kept in the row view's tag.
     */
    private static class ViewHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_text_view;
        public TextView xt_tv_voucher_name;// 抵用券名称
        public ImageView xt_iv_check_tag;//抵用券选项
        public TextView xt_tv_jian;
        public TextView xt_tv_man;
        public TextView xt_effective_time;
    }
}
