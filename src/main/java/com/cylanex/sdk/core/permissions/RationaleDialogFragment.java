/*
 * Shows an alert with one button whose message and label come from the fragment arguments, and
 * forwards a click on that button to a View listener set by the caller. Callers build the
 * arguments with toBundle, pass them to setArguments before showing, and set the listener on the
 * same instance. onCreateDialog reads both when it builds the dialog.
 */
package com.cylanex.sdk.core.permissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * 权限说明弹窗：显示说明文字和一个确认按钮，点击确认执行设置的监听
 */
public class RationaleDialogFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE = "rationale_message";
    private static final String EXTRA_POSITIVE_BUTTON = "rationale_positive_button";

    /**
     * Held only in this field and not in the arguments, so it is null on any instance that has not
     * had setOnConfirmClickListener called.
     */
    private View.OnClickListener onConfirmClickListener;

    public static Bundle toBundle(String message, String positiveButtonText) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MESSAGE, message);
        bundle.putString(EXTRA_POSITIVE_BUTTON, positiveButtonText);
        return bundle;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, both getString calls on the empty bundle return null.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        return new AlertDialog.Builder(getActivity())
                .setMessage(bundle.getString(EXTRA_MESSAGE))
                .setPositiveButton(bundle.getString(EXTRA_POSITIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmClickListener != null) {
                            // The positive Button itself is passed as the View, looked up by the
                            // which value the dialog reports.
                            onConfirmClickListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .create();
    }
}
