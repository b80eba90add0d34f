/*
 * Shows the current account's verified real name and ID card number, each masked by TextHelper
 * before display, in two text views found by initView. If AccountManager has no account, both
 * views keep the text from the layout.
 */
package com.cylanex.sdk.ui.account;

import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

/**
 * 类描述：实名认证成功
 */
public class RealNameAuthResultFragment extends BaseFragment {
    private TextView realNameView;
    private TextView idCardView;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_realname_auth_result";
    }

    @Override
    protected void initView(View view) {
        realNameView = findViewById(view, "realname_auth_name");
        idCardView = findViewById(view, "realname_auth_idcard");
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        if (null != account) {
            realNameView.setText(TextHelper.hideRealName(account.getRealName()));
            idCardView.setText(TextHelper.hideIdCardNumber(account.getIdCard()));
        }
    }

}
