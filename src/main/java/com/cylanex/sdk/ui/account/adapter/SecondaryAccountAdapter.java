/*
 * Shows a user's secondary accounts with a default tick, a selected highlight and delete, edit and
 * set-default buttons. Button clicks are not handled here: each forwards the row's
 * SecondaryAccount to one of three optional OnConsumer callbacks, and a callback that was never
 * set makes the click do nothing. setDefaultSecondaryAccount changes default state by rewriting
 * the isDefault flag of every item, leaving at most one default. The selected flag is read here
 * but never set by this class.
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

import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 从账号的Adapter
 */
public class SecondaryAccountAdapter extends BaseAdapter {

    /**
     * Each callback is null until its setter runs; the click handlers read the field at click
     * time, so rows drawn before a setter call still use the callback once it is set.
     */
    private OnConsumer<SecondaryAccount> onDeleteAccountCallbacks;
    private OnConsumer<SecondaryAccount> onModifyAccountCallbacks;
    private OnConsumer<SecondaryAccount> onDefaultAccountCallbacks;
    private final List<SecondaryAccount> currentList = new ArrayList<>();

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public SecondaryAccount getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取已选账号
     */
    public SecondaryAccount getSelectedAccount(){
        for (SecondaryAccount account : currentList) {
            if(account.isSelected()){
                return account;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;
        final SecondaryAccount item = this.getItem(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_secondary_account"), null);
            viewHolder = new ViewHolder();
            viewHolder.rootLayout = ResHelper.findViewById(convertView, "xt_root_layout");
            viewHolder.tvAccount = ResHelper.findViewById(convertView, "xt_tv_sub_account_name");
            viewHolder.ivDefault = ResHelper.findViewById(convertView, "xt_iv_default");
            viewHolder.defaultGroup = ResHelper.findViewById(convertView, "xt_ll_default");
            viewHolder.ivDelete = ResHelper.findViewById(convertView, "xt_iv_delete");
            viewHolder.ivUpdate = ResHelper.findViewById(convertView, "xt_iv_update");
            viewHolder.xtTvDefault = ResHelper.findViewById(convertView, "xt_tv_default");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvAccount.setText(item.getNickname());

        //是否默认
        if(item.getIsDefault() == 1)//默认
        {
            viewHolder.ivDefault.setImageResource(ResHelper.getDrawableId(context,"yc_icon_check_selected"));
        }
        else {
            viewHolder.ivDefault.setImageResource(ResHelper.getDrawableId(context,"yc_icon_check_not_selected"));
        }

        //是否选中
        if (item.isSelected()) {
            viewHolder.tvAccount.setTextColor(Color.parseColor("#0FC8C8"));
            viewHolder.rootLayout.setBackgroundResource(ResHelper.getDrawableId(context,"yc_draw_item_background2"));

        } else {
            viewHolder.tvAccount.setTextColor(Color.parseColor("#8a8a8a"));
            viewHolder.rootLayout.setBackgroundResource(ResHelper.getDrawableId(context,"yc_draw_item_background"));
        }

        // Listeners are replaced on every bind so that each one captures the item now shown in
        // this row.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onDeleteAccountCallbacks) {
                    onDeleteAccountCallbacks.accept(item);
                }
            }
        });

        viewHolder.ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onModifyAccountCallbacks) {
                    onModifyAccountCallbacks.accept(item);
                }
            }
        });

        viewHolder.defaultGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onDefaultAccountCallbacks) {
                    onDefaultAccountCallbacks.accept(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the list outright; data must not be null.
     */
    public void setDataChanged(List<SecondaryAccount> data) {
        currentList.clear();
        currentList.addAll(data);

        this.notifyDataSetChanged();
    }

    //设置默认
    public void setDefaultSecondaryAccount(SecondaryAccount secondaryAccount, int isDefault) {
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getUid().equals(secondaryAccount.getUid())) {//点击的
                currentList.get(i).setIsDefault(isDefault == 0 ? 1:0);
            }
            else {
                currentList.get(i).setIsDefault(0);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the callback; no redraw is needed because the handlers look it up when clicked.
     */
    public void setOnDefaultAccountCallbacks(OnConsumer<SecondaryAccount> onDefaultAccountCallbacks) {
        this.onDefaultAccountCallbacks = onDefaultAccountCallbacks;
    }

    public void setOnDeleteAccountCallbacks(OnConsumer<SecondaryAccount> onDeleteAccountCallbacks) {
        this.onDeleteAccountCallbacks = onDeleteAccountCallbacks;
    }

    public void setOnModifyAccountCallbacks(OnConsumer<SecondaryAccount> onModifyAccountCallbacks) {
        this.onModifyAccountCallbacks = onModifyAccountCallbacks;
    }

    private static class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView tvAccount;
        public ImageView ivDefault;
        public LinearLayout defaultGroup;
        public ImageView ivDelete;
        public ImageView ivUpdate;
        public TextView xtTvDefault;
    }
}
