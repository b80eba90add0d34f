/*
 * Shows a non-cancelable dialog at the bottom of the screen, as wide as the screen, with a
 * spinning loading image and a "name, logging in" text while an auto login runs. initData runs the
 * host's start callback, and the switch-account button runs its own callback and then closes the
 * dialog. The spinner is cancelled on pause and destroy and restarted on resume. Gravity and width
 * are reapplied on start, resume and configuration changes so the dialog stays screen-wide.
 */
package com.cylanex.sdk.ui.auth;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.db.OptionManager;

public class AutoLoginDialog extends BaseDialogFragment {

    private ImageView loadingView;
    private TextView gameNameView, switchAccountView;
    private Animation loadingAnimation;
    /**
     * onStartAutoLoginCallback is read once in initData, so it has to be set before that.
     * onSwitcherAccountCallback is read at click time.
     */
    private Runnable onSwitcherAccountCallback, onStartAutoLoginCallback;

    /**
     * Uses the configured game name. When that is empty, it falls back to the app label string
     * resource, and to an empty string when the app has no label resource.
     */
    private String getApplicationName() {
        String gameName = OptionManager.with().getGameName();
        if (!TextHelper.isNotEmpty(gameName)) {
            ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
            if (applicationInfo != null && applicationInfo.labelRes != 0) {
                gameName = getString(applicationInfo.labelRes);
            } else {
                gameName = "";
            }
        }
        return gameName;
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_auto_login";
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());//设置dialog的宽度为当前手机屏幕的宽度
        // Starts the host's login work as soon as the dialog's data is set up.
        if (onStartAutoLoginCallback != null) {
            onStartAutoLoginCallback.run();
        }
        // The spinner animation resource is looked up by name before it is attached to the image.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), getAnim("yc_loading_progress_anim"));
        loadingView.startAnimation(loadingAnimation);
        loadingAnimation.start();
        String gameName = getApplicationName();
        // With no name the text is only the loading message; otherwise the name comes first,
        // followed by the message.
        if (TextHelper.isEmpty(gameName)) {
            gameNameView.setText("登录中...");
        } else {
            gameNameView.setText(String.format("%s，登录中...", gameName));
        }

        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host callback runs before the dialog is dismissed; state loss is allowed so
                // dismissing after the state is saved does not throw.
                if (onSwitcherAccountCallback != null){
                    onSwitcherAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
    }


    @Override
    protected void initView(View mRootView) {
        // Back presses and outside touches cannot dismiss the dialog.
        setCancelable(false);
        loadingView = findViewById(mRootView, "xt_img_switch_account_loading");
        gameNameView = findViewById(mRootView, "xt_tv_switch_account_loading");
        switchAccountView = findViewById(mRootView, "xt_btn_switch_account");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());//设置dialog的宽度为当前手机屏幕的宽度
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the spinner only when it has started.
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner while the dialog is paused; onResume starts it again.
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner cancelled on pause turns again.
        loadingView.startAnimation(loadingAnimation);
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());//设置dialog的宽度为当前手机屏幕的宽度
    }

    @Override
    public void onStart() {
        super.onStart();
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());//设置dialog的宽度为当前手机屏幕的宽度
    }

    public void setOnSwitcherAccountCallback(Runnable callback){
        onSwitcherAccountCallback = callback;
    }

    public void setOnStartAutoLoginCallback(Runnable callback){
        onStartAutoLoginCallback = callback;
    }
}
