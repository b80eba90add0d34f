/*
 * Shows recharge options as rows that hold either a fixed amount or a custom-amount entry. For
 * each RechargeQuick, the select flag picks the background and text colors, and the user-define
 * flag picks which of the two sub-layouts is visible. Only fixed rows get an amount, a bonus
 * label, a recommend badge and a purchase limit. The adapter reads selection from the items and
 * never changes it, and setData replaces the whole list before redrawing.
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

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.RechargeQuick;

import java.util.ArrayList;
import java.util.List;

/**
 * 快充Adapter
 */
public class RechargeQuickAdapter extends BaseAdapter {

    private final List<RechargeQuick> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RechargeQuick getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        PayConfigHolder viewHolder;
        // position must lie within 0..getCount()-1.
        final RechargeQuick item = this.getItem(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_wallet_quick"), null);
            viewHolder = new PayConfigHolder();
            viewHolder.xt_item =  ResHelper.findViewById(convertView, "xt_item");
            viewHolder.xt_item_fixed_money =  ResHelper.findViewById(convertView, "xt_item_fixed_money");
            viewHolder.xt_image_recommend =  ResHelper.findViewById(convertView, "xt_image_recommend");
            viewHolder.xt_text_money =  ResHelper.findViewById(convertView, "xt_text_money");
            viewHolder.xt_text_give =  ResHelper.findViewById(convertView, "xt_text_give");
            viewHolder.xt_text_limit =  ResHelper.findViewById(convertView, "xt_text_limit");
            viewHolder.xt_text_custom_money =  ResHelper.findViewById(convertView, "xt_text_custom_money");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PayConfigHolder) convertView.getTag();
        }

        //是否选中
        if (item.getIs_select()== 0){
            viewHolder.xt_item.setBackgroundResource(ResHelper.getDrawableId(context,"yc_draw_item_background"));
            viewHolder.xt_text_money.setTextColor(Color.parseColor("#D0D0D0"));
            viewHolder.xt_text_give.setTextColor(Color.parseColor("#ffb500"));
            viewHolder.xt_text_custom_money.setTextColor(Color.parseColor("#D0D0D0"));
        }
        else{
            viewHolder.xt_item.setBackgroundResource(ResHelper.getDrawableId(context,"yc_draw_item_background3"));
            viewHolder.xt_text_money.setTextColor(Color.parseColor("#ffb500"));
            viewHolder.xt_text_give.setTextColor(Color.parseColor("#ffb500"));
            viewHolder.xt_text_custom_money.setTextColor(Color.parseColor("#ffb500"));
        }
        //是否自定义充值
        if (item.getIs_user_define() == 1){
            viewHolder.xt_item_fixed_money.setVisibility(View.GONE);
            viewHolder.xt_text_custom_money.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.xt_item_fixed_money.setVisibility(View.VISIBLE);
            viewHolder.xt_text_custom_money.setVisibility(View.GONE);

            //展示金额
            String recharge = String.valueOf(item.getRecharge());
            viewHolder.xt_text_money.setText(recharge);

            //赠币
            if (item.getGive() > 0)
            {
                viewHolder.xt_text_give.setVisibility(View.VISIBLE);
                viewHolder.xt_text_give.setText(String.format("送%s",item.getGive()));
            }
            else {
                viewHolder.xt_text_give.setVisibility(View.GONE);
            }

            //是否推荐
            if (item.getIs_referee() == 1)
            {
                viewHolder.xt_image_recommend.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.xt_image_recommend.setVisibility(View.GONE);
            }

            //限购次数
            if (item.getRepurchase() == 99)
            {
                viewHolder.xt_text_limit.setVisibility(View.GONE);
            }
            else {
                viewHolder.xt_text_limit.setVisibility(View.VISIBLE);
                viewHolder.xt_text_limit.setText(String.format("限%s次",item.getRepurchase()));
            }
        }

        return convertView;
    }

    /**
     * Always replaces the list; unlike the other adapters there is no append mode. data must not
     * be null.
     */
    public void setData(List<RechargeQuick> data) {
        currentList.clear();
        currentList.addAll(data);
        this.notifyDataSetChanged();
    }

    public static class PayConfigHolder {
        public LinearLayout xt_item;
        public RelativeLayout xt_item_fixed_money;
        public ImageView xt_image_recommend;
        public TextView xt_text_money;
        public TextView xt_text_give;
        public TextView xt_text_limit;
        public TextView xt_text_custom_money;
    }
}
