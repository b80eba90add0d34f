/*
 * Feeds a ListView with gift-pack rows and draws each row through a cached ViewHolder.
 * setDataChanged appends or replaces items and recounts the recharge and free gifts. getView uses
 * those two counts to put a heading on the first recharge row and on the first free row, taking
 * recharge gifts to come first and free gifts to fill the tail of the list. Each row shows the
 * icon, name, content, a remaining-stock bar and text, and either the receive or the copy label
 * according to gift_status. Tapping receive passes the item to the consumer from
 * setOnReceiveCallback, and notifyDataChanged later marks the matching entry as received and
 * stores its key.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.ProgressDrawable;
import com.cylanex.sdk.ui.data.model.GiftList;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包listview适配器
 *
 */
public class GiftListAdapter extends BaseAdapter {

    /**
     * 数据源
     */
    private final List<GiftList> currentList = new ArrayList<>();

    /**
     * Recomputed on every setDataChanged call as the list size minus rechargeGiftCount, so the two
     * counts always add up to the list size.
     */
    private int freeGiftCount = 0;

    private int rechargeGiftCount = 0;

    private OnConsumer<GiftList> onReceiveCallback;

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
        final GiftList item = getItem(position);
        final Context context = parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(ResHelper.getLayout(context, "yc_item_gift"), null);
            holder = new ViewHolder();
            holder.tvTitle = ResHelper.findViewById(convertView, "xt_tv_title");
            holder.ivGameIcon = ResHelper.findViewById(convertView, "xt_gift_icon");
            holder.tvGiftName = ResHelper.findViewById(convertView, "xt_gift_name");
            holder.tvGiftContent = ResHelper.findViewById(convertView, "xt_gift_content");
            holder.tvGiftReceive = ResHelper.findViewById(convertView, "xt_gift_receive");
            holder.tvGiftLast = ResHelper.findViewById(convertView, "xt_gift_last");
            holder.tvGiftCopy = ResHelper.findViewById(convertView, "xt_gift_copy");
            holder.xt_rl_view = ResHelper.findViewById(convertView, "xt_rl_view");
            holder.progress = ResHelper.findViewById(convertView, "xt_gift_progress");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // head is the index where the free block starts when free gifts fill the tail: for
        // example, 5 items with 2 free give head 3, and 3 items all free give head 0. The recharge
        // heading shows only at position 0 and the free heading only at head, each only when that
        // row's own type matches. All other rows hide the title, so recycled rows drop old
        // headings.
        int head = currentList.size() > freeGiftCount ? currentList.size() - freeGiftCount : 0;
        if (rechargeGiftCount > 0 && position == 0 && item.isRecharge()) {
            holder.tvTitle.setText("充值礼包");
            holder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            if (freeGiftCount > 0 && position == head && !item.isRecharge()) {
                holder.tvTitle.setText("免费礼包");
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }
        }
        ImageManagerImpl.with().bind(holder.ivGameIcon, item.getGame_icon());
        //根据领取状态显示不同的label
        if (item.getGift_status() == 1) { //已领取
            holder.tvGiftReceive.setVisibility(View.INVISIBLE);
            holder.tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (item.getGift_status() == 0) {
            holder.tvGiftReceive.setVisibility(View.VISIBLE);
            holder.tvGiftCopy.setVisibility(View.INVISIBLE);
        }
        holder.tvGiftName.setText(item.getName());
        holder.tvGiftContent.setText(item.getContent());
        // A new drawable is built on every bind and set as the progress view's background, so no
        // progress state carries over from a recycled row.
        ProgressDrawable drawable = new ProgressDrawable();
        drawable.setRadius(context, 2);
        // Surplus ends with a one-character suffix that is stripped before parsing as the progress
        // value; a missing one ("" from the parser) gives 0.
        String surplus = item.getSurplus();
        if ((item != null) && (surplus != null) && !surplus.isEmpty()) {
            surplus = surplus.substring(0, surplus.length() - 1);
        }
        drawable.setProgress(BigDecimalHelper.format(surplus).intValue());
        holder.progress.setBackground(drawable);
        // Colours from index 2 to the end of the surplus text; a missing or shorter text stays
        // uncoloured.
        SpannableString spannableString = new SpannableString(item.getSurplus());
        if (spannableString.length() > 2) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffb500")), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tvGiftLast.setText(spannableString);

        // Rebuilt on each bind so the receive label passes this row's item; nothing happens while
        // no consumer is set.
        holder.tvGiftReceive.setOnClickListener(new View.OnClickListener() {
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
     * Finds the first entry with the same id, sets its gift_status to 1, copies the key from the
     * given item and redraws, after which that row shows the copy label. With no match nothing
     * changes. The counts are left alone because the recharge flag is not touched.
     */
    public void notifyDataChanged(GiftList item) {
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getId() == item.getId()) {
                currentList.get(i).setGift_status(1);
                currentList.get(i).setKey(item.getKey());
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Counts the items whose isRecharge is true; 0 for an empty list.
     */
    private int getRechargeGiftCount() {
        int count = 0;
        for (GiftList gift : currentList) {
            if (gift.isRecharge()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Both counts are recomputed over the whole list after the append, so they match the list
     * whether or not clear was set, and they are ready before the redraw calls getView.
     */
    public void setDataChanged(List<GiftList> list, boolean clear) {
        if (clear) {
            currentList.clear();
        }
        currentList.addAll(list);
        rechargeGiftCount = getRechargeGiftCount();
        freeGiftCount = currentList.size() - rechargeGiftCount;
        LogHelper.d("充值礼包个数：" + rechargeGiftCount + "\t免费礼包个数：" + freeGiftCount);
        notifyDataSetChanged();
    }

    public void setOnReceiveCallback(OnConsumer<GiftList> onReceiveCallback) {
        this.onReceiveCallback = onReceiveCallback;
    }

    public static class ViewHolder {
        public TextView tvTitle;
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvGiftContent;
        public TextView tvGiftReceive;
        public RelativeLayout xt_rl_view;
        public View progress;
        public TextView tvGiftLast;
        public TextView tvGiftCopy;
    }
}
