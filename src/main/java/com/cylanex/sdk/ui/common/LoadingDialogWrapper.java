/*
 * Wraps one lazily built, non-cancelable dialog per activity. show builds it once and reuses it,
 * and both show and dismiss check whether it is showing first, so repeated calls are harmless.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.Dialog;

import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.LoadingView;

/**
 * 请求进行中的加载框（不可取消）。弹框在第一次 show 时才创建，所以可以在页面显示前创建本类；
 * 没有 show 过的 dismiss 不做任何事。
 */
public class LoadingDialogWrapper {

    private final Activity activity;
    private Dialog dialog;

    private LoadingDialogWrapper(Activity activity) {
        this.activity = activity;
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        // A finishing or missing activity cannot host a dialog, so the request is dropped instead
        // of creating one.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity, ResHelper.getIdentifier(activity, "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog", "style"));
            dialog.setContentView(new LoadingView(activity));
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
