/*
 * Backs a list view of question entries and shows each entry's title and description in a row
 * inflated from a named layout resource. Rows are reused through a ViewHolder kept in the view's
 * tag. The backing list is filled only through setDataChanged, which replaces or appends and then
 * asks attached views to redraw.
 */
package com.cylanex.sdk.ui.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.QuestionList;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

    /**
     * Only setDataChanged changes this list, so getCount and getItem always reflect the contents
     * last passed to notifyDataSetChanged.
     */
    private final List<QuestionList> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public QuestionList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points to a different entry once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final QuestionList item = currentList.get(position);
        final ViewHolder holder;
        if (convertView == null) {

            // The row is inflated without a parent. The ViewHolder goes into the tag so the else
            // branch can recover both text views when this row is recycled.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_question_list"), null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.tvTitle = ResHelper.findViewById(convertView, "xt_question_list_item_title");
            holder.tvContent = ResHelper.findViewById(convertView, "xt_question_list_item_content");
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(item.getTitle());
        holder.tvContent.setText(item.getDescription());
        return convertView;
    }

    public void setDataChanged(List<QuestionList> newDataList) {
        setDataChanged(newDataList, true);
    }

    /**
     * Starting from [a, b], adding [c] with isRefresh true gives [c], and with false gives [a, b,
     * c]. The list must be non-null, because ArrayList.addAll throws on null, and any clear has
     * already run by then.
     */
    public void setDataChanged(List<QuestionList> newDataList, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(newDataList);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView tvTitle;
        public TextView tvContent;
    }
}
