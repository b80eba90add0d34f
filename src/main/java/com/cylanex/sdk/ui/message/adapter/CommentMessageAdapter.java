/*
 * Feeds comment messages to a ListView from an in-memory list that setDataChanged replaces or
 * extends. Each row shows the message, its time, an optional reply line and a status label, with
 * text colors chosen by the read flag. Recycled row views are reused through a ViewHolder kept in
 * the view tag.
 */
package com.cylanex.sdk.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.CommentMessageList;

import java.util.ArrayList;
import java.util.List;

public class CommentMessageAdapter extends BaseAdapter {

    /**
     * The only backing store: getItem and getView index into it by position, and getItemId is the
     * position.
     */
    private final List<CommentMessageList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public CommentMessageList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        CommentMessageList message = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Views are found only for a freshly inflated row, and the holder is tagged onto it so
            // recycled rows reuse the same references.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_comment_message"), null);
            holder = new ViewHolder();
            holder.message = ResHelper.findViewById(convertView, "xt_feedback_tv_message");
            holder.replyMessage = ResHelper.findViewById(convertView, "xt_feedback_tv_reply_message");
            holder.status = ResHelper.findViewById(convertView, "xt_feedback_tv_status");
            holder.time = ResHelper.findViewById(convertView, "xt_feedback_tv_time");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.message.setText(message.getMessage());
        holder.time.setText(message.getCreateTime());

        // Visibility is set in both branches because row views are recycled; without the GONE
        // branch, a row with a null or empty reply would still show the reply text of an earlier
        // row.
        if (!TextUtils.isEmpty(message.getReplyMessage())) {
            holder.replyMessage.setText(message.getReplyMessage());
            holder.replyMessage.setVisibility(View.VISIBLE);
        } else {
            holder.replyMessage.setVisibility(View.GONE);
        }

        // Read flag 1 dims both the message and the reply to #8a8a8a, and any other value uses
        // #f9f9f9. The reply is colored even when hidden, so the color is already right when a
        // later row reuses the view and shows it.
        holder.message.setTextColor(
                message.getIsRead() == 1 ?
                        Color.parseColor("#8a8a8a") :
                        Color.parseColor("#f9f9f9"));

        holder.replyMessage.setTextColor(
                message.getIsRead() == 1 ?
                        Color.parseColor("#8a8a8a") :
                        Color.parseColor("#f9f9f9"));

        // Status 1 selects the replied label in #8a8a8a. Every other value, including 0, selects
        // the not-replied label in #0FC8C8.
        if (message.getStatus() == 1) {
            holder.status.setText("已回复");
            holder.status.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            holder.status.setText("未回复");
            holder.status.setTextColor(Color.parseColor("#0FC8C8"));
        }

        return convertView;
    }

    public void setDataChanged(List<CommentMessageList> result) {
        setDataChanged(result, true);
    }

    /**
     * isRefresh true clears the list before adding, so the items replace what was shown; false
     * appends them after the existing rows. Either way the ListView is told to redraw.
     */
    public void setDataChanged(List<CommentMessageList> result, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(result);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView message;
        public TextView replyMessage;
        public TextView status;
        public TextView time;
    }
}
