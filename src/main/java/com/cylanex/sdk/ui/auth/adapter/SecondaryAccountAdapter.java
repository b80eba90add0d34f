/*
 * Narrows the shared secondary-account row for login: the delete and edit icons are hidden, and a
 * row click makes that row the single selected entry.
 */
package com.cylanex.sdk.ui.auth.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

/**
 * 登录时的小号列表：沿用个人中心小号列表的行。登录弹框的列表没有点击监听，所以点一行即选中该行（只选一个）；
 * 行内只留“设为默认”，删除与修改不在登录时提供。
 */
public class SecondaryAccountAdapter extends com.cylanex.sdk.ui.account.adapter.SecondaryAccountAdapter {

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ResHelper.findViewById(view, "xt_iv_delete").setVisibility(View.GONE);
        ResHelper.findViewById(view, "xt_iv_update").setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item is rewritten. With three rows and a click on row 1, the flags become
                // false, true, false, and the redraw then shows the new selection.
                for (int i = 0; i < getCount(); i++) {
                    getItem(i).setSelected(i == position);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Adapts the caller's Callable to the consumer the base adapter expects and passes the chosen
     * account straight through.
     */
    public void setOnSetDefaultAccountCallback(final Callback.Callable<SecondaryAccount> callback) {
        setOnDefaultAccountCallbacks(new OnConsumer<SecondaryAccount>() {
            @Override
            public void accept(SecondaryAccount account) {
                callback.call(account);
            }
        });
    }
}
