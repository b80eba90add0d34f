/*
 * Shows a bottom-anchored chooser with camera, gallery and cancel, and reports the choice through
 * OnActionCallback. Each action first checks its own permission set. If the set is held, the
 * action calls the matching callback method and dismisses; otherwise it requests that set under
 * its own request code. PermissionHelper, fed from onRequestPermissionsResult, then calls
 * onPermissionsGranted, which picks the action by request code, or onPermissionsDenied, which
 * offers the settings page after a permanent denial. The window spans the full screen width in
 * portrait and half of it otherwise.
 */
package com.cylanex.sdk.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.permissions.PermissionCallbacks;
import com.cylanex.sdk.core.permissions.PermissionHelper;
import com.cylanex.sdk.core.permissions.RationaleDialogFragment;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.DisplayHelper;

import java.util.List;

public class PictureSelectorDialog extends BaseDialogFragment implements PermissionCallbacks {

    /**
     * Separate request codes let the grant callback tell which button started the request.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 0xC8;
    private static final int REQUEST_PERMISSION_EXTERNAL_CODE = 0xC9;
    private static final String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA,
    };
    private static final String[] PERMISSION_EXTERNAL = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * May be null, in which case the actions still dismiss the dialog without reporting the
     * choice.
     */
    private OnActionCallback onActionCallback;

    /**
     * 设置对话框的窗口尺寸
     *
     * @param configuration 窗口配置信息
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == configuration.orientation;
            // Full width in portrait and half otherwise; for example, 800 dp in landscape gives
            // 400 dp before pixel conversion. Gravity keeps the window on the bottom edge.
            float widthRatio = (isPortrait ? 1f : 0.5f);
            int dialogWidth = (int) (configuration.screenWidthDp * widthRatio);
            Context context = getActivity();
            dialogWidth = DisplayHelper.dp2px(context, dialogWidth);
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置窗口位置
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * 启动相册
     */
    private void startPicture() {
        // Gallery needs both storage permissions. When either is missing, this method only
        // requests them, and the action finishes in onPermissionsGranted.
        boolean granted = PermissionHelper.hasPermissions(getActivity(), PERMISSION_EXTERNAL);
        if (!granted) {
            PermissionHelper.requestPermissions(
                    this,
                    REQUEST_PERMISSION_EXTERNAL_CODE,
                    PERMISSION_EXTERNAL
            );
        } else {
            if (onActionCallback != null) {
                onActionCallback.onStartPicture();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * 启动相机
     */
    private void takePicture() {
        // Camera checks only CAMERA, under its own code, so a camera grant never triggers the
        // gallery callback.
        boolean granted = PermissionHelper.hasPermissions(getActivity(), PERMISSION_CAMERA);
        if (!granted) {
            PermissionHelper.requestPermissions(
                    this,
                    REQUEST_PERMISSION_CAMERA_CODE,
                    PERMISSION_CAMERA
            );
        } else {
            if (onActionCallback != null) {
                onActionCallback.onTakePicture();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.BottomSheetDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_picture_selector";
    }

    @Override
    protected void initData() {
        Configuration configuration = getResources().getConfiguration();
        setDialogWindowSize(configuration);
    }

    @Override
    protected void initView(View contentView) {
        // 照相机启动按钮
        findViewById(contentView, "picture_selector_camera").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // 图片库启动按钮
        findViewById(contentView, "picture_selector_gallery").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPicture();
            }
        });
        // 取消按钮
        findViewById(contentView, "picture_selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the callback.
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial, a rationale dialog is shown in the fragment manager that hosts
        // this one, and its confirm opens the app's settings page. An ordinary denial leaves the
        // chooser open for another try.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            String tag = RationaleDialogFragment.class.getSimpleName();
            Bundle arguments = RationaleDialogFragment.toBundle(
                    "您已禁止了相关权限的获取，请点击【去设置】-【权限】 开启相关权限",
                    "去设置"
            );
            RationaleDialogFragment rationaleDialogFragment = new RationaleDialogFragment();
            rationaleDialogFragment.setArguments(arguments);
            rationaleDialogFragment.show(getFragmentManager(), tag);
            rationaleDialogFragment.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
                }
            });
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The answer to a request comes back here alone, so the callback runs once, and only when
        // the request's whole set is granted: a partial grant leaves the dialog open for
        // onPermissionsDenied.
        if (!PermissionHelper.hasPermissions(getActivity(), requestCode == REQUEST_PERMISSION_CAMERA_CODE ? PERMISSION_CAMERA : PERMISSION_EXTERNAL)) {
            return;
        }
        if (requestCode == REQUEST_PERMISSION_EXTERNAL_CODE) {
            if (onActionCallback != null) {
                onActionCallback.onStartPicture();
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            if (onActionCallback != null) {
                onActionCallback.onTakePicture();
            }
        }
        // The dialog closes once a request's whole set is granted.
        dismissAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to PermissionHelper, which calls back into onPermissionsGranted
        // or onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sizes on resume, because setDialogWindowSize returns early while getDialog is null
        // and the configuration may have changed meanwhile.
        Configuration configuration = getResources().getConfiguration();
        setDialogWindowSize(configuration);
    }

    /**
     * The callback is read each time an action completes, so it can be set or replaced while the
     * dialog is open.
     */
    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    public interface OnActionCallback {
        /**
         * 启动相册
         */
        void onStartPicture();

        /**
         * 启动照相
         */
        void onTakePicture();
    }
}
