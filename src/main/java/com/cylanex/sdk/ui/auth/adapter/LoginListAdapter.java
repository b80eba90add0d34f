/*
 * Adapter that keeps its own copy of login records and shows each record's account text in one
 * inflated row. setDataChanged is the only way to fill it: it swaps the whole list and then asks
 * the list view to redraw.
 */
package com.cylanex.sdk.ui.auth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.auth.LoginRecordWindow;
import com.cylanex.sdk.ui.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录记录Adapter：LoginRecordWindow 下拉列表的行，每行一个登录过的账号
 */
public class LoginListAdapter extends BaseAdapter {

    private final List<LoginRecord> currentList = new ArrayList<>();
    /**
     * 行由 window 的下拉列表显示；行的布局取自列表自己的上下文，所以这里不需要保留 window
     */
    public LoginListAdapter(LoginRecordWindow window) {
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public LoginRecord getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (null == convertView) {
            // Rows are recycled, so a new row is inflated only when the list view passes no old
            // one. The account text is reset on every call, so a reused row never keeps an earlier
            // record's text.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_login_record"), null);
        }
        TextView tvAccount = ResHelper.findViewById(convertView, "xt_tv_account");
        tvAccount.setText(getItem(position).getAccount());
        return convertView;
    }

    /**
     * 替换全部记录
     */
    public void setDataChanged(List<LoginRecord> data) {
        currentList.clear();
        currentList.addAll(data);
        this.notifyDataSetChanged();
    }
}
