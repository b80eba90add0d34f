/*
 * Shows a list of coupons, one row per coupon, inflating an item layout looked up by name through
 * ResHelper and caching its child views in a ViewHolder kept as the row's tag. Each getView call
 * fills in the currency symbol, amount, start fee, name, range and end time, then styles the row
 * from one TicketType shared by the whole adapter rather than from the coupon itself. Callers fill
 * the list through setDataChanged and pick the style through setType; both redraw, and setType has
 * to run before the first row is drawn.
 */
package com.cylanex.sdk.ui.account.adapter;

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

import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.CouponList;
import com.cylanex.sdk.ui.data.model.TicketType;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表Adapter
 */
public class CouponListAdapter extends BaseAdapter {

    /**
     * Backing list owned by the adapter; callers' lists are added into it, so later changes to a
     * caller's list are not seen until setDataChanged runs again.
     */
    private final List<CouponList> currentList = new ArrayList<>();
    /**
     * One status for every row. It is null until setType is called, and switching on a null enum
     * throws NullPointerException, so getView depends on setType having run first.
     */
    private TicketType ticketType;

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public CouponList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must lie within 0..getCount()-1, otherwise the list throws
        // IndexOutOfBoundsException.
        final CouponList item = this.getItem(position);
        Context context = parent.getContext();
        ViewHolder viewHolder;

        // A new row inflates the layout and resolves each child once; a recycled row skips this
        // and reuses the holder stored in its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResHelper.getLayout(context, "yc_item_coupon_list"), null);
            viewHolder = new ViewHolder();
            viewHolder.leftContainer = ResHelper.findViewById(convertView, "coupon_left_container");
            viewHolder.rightContainer = ResHelper.findViewById(convertView, "coupon_right_container");
            viewHolder.couponState = ResHelper.findViewById(convertView, "coupon_state");
            viewHolder.tvCouponSymbol = ResHelper.findViewById(convertView, "coupon_amount_symbol");
            viewHolder.tvCouponAmount = ResHelper.findViewById(convertView, "xt_tv_coupon_denomination");
            viewHolder.tvUseCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            viewHolder.tvCouponName = ResHelper.findViewById(convertView, "xt_tv_coupon_name");
            viewHolder.tvCouponRange = ResHelper.findViewById(convertView, "xt_tv_coupon_range");
            viewHolder.tvCouponValidityPeriod = ResHelper.findViewById(convertView, "xt_tv_coupon_validity_period");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvCouponSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        // The amount and the start fee keep their decimals but no trailing zeros: "9.90" is shown
        // as "9.9" and "10.00" as "10".
        String amount = BigDecimalHelper.formatPlain(item.getAmount());
        viewHolder.tvCouponAmount.setText(amount);
        String startFee = BigDecimalHelper.formatPlain(item.getStartFee());
        // The start fee fills the %1$s slot, so a fee of 100 gives 满100可用.
        viewHolder.tvUseCondition.setText(String.format("满%1$s可用", startFee));
        viewHolder.tvCouponName.setText(item.getName());
        viewHolder.tvCouponRange.setText(String.format("适用范围:%s", item.getRange()));
        viewHolder.tvCouponValidityPeriod.setText(String.format("有效期至:%s", item.getEndTime()));
        // Every case sets the colors, the stamp visibility and both backgrounds, because a
        // recycled row keeps whatever its previous binding left on it.
        switch (ticketType) {

            // Expired and used rows differ only in the stamp image; both grey out the three amount
            // texts and swap the two container backgrounds.
            case EXPIRED:
                viewHolder.tvCouponSymbol.setTextColor(Color.parseColor("#dedede"));
                viewHolder.tvCouponAmount.setTextColor(Color.parseColor("#dedede"));
                viewHolder.tvUseCondition.setTextColor(Color.parseColor("#dedede"));
                viewHolder.couponState.setVisibility(View.VISIBLE);
                viewHolder.couponState.setImageResource(ResHelper.getDrawableId(context, "yc_icon_coupon_expired"));
                viewHolder.leftContainer.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background"));
                viewHolder.rightContainer.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background10"));
                break;

            case USED:
                viewHolder.tvCouponSymbol.setTextColor(Color.parseColor("#dedede"));
                viewHolder.tvCouponAmount.setTextColor(Color.parseColor("#dedede"));
                viewHolder.tvUseCondition.setTextColor(Color.parseColor("#dedede"));
                viewHolder.couponState.setVisibility(View.VISIBLE);
                viewHolder.couponState.setImageResource(ResHelper.getDrawableId(context, "yc_icon_coupon_used"));
                viewHolder.leftContainer.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background"));
                viewHolder.rightContainer.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background10"));
                break;

            case UNUSED:
                viewHolder.tvCouponSymbol.setTextColor(Color.parseColor("#ffb500"));
                viewHolder.tvCouponAmount.setTextColor(Color.parseColor("#ffb500"));
                viewHolder.tvUseCondition.setTextColor(Color.parseColor("#ffb500"));
                // The stamp is hidden here so that a recycled row last bound as expired or used
                // does not keep showing its image.
                viewHolder.couponState.setVisibility(View.GONE);
                viewHolder.leftContainer.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background3"));
                viewHolder.rightContainer.setBackgroundResource(ResHelper.getDrawableId(context, "yc_draw_item_background"));
                break;
        }

        return convertView;
    }

    /**
     * With clean true the rows are replaced; with clean false the new coupons are appended after
     * the current ones, with no check for duplicates. data must not be null, since addAll would
     * throw.
     */
    public void setDataChanged(List<CouponList> data, boolean clean) {
        if (clean) {
            currentList.clear();
        }
        currentList.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Restyles every row on the next redraw; the coupon data itself is not touched.
     */
    public void setType(TicketType type) {
        this.ticketType = type;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        private RelativeLayout leftContainer;
        private LinearLayout rightContainer;
        private ImageView couponState;
        public TextView tvCouponSymbol;
        public TextView tvCouponAmount;
        public TextView tvUseCondition;
        public TextView tvCouponName;
        public TextView tvCouponRange;
        public TextView tvCouponValidityPeriod;
    }
}
