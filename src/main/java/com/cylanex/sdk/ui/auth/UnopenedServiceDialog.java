/*
 * A non-cancelable notice dialog shows a title and a message taken from the bundle built by
 * toBundle. Its confirm button only calls the OnExitGameCallbacks registered through
 * setOnExitGameCallbacks and never dismisses the dialog itself. The window width is 70% of the
 * screen width in portrait and 40% otherwise, and it is applied again on resume and on each
 * configuration change.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;

/**
 * 服务未开通
 * */

public class UnopenedServiceDialog extends BaseDialogFragment {

    private TextView tvContent, tvTime;
    private OnExitGameCallbacks onExitGameCallbacks;

    private void setDialogWindowSize(Configuration configuration) {
        if (null != getDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                int widthDp = 0, width;
                boolean portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
                widthDp = configuration.screenWidthDp;
                width = (int) (widthDp * (portrait ? 0.7f : 0.4f));
                window.setLayout(DisplayHelper.dp2px(getActivity(), width), LinearLayout.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_non_service";
    }

    /**
     * The "title" and "content" keys must match the ones initData reads.
     */
    public static Bundle toBundle(String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        return bundle;
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        // Missing arguments or keys leave both text views empty.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // The title is shown in the view held as tvTime.
        tvTime.setText(bundle.getString("title", ""));
        tvContent.setText(bundle.getString("content", ""));
    }

    @Override
    protected void initView(View contentView) {
        // Back and outside taps are ignored, so the callback is the only way out of this dialog.
        setCancelable(false);

        tvContent = findViewById(contentView, "xt_tv_content");
        tvTime = findViewById(contentView, "xt_tv_time");

        View submitView = findViewById(contentView, "xt_tv_confirm_submit");
        // With no callback set, the tap does nothing, and the dialog cannot be closed.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onExitGameCallbacks != null) {
                    onExitGameCallbacks.onCallback();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏监听做处理
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    public void setOnExitGameCallbacks(OnExitGameCallbacks onExitGameCallbacks) {
        this.onExitGameCallbacks = onExitGameCallbacks;
    }

}
