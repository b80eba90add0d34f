/*
 * Shows a note screen under a bold toolbar title and passes the toolbar's back tap to the Runnable
 * set through setOnBackCallback; WelfareCoinFragment uses that callback to restore its own list
 * view and remove this fragment.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.View;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.widget.MaterialToolBar;

public class WelfareCoinNoteFragment extends BaseFragment {
    private Runnable onBackCallback;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_welfare_coin_note";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "welfare_coin_toolbar");
        toolBar.setTitle("福利币提示说明");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
