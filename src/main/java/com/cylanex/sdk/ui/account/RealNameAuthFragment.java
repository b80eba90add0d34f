/*
 * Hosts the real-name verification screen: a toolbar whose back arrow runs a callback supplied by
 * the host, and a container that shows either the entry form or the result view as a child
 * fragment. initData chooses between them from the flag stored in AccountManager. When the entry
 * form reports completion, the container switches to the result view. initView must run before
 * initData, because both show methods use the container it looks up.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.data.db.AccountManager;

/**
 * 类描述：实名认证-容器
 */
public class RealNameAuthFragment extends BaseFragment {
    /**
     * Set by the host through setOnBackCallback; while it is null, tapping the toolbar's
     * navigation icon does nothing.
     */
    private Runnable onBackCallback;

    private FrameLayout container;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_realname_auth";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "realname_auth_toolbar");
        toolBar.setTitle("实名认证");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        container = findViewById(view, "realname_auth_container");
    }

    @Override
    protected void initData() {
        if (AccountManager.with().isRealNameAuth()) {
            showRealNameAuthResult();
        } else {
            showRealNameAuthEdit();
        }
    }

    private void showRealNameAuthEdit() {
        RealNameAuthEditFragment fragment = new RealNameAuthEditFragment();
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commitAllowingStateLoss();
        // Attaching the callback after the commit still takes effect, because
        // commitAllowingStateLoss only schedules the transaction.
        fragment.setOnRealNameAuthCompletedCallbacks(new Runnable() {
            @Override
            public void run() {
                showRealNameAuthResult();
            }
        });
    }

    private void showRealNameAuthResult() {
        // Clears any views placed directly in the container before the result fragment replaces
        // whatever is there.
        container.removeAllViews();
        RealNameAuthResultFragment fragment = new RealNameAuthResultFragment();
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commitAllowingStateLoss();
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
