/*
 * A non-cancelable dialog collects a new password. The eye icon switches the field between masked
 * and visible text. Submit hides the keyboard and passes the entered text, with spaces removed, to
 * OnSettingPasswordCallback together with the dialog itself. The dialog never dismisses itself, so
 * the callback gets the instance to check the value and close it. The window width is applied
 * again on resume and on each configuration change.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.SoftKeyboardHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ViewHelper;

/**
 *
 * 设置密码弹窗
 */

public class SettingPasswordDialog extends BaseDialogFragment {

    private EditText etPassword;
    private ImageView xtLookPwdIcon;
    private OnSettingPasswordCallback callback;

    /**
     * Width is 70% of the screen width in dp in portrait and 40% otherwise, truncated, so 360 dp
     * portrait gives 252 dp; height wraps content.
     */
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
        return "yc_dialog_setting_password";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    protected void initView(View view) {
        // Back and outside taps do nothing, so closing is left to the callback.
        setCancelable(false);
        etPassword = findViewById(view, "xt_et_again_new_password");
        xtLookPwdIcon = findViewById(view, "xt_look_pwd_icon");
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(etPassword);
            }
        });
        View submitButtonView = findViewById(view, "xt_tv_submit");
        ViewHelper.setSingleClick(submitButtonView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardHelper.hideSoftInput(etPassword);
                // Every run of plain spaces is removed wherever it appears, so "ab c  d" becomes
                // "abcd"; other whitespace such as tabs is kept.
                String pword = TextHelper.getEditText(etPassword).replaceAll(" +", "");
                // Without a callback the entered password is dropped and the dialog stays open.
                if (null != callback) {
                    callback.onCallback(SettingPasswordDialog.this, pword);
                }
            }
        });
    }

    /**
     * The toggle flips the input type between the bare password and visible-password variations,
     * then sets the matching transformation and eye icon.
     */
    private void setPasswordEye(EditText etPassword) {
        String pwdIconPath;
        // The visible state is matched only when TYPE_TEXT_VARIATION_VISIBLE_PASSWORD stands alone,
        // with no class flag. The two branches below set exactly those bare variation values,
        // keeping the toggle consistent.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == etPassword.getInputType()) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdIconPath = "yc_icon_password_unlook";
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdIconPath = "yc_icon_password_look";
        }
        xtLookPwdIcon.setImageDrawable(getDrawable(pwdIconPath));

        // Moves the cursor after the last character so typing goes on at the end after the toggle.
        etPassword.setSelection(etPassword.getText().toString().length());
    }

    public void setCallback(OnSettingPasswordCallback callback) {
        this.callback = callback;
    }

    /**
     * Gets the dialog along with the cleaned password so the receiver can decide whether to
     * dismiss it.
     */
    public interface OnSettingPasswordCallback {
        void onCallback(SettingPasswordDialog dialog, String password);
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

}
