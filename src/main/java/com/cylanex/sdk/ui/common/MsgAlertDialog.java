/*
 * Alert dialog fragment whose text, buttons and cancel behaviour all come from a Builder.
 * Builder.show creates the fragment, hands it the builder and displays it, and initView then
 * copies the builder's values onto the inflated layout. The width is recomputed in onResume from
 * the current orientation.
 */
package com.cylanex.sdk.ui.common;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;

/**
 * 提示弹框：标题、内容、确定（执行监听后关闭）与可隐藏的取消。由 Builder 创建并显示。
 */
public class MsgAlertDialog extends BaseDialogFragment {

    /**
     * Starts as a default builder so initView always has values; Builder.show replaces it before
     * the dialog is displayed.
     */
    private Builder builder = new Builder();

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_msg_alert";
    }

    @Override
    protected void initView(View view) {
        setCancelable(builder.cancelable);
        ((TextView) findViewById(view, "xt_tv_title")).setText(builder.title);
        ((TextView) findViewById(view, "xt_tv_content")).setText(builder.message);

        TextView confirmView = findViewById(view, "xt_tv_confirm");
        confirmView.setText(builder.confirmText);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the optional listener runs with the
                // clicked view. dismissAllowingStateLoss still dismisses after the host's state
                // has been saved.
                dismissAllowingStateLoss();
                if (builder.onConfirmListener != null) {
                    builder.onConfirmListener.onClick(v);
                }
            }
        });

        View cancelView = findViewById(view, "xt_tv_cancel");
        // The cancel button only dismisses; hiding it leaves confirm as the single button.
        cancelView.setVisibility(builder.cancelButtonEnable ? View.VISIBLE : View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 竖屏占屏宽的70%，横屏40%
        Configuration configuration = getResources().getConfiguration();
        float rate = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.7f : 0.4f;
        // Recomputed on each resume, so a rotation picks up the new rate. Example: a portrait
        // screen 360 dp wide gives 360 × 0.7 = 252 dp, which is then converted to pixels. The cast
        // drops any fraction, so 411 × 0.4 = 164.4 becomes 164 dp.
        setDialogWidth(DisplayHelper.dp2px(getActivity(), (int) (configuration.screenWidthDp * rate)));
    }

    public static class Builder {
        private String title;
        private String message;
        private String confirmText = "确定";
        private boolean cancelable = true;
        private boolean cancelButtonEnable = true;
        private View.OnClickListener onConfirmListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * false 时返回键与点击外部都不能关闭弹框
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelButtonEnable(boolean enable) {
            this.cancelButtonEnable = enable;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        /**
         * Sets the button text and the listener together; the one-argument form keeps the default
         * text.
         */
        public Builder setOnConfirmListener(String confirmText, View.OnClickListener listener) {
            this.confirmText = confirmText;
            return setOnConfirmListener(listener);
        }

        /**
         * Each call builds a new fragment tagged with the class's simple name and returns it, so
         * the caller can keep a handle.
         */
        public MsgAlertDialog show(FragmentManager fm) {
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.builder = this;
            dialog.showDialog(fm, MsgAlertDialog.class.getSimpleName());
            return dialog;
        }
    }
}
