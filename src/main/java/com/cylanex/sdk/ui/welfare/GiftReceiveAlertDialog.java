/*
 * Pops up after a successful claim, showing the gift code in accent color inside HTML-formatted
 * text. It also offers a button that copies the code, shows a toast and closes the dialog. The
 * window width is recalculated in initData, onResume and onConfigurationChanged, because the
 * dialog window may not exist yet at the first call and the screen width changes on rotation.
 */
package com.cylanex.sdk.ui.welfare;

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
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;

/**
 * 礼包领取成功提示
 */
public class GiftReceiveAlertDialog extends BaseDialogFragment {
    /**
     * Key shared by toBundle (writer) and initData (reader).
     */
    @SuppressWarnings("all")
    private static final String EXTRA_GIFT_KEY = "gift_key";
    private TextView gift_code;
    private TextView xt_gift_receive;

    public GiftReceiveAlertDialog() {
    }

    public static Bundle toBundle(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GIFT_KEY, key);
        return bundle;
    }

    /**
     * Width is a share of screenWidthDp, converted to pixels, with height wrapping content. For
     * example, portrait at 360 dp gives 252 dp, and landscape at 800 dp gives 320 dp.
     */
    private void setDialogWindowSize(Configuration config) {
        // With no dialog or window yet this does nothing; the call in onResume covers that case.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
                float widthRatio = portrait ? 0.7f : 0.4f;
                window.setLayout(DisplayHelper.dp2px(getActivity(), (int) (config.screenWidthDp * widthRatio)), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_gift_receive_alert";
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;

        // Missing arguments or a missing key give an empty code.
        final String key = arguments.getString(EXTRA_GIFT_KEY, "");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("礼包码 ");
        // The key is placed unescaped inside the font tag, so any markup in it is parsed by
        // fromHtml.
        stringBuilder.append("<font color='#0FC8C8'>").append(key).append("</font>");
        gift_code.setText(TextHelper.fromHtml(stringBuilder.toString()));

        // Copy, toast and dismiss happen in that order; dismiss runs only from the copy completion
        // Runnable.
        ViewHelper.setSingleClick(xt_gift_receive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(key, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("礼包码复制成功!");
                        dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void initView(View view) {
        gift_code = findViewById(view, "xt_gift_code");
        xt_gift_receive = findViewById(view, "xt_gift_receive");

    }

    /**
     * Recomputes the window size for the new configuration.
     *
     * @param newConfig The new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the incoming configuration, since it carries the new orientation and width.
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing again here covers a window that did not exist yet when initData ran.
        setDialogWindowSize(getResources().getConfiguration());
    }

}
