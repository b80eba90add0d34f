/*
 * Alert shown when the login has expired. As soon as its data initialises, it logs out through
 * YCSDKApi, hides the menu and the float window, and runs the optional callback. The user then
 * closes it with the confirm button. show() builds a new instance each time, and if showing
 * throws, it falls back to a toast plus logout.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

/**
 * 描述　：Token过期错误弹窗
 */
public class TokenExceedAlertDialog extends BaseDialogFragment {

    /**
     * Optional, and run once at the end of initData.
     */
    private Runnable onCallbacks;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_token_exceed_alert";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    private void setCallbacks(Runnable onCallbacks) {
        this.onCallbacks = onCallbacks;
    }

    @Override
    protected void initView(View view) {
        // Back presses and outside taps do not close the dialog, so only the confirm button
        // dismisses it.
        setCancelable(false);

        findViewById(view, "token_exceed_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        LogHelper.e("登录过期，请重新登录！");

        setDialogWindowSize(getResources().getConfiguration());

        Account account = AccountManager.with().getAccount();
        if (account != null) {
            PreferencesHelper.getDefault().getBoolean(String.valueOf(account.getId()), false);
        }
        // The logout happens when the dialog initialises, not when the user confirms.
        YCSDKApi.with().logout();

        YCSDKApi.with().showMenu(false);
        YCSDKApi.with().showFloatWindow(false);

        // The callback runs after the logout and after the menu and float window are hidden.
        if (onCallbacks != null) onCallbacks.run();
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

            // Example: portrait at 400dp gives 280dp wide, and landscape at 900dp gives 360dp. The
            // height wraps the content.
            float rateWidth = portrait ? 0.7f : 0.4f;
            float width = newConfig.screenWidthDp * rateWidth;

            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, Runnable onCallbacks) {
        // With no activity, nothing is shown and no logout happens.
        if (activity == null) {
            return;
        }
        try {
            TokenExceedAlertDialog dialog = new TokenExceedAlertDialog();
            if (onCallbacks != null) {
                dialog.setCallbacks(onCallbacks);
            }
            if (dialog.isVisible()) dialog.dismissAllowingStateLoss();
            dialog.showDialog(activity.getFragmentManager());
        } catch (Exception e) {
            ToastHelper.show("登录过期，请重新登录！");
            YCSDKApi.with().logout();
        }
    }
}
