/*
 * Supplies rows of notice messages to a ListView from an in-memory list that setDataChanged
 * replaces or extends. getView binds a shortened title, the description, the publish time and a
 * read-state label, reusing recycled row views through a ViewHolder held in the view tag.
 */
package com.cylanex.sdk.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.NoticeMessageList;

import java.util.ArrayList;
import java.util.List;

public class NoticeMessageAdapter extends BaseAdapter {

    /**
     * Backs every adapter query; positions are list indexes, and getItemId simply echoes the
     * position.
     */
    private final List<NoticeMessageList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public NoticeMessageList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        NoticeMessageList message = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Lookups run only when a new row is inflated, and the tagged holder lets recycled
            // rows skip them.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_notice_message"), null);
            holder = new ViewHolder();
            holder.title = ResHelper.findViewById(convertView, "xt_notice_tv_title");
            holder.desc = ResHelper.findViewById(convertView, "xt_notice_tv_desc");
            holder.time = ResHelper.findViewById(convertView, "xt_notice_tv_time");
            holder.status = ResHelper.findViewById(convertView, "xt_notice_tv_status");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = message.getTitle();
        // A title over 11 characters keeps its first 11 and gains "...", so a 20-character title
        // is shown as 14 characters.
        if (title.length() > 11) {
            title = title.substring(0, 11) + "...";
        }

        holder.title.setText(title);
        holder.desc.setText(message.getDescription());
        holder.time.setText(String.format("发布于%s", message.getCreateTime()));
        // isRead 1 shows the read label in #8a8a8a, and any other value shows the unread label in
        // #0FC8C8. Setting both text and color each time keeps recycled rows from showing stale
        // state.
        if (message.getIsRead() == 1) {
            holder.status.setText("已读");
            holder.status.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            holder.status.setText("未读");
            holder.status.setTextColor(Color.parseColor("#0FC8C8"));
        }

        return convertView;
    }

    public void setDataChanged(List<NoticeMessageList> result) {
        setDataChanged(result, true);
    }

    /**
     * Clears the list first only when isRefresh is true, so load-more pages are appended after the
     * existing rows. The one-argument overload always replaces.
     */
    public void setDataChanged(List<NoticeMessageList> result, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(result);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView title;
        public TextView desc;
        public TextView time;
        public TextView status;
    }
}
