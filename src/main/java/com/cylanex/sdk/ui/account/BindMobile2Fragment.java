/*
 * Shows the currently bound number in masked form and passes taps on the change link to a runnable
 * set by the host; it sends no request of its own.
 */
package com.cylanex.sdk.ui.account;

import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.db.AccountManager;

/**
 * 点击修改绑定手机提示
 */
public class BindMobile2Fragment extends BaseFragment {

    /**
     * 用于打印绑定手机码码
     */
    private TextView tvBindMobile;
    /**
     * 用于给用户点击事件，修改绑定手机号码
     */
    private TextView tvUpdateBindPhone;

    /**
     * Run on each tap of the change link; while null, the tap does nothing.
     */
    private Runnable onModifyMobileCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_bind_mobile_2";
    }

    @Override
    protected void initView(View view) {
        tvBindMobile = findViewById(view, "xt_tv_bind_mobile");
        tvUpdateBindPhone = findViewById(view, "xt_tv_update_bind_phone");
    }

    @Override
    protected void initData() {
        // The number is read once in initData, so a later change through AccountManager does not
        // show here until initData runs again.
        String oldMobile = AccountManager.with().getMobile();
        tvBindMobile.setText(String.format("已绑定手机号:%s", TextHelper.hideMobileNumber(oldMobile)));

        // 点击修改
        tvUpdateBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onModifyMobileCallback != null) {
                    onModifyMobileCallback.run();
                }
            }
        });
    }

    public void setOnModifyMobileCallback(Runnable onModifyMobileCallback) {
        this.onModifyMobileCallback = onModifyMobileCallback;
    }
}
