/*
 * Feeds a ListView with game trade listings from an internal list that setDataChanged appends to
 * or replaces, and getView draws each row through a cached ViewHolder. Each row shows the game
 * icon, title, game name, server, summary, pay amount and a price. The price carries the currency
 * symbol from BigDecimalHelper. The adapter itself sets no click handling on rows.
 */
package com.cylanex.sdk.ui.welfare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.GameTradeList;

import java.util.ArrayList;
import java.util.List;

/**
 *   交易列表适配器
 *
 */
public class TradeListAdapter extends BaseAdapter {

    /**
     * The only data store: getCount, getItem and getView all read it by position, and only
     * setDataChanged changes it.
     */
    private final List<GameTradeList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameTradeList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameTradeList item = getItem(position);
        final Context context = parent.getContext();
        ViewHolder holder;
        // With no view to recycle, the layout is inflated by resource name and its child views are
        // cached in a ViewHolder stored as the tag; recycled rows read it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(ResHelper.getLayout(context, "yc_item_trade_list"), null);

            holder = new ViewHolder();
            holder.tvTitle = ResHelper.findViewById(convertView, "xt_tv_title");
            holder.ivGameIcon = ResHelper.findViewById(convertView, "xt_iv_game_icon");
            holder.ivTag = ResHelper.findViewById(convertView, "xt_iv_tag");
            holder.tvGameName = ResHelper.findViewById(convertView, "xt_tv_game_name");
            holder.tvServer = ResHelper.findViewById(convertView, "xt_tv_server");
            holder.tvSynopsis = ResHelper.findViewById(convertView, "xt_tv_synopsis");
            holder.tvCumulativeConsumption = ResHelper.findViewById(convertView, "xt_tv_cumulative_consumption");
            holder.tvPrice = ResHelper.findViewById(convertView, "xt_tv_price");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageManagerImpl.with().bind(holder.ivGameIcon, item.getIcon());
        holder.tvGameName.setText(item.getGame_name());
        // Server and summary get fixed labels (区服 for server, 简述 for summary), while the pay
        // amount is shown as given, with no label or formatting.
        holder.tvServer.setText(String.format("区服:%s", item.getGame_server()));
        holder.tvSynopsis.setText(String.format("简述:%s", item.getFeatures()));
        holder.tvCumulativeConsumption.setText(item.getPayamount());
        // The currency symbol is put straight before the price string, which is not reformatted;
        // for example, a symbol "¥" and a price "30" show "¥30".
        holder.tvPrice.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), item.getPrice()));
        holder.tvTitle.setText(item.getTitle());
        return convertView;
    }

    /**
     * With clear true the new items replace the old ones, otherwise they are appended after them;
     * a redraw follows either way.
     */
    public void setDataChanged(List<GameTradeList> list, boolean clear) {
        if (clear) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView tvTitle;
        public ImageView ivGameIcon;
        public ImageView ivTag;
        public TextView tvGameName;
        public TextView tvServer;
        public TextView tvSynopsis;
        public TextView tvCumulativeConsumption;
        public TextView tvPrice;
    }
}
