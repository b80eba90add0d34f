/*
 * Confirmation dialog for deleting one secondary account, which is passed in through the toBundle
 * arguments. It shows an image verification code and checks the typed code locally. It then posts
 * the token, record id and user id to the delete endpoint, and runs the completion callback and
 * closes only when the server replies with code 200. verifyCode is shared between the image tap
 * handler, the first image draw and deleteAccount. The window width is recomputed from the screen
 * width when data loads, on resume and on configuration change.
 */
package com.cylanex.sdk.ui.account;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.BitmapCodeHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：删除小号对话框
 */
public class SecondaryAccountDeleteDialog extends BaseDialogFragment {

    private LoadingDialogWrapper loadingDialogWrapper;
    private TextView tvSubmit;
    private EditText xtEditCode;
    private ImageView xtDialogDeleteImage;
    /**
     * Text of the image drawn last. It stays null if the first createBitmap returned null and the
     * image has not been tapped, and then every non-empty input fails the match.
     */
    private String verifyCode;

    /**
     * Runs after a successful delete, before the dialog is dismissed; may be null.
     */
    private Runnable onCompletedCallback;

    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    public SecondaryAccountDeleteDialog() {
    }

    /**
     * Builds the arguments for this dialog; initData reads the account back under the same key.
     */
    public static Bundle toBundle(SecondaryAccount secondaryAccount) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, secondaryAccount);
        return bundle;
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    protected String getLayoutResName() {
        return "yc_dialog_secondary_account_delete";
    }

    protected void initView(View view) {
        // Back presses and outside taps do not close the dialog, which leaves the cancel button as
        // the user's way to close it.
        setCancelable(false);
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        tvSubmit = findViewById(view, "xt_tv_confirm_submit");
        xtEditCode = findViewById(view, "xt_edit_code");
        xtDialogDeleteImage = findViewById(view, "xt_dialog_delete_image");
        TextView tvCancel = findViewById(view, "xt_tv_confirm_cancel");
        ViewHelper.setSingleClick(tvCancel, new OnClickListener() {
            public void onClick(View v) {
                // Also hides the loading indicator in case a delete request is still pending.
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                dismiss();
            }
        });
    }

    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        Bundle args = getArguments();
        // Missing arguments become an empty bundle, so the null-account branch below handles them.
        if (args == null) {
            args = Bundle.EMPTY;
        }

        final SecondaryAccount account = args.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        if (account == null) {
            ToastHelper.show("请选择要删除的小号");
            dismissAllowingStateLoss();
        } else {
            xtDialogDeleteImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Bitmap bitmap = BitmapCodeHelper.with().createBitmap();
                    xtDialogDeleteImage.setImageBitmap(bitmap);
                    // Read after createBitmap so that the stored code matches the image just
                    // drawn.
                    verifyCode = BitmapCodeHelper.with().getVerifyCode();
                }
            });
            //默认执行一次
            Bitmap bitmap = BitmapCodeHelper.with().createBitmap();
            // A code is stored only when an image was produced; tapping the image tries again.
            if (bitmap != null) {
                xtDialogDeleteImage.setImageBitmap(bitmap);
                verifyCode = BitmapCodeHelper.with().getVerifyCode();
            }
            tvSubmit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    deleteAccount(account);
                }
            });
        }
    }

    private void deleteAccount(final SecondaryAccount account) {
        // Removes runs of spaces anywhere, so " a B 3 " becomes "aB3"; tabs and other whitespace
        // stay.
        String code = TextHelper.getEditText(xtEditCode).replaceAll(" +", "");//去除空格
        LogHelper.d("打印的删除小号的信息，验证码:" + verifyCode + "用户输入:" + code);
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("请输入验证码");
            return;
        } else if (!code.equalsIgnoreCase(verifyCode)) {
            ToastHelper.show("验证码错误");
            return;
        }
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(account.getId()));
        params.put("user_id", String.valueOf(account.getUserId()));
        // The loading indicator is shown only while the user-visible hint is true; each callback
        // below dismisses it either way.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.userPlayDel, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            // Cancellation and errors end with the same network-error toast and leave the dialog
            // open for another try.
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }

            // Parses the raw response text into a ResultBody before onSuccess receives it.
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            public void onSuccess(ResultBody<?> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                // Any other code shows the server's message and leaves the dialog open with the
                // entered code still in place.
                if (result.getCode() == 200) {
                    ToastHelper.show("删除成功");
                    if (onCompletedCallback != null) {
                        onCompletedCallback.run();
                    }

                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }

            }
        });
    }

    /**
     * Recomputes the width when the orientation or screen width changes without the dialog being
     * recreated.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    public void onResume() {
        super.onResume();
        // setDialogWindowSize does nothing while the dialog or its window is null, so calling it
        // again here applies the size once the window exists.
        setDialogWindowSize(getResources().getConfiguration());
    }

    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                boolean portrait = false;
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portrait = true;
                }

                // Portrait uses 70% of the screen width and every other orientation uses 40%. For
                // example, 360 dp in portrait gives 252 dp, and 800 dp in landscape gives 320 dp,
                // which is then converted to pixels.
                float scale = portrait ? 0.7F : 0.4F;
                int w = (int) (configuration.screenWidthDp * scale);
                // A fresh LayoutParams replaces the window's whole attribute set, not only its
                // width and gravity; the height wraps the content.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = DisplayHelper.dp2px(getActivity(), w);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

    }


    public void setOnCompletedCallbacks(Runnable onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }
}
