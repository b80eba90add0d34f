/*
 * Update prompt that cannot be cancelled; its confirm button downloads an APK from a link passed
 * in the arguments built by toBundle. ClientRequest reports the download state back, and each
 * report sets the button's clickability and text. The window is sized to a share of the screen
 * width, recomputed in initData, in onResume and on configuration changes.
 */
package com.cylanex.sdk.ui.common;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;

public class UpdateDialog extends BaseDialogFragment {
    /**
     * Bound in initView and later updated from the download state callbacks.
     */
    private TextView tvSubmit;//确认提交按钮

    private static final String EXTRA_GAME_DOWNLOAD_LINK = "game_download_link";

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_update";
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing link is passed on to the download as an empty string.
        final String gameDownloadLink = arguments.getString(EXTRA_GAME_DOWNLOAD_LINK, "");

        ViewHelper.setSingleClick(tvSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(gameDownloadLink);
            }
        });
    }

    /**
     * 下载APK
     *
     * @param downUrl     下载路径
     */
    private void downloadApk(String downUrl) {
        ClientRequest.with().downloadApk(getActivity(), downUrl, new ClientRequest.OnDownloadListener() {
            @Override
            public void onDownloadChanged(ClientRequest.DownloadState state) {
                // Each state report sets whether the button can be tapped and what it reads.
                tvSubmit.setClickable(state.state);
                tvSubmit.setText(state.text);
            }
        });
    }


    @Override
    protected void initView(View root) {
        setCancelable(false);

        tvSubmit = findViewById(root, "xt_tv_confirm_submit");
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

    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();
        if (null != window) {
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

            // Example: portrait at 400dp gives 280dp wide, and landscape at 800dp gives 320dp. The
            // height wraps the content.
            float rateWidth = portrait ? 0.7f : 0.4f;
            float width = newConfig.screenWidthDp * rateWidth;

            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 生成携带下载链接的参数
     *
     * @param downloadLink 下载连接
     */
    public static Bundle toBundle(String downloadLink) {
        // Uses the same key that initData reads back.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GAME_DOWNLOAD_LINK, downloadLink);
        return bundle;
    }
}
