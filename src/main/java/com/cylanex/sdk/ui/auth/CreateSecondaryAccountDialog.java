/*
 * Asks for a nickname for a new secondary account in a centered, non-cancelable dialog sized to a
 * share of the screen width. The field drops a typed single space and caps input at 12 characters,
 * and a counter shows the length with spaces removed. Submit checks for 3 to 12 characters, then
 * hands the nickname to the host callback and closes. Cancel and switch-account both run the same
 * switch callback and close.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;

public class CreateSecondaryAccountDialog extends BaseDialogFragment {

    private TextView tvSwitchAccount, tvCancel, tvSubmit, tvCount;
    private EditText etNickname;
    /**
     * Run by both the cancel and the switch-account buttons before the dialog closes.
     */
    private Runnable onSwitchAccountCallback;
    /**
     * Receives the nickname with spaces removed once it passes the length check.
     */
    private Callback.Callable<String> onCallback;

    /**
     * 设置窗口大小，用于支持dp、dp单位
     *
     * @param newConfig - Configuration
     */
    private void setDialogWindowSize(Configuration newConfig) {
        // Width is 70% of the dp screen width in portrait and 40% otherwise. For example, an 800
        // dp landscape screen gives 320 dp, converted to pixels; the height wraps the content.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                boolean portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                float percent = portrait ? 0.7f : 0.4f;
                float width = newConfig.screenWidthDp * percent;
                window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * The first filter replaces an inserted text that equals one space with nothing, while
     * returning null keeps any other input as typed, so pasted text with inner spaces still
     * passes. The length filter then caps the field at 12 characters. setFilters replaces whatever
     * filters the field had.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        InputFilter inputFilter = new InputFilter.LengthFilter(12);
        editText.setFilters(new InputFilter[]{filter, inputFilter});

    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_add_sub_account";
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitchAccountCallback != null){
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
        tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitchAccountCallback != null){
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setOnAfterTextChangedListener(etNickname, new Callback.Callable<String>() {
            @Override
            public void call(String message) {
                // Counts characters after removing runs of spaces, so "ab c" shows 3/12.
                String content = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                tvCount.setText(String.format("%s/12", content.length()));
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are stripped before checking. Empty text and a length outside 3 to 12
                // each get their own toast. For example, "a b" strips to "ab", which has length 2
                // and is rejected.
                String nickname = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                String message;
                if (TextHelper.isEmpty(nickname)) {
                    message = "请输入昵称";
                } else if (nickname.length() < 3 || nickname.length() > 12) {
                    message = "请输入3-12位的名字";
                }else {
                    // On success the callback runs before the dialog closes, and the early return
                    // skips the toast.
                    if (onCallback != null){
                        onCallback.call(nickname);
                    }
                    dismissAllowingStateLoss();
                    return;
                }
                ToastHelper.show(message);
            }
        });
    }

    @Override
    protected void initView(View mRootView) {
        setCancelable(false);
        tvSwitchAccount = findViewById(mRootView, "xt_tv_switch_account");
        etNickname = findViewById(mRootView, "xt_et_nickname");
        tvCount = findViewById(mRootView, "xt_tv_count");
        tvCancel = findViewById(mRootView, "xt_tv_cancel");
        tvSubmit = findViewById(mRootView, "xt_tv_submit");
        // The input filters are installed as soon as the field is found.
        setEditTextInhibitInputSpace(etNickname);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the width share on each resume, using the current configuration.
        setDialogWindowSize(getResources().getConfiguration());
    }

    public void setOnCallback(Callback.Callable<String> callback) {
        onCallback = callback;
    }

    public void setOnSwitchAccountCallback(Runnable callback) {
        onSwitchAccountCallback = callback;
    }
}
