/*
 * Shows a full-screen, black, non-cancelable dialog that runs real-name verification. initData
 * places RealNameAuthEditFragment in the container. When that fragment reports success,
 * showRealNameAuthResult swaps in RealNameAuthResultFragment, waits 1000 ms, runs
 * onRealNameAuthCompletedCallbacks and dismisses the dialog. Window sizing is reapplied on resume
 * and on configuration change.
 */
package com.cylanex.sdk.ui.account;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.widget.MaterialToolBar;

/**
 * 实名认证弹窗
 */
public class RealNameAuthDialog extends BaseDialogFragment {
    /**
     * Set in initView and used by id as the host for child fragments. initData reads
     * container.getId(), so it relies on initView having run first.
     */
    private FrameLayout container;

    private Runnable onRealNameAuthCompletedCallbacks;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_realname_auth";
    }

    @Override
    protected void initView(View contentView) {
        contentView.setBackgroundColor(Color.BLACK);
        MaterialToolBar toolBar = findViewById(contentView, "realname_auth_toolbar");
        toolBar.setTitle("实名认证");
        toolBar.setTitleStyle(Typeface.BOLD);
        // INVISIBLE hides the back arrow but keeps its space in the toolbar, so the toolbar offers
        // no way out of the flow.
        toolBar.setNavigationVisibility(View.INVISIBLE);
        container = findViewById(contentView, "realname_auth_container");
    }

    @Override
    protected void initData() {
        // No key listener is set here, so back does not close the dialog either. In the code
        // shown, it closes only after the timed success step or from the edit fragment's under-age
        // alert.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        RealNameAuthEditFragment fragment = new RealNameAuthEditFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(container.getId(), fragment)
                .commitAllowingStateLoss();
        // Setting the callback after commit works, because the fragment reads it only when a
        // submission succeeds.
        fragment.setOnRealNameAuthCompletedCallbacks(new Runnable() {
            @Override
            public void run() {
                showRealNameAuthResult();
            }
        });
    }

    private void showRealNameAuthResult() {
        container.removeAllViews();
        RealNameAuthResultFragment fragment = new RealNameAuthResultFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(container.getId(), fragment)
                .commitAllowingStateLoss();
        // The result screen stays for 1000 ms, then the listener is notified before the dialog
        // closes (the game may have gone to the background by then).
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onRealNameAuthCompletedCallbacks != null) {
                    onRealNameAuthCompletedCallbacks.run();
                }
                dismissAllowingStateLoss();
            }
        }, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    /**
     * The window always fills the screen, whatever the orientation, so newConfig is not read.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    public void setOnRealNameAuthCompletedCallbacks(Runnable onRealNameAuthCompletedCallbacks) {
        this.onRealNameAuthCompletedCallbacks = onRealNameAuthCompletedCallbacks;
    }
}
