/*
 * Turns a list of service questions into rows that show a name and an icon image, and reuses
 * inflated rows through a ViewHolder stored in each view's tag. setDataChanged always replaces the
 * whole list before notifying, so this adapter has no append path.
 */
package com.cylanex.sdk.ui.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.ServiceQuestion;

import java.util.ArrayList;
import java.util.List;

public class ServiceQuestionAdapter extends BaseAdapter {

    private final List<ServiceQuestion> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public ServiceQuestion getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final ServiceQuestion item = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {

            // On first use the layout is inflated without a parent and both child views are looked
            // up once. When a row is recycled, later calls read them back from the tag.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_service_question"), null);
            holder = new ViewHolder();
            holder.ivIcon = ResHelper.findViewById(convertView, "xt_question_item_icon");
            holder.tvName = ResHelper.findViewById(convertView, "xt_question_item_name");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(item.getName());
        // The icon is bound on every call, not only when the row is inflated, because a recycled
        // row still holds the previous item's views.
        ImageManagerImpl.with().bind(holder.ivIcon, item.getIcon());
        return convertView;
    }

    public void setDataChanged(List<ServiceQuestion> newDataList) {
        // Because the list is cleared first, a call with an empty list empties the view.
        currentList.clear();
        currentList.addAll(newDataList);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
    }
}
