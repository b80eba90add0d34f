/*
 * Hosts the phone-binding flow as a chain of child fragments swapped into one container, retitling
 * the toolbar at each step. initData starts with BindMobile2Fragment when the stored account
 * already has a number, otherwise with BindMobile1Fragment, which leads to BindMobile2Fragment
 * once binding completes. From there the chain goes to verifying the old number in
 * BindMobile3Fragment, then entering a new one in BindMobile4Fragment, whose completion runs
 * onBackCallback, the same callback the toolbar's back arrow runs.
 */
package com.cylanex.sdk.ui.account;

import android.view.View;
import android.widget.FrameLayout;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

/**
 * 手机换绑
 *
 */
public class BindMobileFragment extends BaseFragment {

    private MaterialToolBar toolBar;

    private FrameLayout containerView;

    private Runnable onBackCallback;

    /**
     * 显示手机号码校验结果
     */
    private void showBindMobileResult() {
        toolBar.setTitle("绑定手机号");

        BindMobile2Fragment bindMobile2Fragment = new BindMobile2Fragment();

        // replace leaves only one step in the container; the transaction is committed
        // asynchronously, so the callback set next is already in place before the child fragment
        // starts.
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), bindMobile2Fragment).commitAllowingStateLoss();

        bindMobile2Fragment.setOnModifyMobileCallback(new Runnable() {
            @Override
            public void run() {
                showVerifyMobile();
            }
        });
    }

    /**
     * 显示绑定新手机号码
     */
    private void showModifyMobile() {
        toolBar.setTitle("绑定新手机号");

        BindMobile4Fragment modifyMobile4Fragment = new BindMobile4Fragment();

        getChildFragmentManager().beginTransaction().replace(containerView.getId(), modifyMobile4Fragment).commitAllowingStateLoss();

        modifyMobile4Fragment.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
                // Finishing the new-number step leaves the whole flow the same way the back arrow
                // does; with no callback set, the flow stays on this step.
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });
    }

    /**
     * 显示原手机号码校验
     */
    private void showVerifyMobile() {
        toolBar.setTitle("原手机号验证");

        BindMobile3Fragment modifyMobile3Fragment = new BindMobile3Fragment();

        getChildFragmentManager().beginTransaction().replace(containerView.getId(), modifyMobile3Fragment).commitAllowingStateLoss();

        modifyMobile3Fragment.setOnModifyMobileVerifyCompletedCallback(new Runnable() {
            @Override
            public void run() {
                showModifyMobile();
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_bind_mobile";
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        // A null account takes the bind branch, the same as an account without a number.
        if (null != account && account.hasMobile()) {
            showBindMobileResult();
        } else {
            BindMobile1Fragment bindMobile1Fragment = new BindMobile1Fragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), bindMobile1Fragment).commitAllowingStateLoss();

            bindMobile1Fragment.setOnBindMobileCompletedCallback(new Callback.Callable<String>() {
                @Override
                public void call(String mobile) {
                    showBindMobileResult();
                }
            });
        }
    }

    @Override
    protected void initView(View view) {
        toolBar = findViewById(view, "bind_mobile_toolbar");
        toolBar.setTitle("绑定手机号");
        toolBar.setTitleStyle(android.graphics.Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        // Every transaction above uses containerView's id, so the container must be found here
        // before any step is shown.
        containerView = findViewById(view, "bind_mobile_container");
    }

    /**
     * 设置返回的回调
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
