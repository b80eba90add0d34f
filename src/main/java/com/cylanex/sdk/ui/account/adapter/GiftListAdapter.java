/*
 * Shows a list of gift packs; each row binds a game icon loaded through ImageManagerImpl, the pack
 * name, its key, an end time and a copy button. Each row's views are looked up once, when it is
 * first inflated, and kept in a ViewHolder in the tag. setDataChanged either replaces or extends
 * the backing list and then redraws.
 */
package com.cylanex.sdk.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.model.GiftList;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包列表Adapter
 */
public class GiftListAdapter extends BaseAdapter {

    private final List<GiftList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GiftList getItem(int position) {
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
        final GiftList item = this.getItem(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_gift_list"), null);
            viewHolder = new ViewHolder();
            viewHolder.ivGameIcon = ResHelper.findViewById(convertView, "xt_iv_game_icon");
            viewHolder.tvGiftName = ResHelper.findViewById(convertView, "xt_tv_gift_name");
            viewHolder.tvActivationCode = ResHelper.findViewById(convertView, "xt_tv_activation_code");
            viewHolder.tvValidPeriod = ResHelper.findViewById(convertView, "xt_tv_valid_period");
            viewHolder.tvCopy = ResHelper.findViewById(convertView, "xt_tv_copy");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is bound on every call, not only on inflation, so a recycled row is pointed at
        // this pack's icon instead of the previous one's.
        ImageManagerImpl.with().bind(viewHolder.ivGameIcon, item.getGame_icon());
        viewHolder.tvGiftName.setText(item.getName());
        viewHolder.tvActivationCode.setText(item.getKey());
        viewHolder.tvValidPeriod.setText(String.format("有效期至：%s", item.getEndtime()));
        // A new listener is set on each bind so that the captured item always matches the row on
        // screen; a listener kept from inflation would copy the key of whichever pack first used
        // this view.
        viewHolder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is passed to TextHelper.plainText together with a callback that shows
                // the success toast.
                TextHelper.plainText(item.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("礼包码复制成功!");
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * clean true replaces the rows; clean false appends after the existing ones without removing
     * duplicates. data must not be null.
     */
    public void setDataChanged(List<GiftList> data, boolean clean) {
        if (clean) {
            currentList.clear();
        }
        currentList.addAll(data);
        this.notifyDataSetChanged();
    }


    private static class ViewHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvActivationCode;
        public TextView tvValidPeriod;
        public TextView tvCopy;
    }
}
