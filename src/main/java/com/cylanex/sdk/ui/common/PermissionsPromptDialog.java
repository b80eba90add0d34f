/*
 * Shows a consent dialog that the back key and outside taps do not close. It holds the app's icon
 * and name, a fixed notice list whose footer lists the permissions still missing, a privacy-policy
 * tick box, and cancel and confirm buttons. Until the box is ticked, confirm only shows a toast.
 * Once it is ticked, confirm either requests PERMISSION or dismisses the dialog and calls the
 * confirm listener. System results pass through onRequestPermissionsResult to PermissionHelper,
 * which calls onPermissionsGranted or onPermissionsDenied. The footer is rebuilt on each onStart
 * and onResume, so grants made on the settings page show up on return.
 */
package com.cylanex.sdk.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.permissions.PermissionCallbacks;
import com.cylanex.sdk.core.permissions.PermissionHelper;
import com.cylanex.sdk.core.permissions.RationaleDialogFragment;
import com.cylanex.sdk.core.util.DeviceHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.data.db.OptionManager;
import com.cylanex.sdk.ui.data.model.PermissionsDescription;

import java.util.ArrayList;
import java.util.List;

public class PermissionsPromptDialog extends BaseDialogFragment implements PermissionCallbacks {
    /**
     * The three permissions that confirm requests together. onPermissionsGranted compares the
     * granted count with this array's length, so adding or removing an entry changes what counts
     * as a full grant.
     */
    public static final String[] PERMISSION = {
            Manifest.permission.READ_PHONE_STATE,// 获取手机识别码
            Manifest.permission.WRITE_EXTERNAL_STORAGE,// 获取外部存储-写
            Manifest.permission.READ_EXTERNAL_STORAGE, // 获取外部存储-读
    };
    /**
     * Request code handed to PermissionHelper. Neither callback here checks it, so any result
     * routed to this fragment is handled as the answer to confirm's request.
     */
    private static final int REQUEST_PERMISSION_CODE = 0x7D0;
    private ImageView applicationIcon;
    private TextView applicationName;
    private ListView contentListView;
    private ListView permissionsListView;
    private Runnable onShowPrivacyPolicyCallback;
    private View.OnClickListener onCancelListener;
    private View.OnClickListener onConfirmListener;
    private ImageView privacyPolicyCheckIcon;
    /**
     * Created with the fragment rather than with the footer. refreshPermissionsApplyList can
     * therefore load data into it before the footer list exists; while the list view is null, only
     * the data is updated.
     */
    private final PermissionsDescriptionListAdapter descriptionListAdapter = new PermissionsDescriptionListAdapter();
    /**
     * Tick state of the privacy box, loaded from preferences in initData and flipped by the box;
     * confirm goes on only while it is true.
     */
    private boolean isCheckPrivacyPolicy = false;
    private TextView confirm;

    /**
     * 创建一个列表的底部视图
     */
    private View createFooterView(final Context context) {
        View rootView = LayoutInflater.from(context).inflate(
                ResHelper.getLayout(context, "yc_dialog_permissions_prompt_footer"),
                null
        );
        // The footer's nested list shares the field adapter and is filled at once, so its first
        // layout already shows the missing permissions.
        permissionsListView = findViewById(rootView, "permissions_description_list");
        permissionsListView.setAdapter(descriptionListAdapter);
        refreshPermissionsApplyList();
        return rootView;
    }

    /**
     * 获取应用程序的名称
     *
     * @return 应用程序名称
     */
    private String getApplicationName() {
        // Uses the app's label resource when labelRes is non-zero. Otherwise it falls back to the
        // game name from OptionManager, and then to an empty string, which leaves the title blank.
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        if (applicationInfo != null && applicationInfo.labelRes != 0) {
            return getString(applicationInfo.labelRes);
        } else if (TextHelper.isNotEmpty(OptionManager.with().getGameName())) {
            return OptionManager.with().getGameName();
        }
        return "";
    }

    /**
     * 获取当前请求权限等待授权的列表
     *
     * @return 列表
     */
    private List<PermissionsDescription> getPermissionsApplyList() {
        // Adds one row per missing group, phone first and then storage, giving zero to two
        // entries. With everything granted the list is empty and the footer shows no rows.
        boolean isPhonePermission = PermissionHelper.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE);
        List<PermissionsDescription> list = new ArrayList<>();
        if (!isPhonePermission) {
            list.add(
                    PermissionsDescription.create(getDrawableId("yc_icon_check_selected"), "获取设备信息", "获取设备唯一标识符，确保账号安全"));
        }
        // Read and write storage are checked in one call and shown as a single row.
        boolean isStoragePermission = PermissionHelper.hasPermissions(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isStoragePermission) {
            list.add(
                    PermissionsDescription.create(
                            getDrawableId("yc_icon_check_selected"), "获取存储信息", "游戏资源、账号等相关文件取用、缓存"
                    )
            );
        }
        return list;
    }

    /**
     * 刷新授权列表
     */
    private void refreshPermissionsApplyList() {
        // 刷新列表视图
        descriptionListAdapter.setDataChanged(getPermissionsApplyList());
        // 刷新列表视图的UI界面
        if (permissionsListView != null) {
            // Posting runs the height pass after the adapter change has been laid out. The list
            // sits in another list's footer, so its height is recomputed from its rows, for
            // example two rows on first show and none once both groups are granted.
            permissionsListView.post(new Runnable() {
                @Override
                public void run() {
                    // 重新计算ListView的高度
                    ViewHelper.autoCalculateListViewHeight(permissionsListView);
                }
            });
        }
    }

    /**
     * The confirm button's action. The answer to the request it makes comes back through
     * onPermissionsGranted alone, so the listener runs once.
     */
    private void requestPermissions(View view) {
        // The request path is taken on M or later when any of the three permissions is missing, or
        // whenever no confirm listener is set. Below M, with a listener, it goes straight to
        // dismiss and callback, since runtime permission requests start at M.
        boolean granted = PermissionHelper.hasPermissions(getActivity(), PERMISSION);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !granted)
                || onConfirmListener == null) {
            PermissionHelper.requestPermissions(
                    this,
                    REQUEST_PERMISSION_CODE,
                    PERMISSION
            );
        } else {
            // The dialog is dismissed before the listener runs; allowing state loss lets the
            // dismissal commit even after the host has saved its state.
            dismissAllowingStateLoss();
            onConfirmListener.onClick(view);
        }
    }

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
            // Width is a share of the current screen width: 70% in portrait, 40% otherwise. For
            // example, 360 dp in portrait gives (int) 252.0 = 252 dp, which is then converted to
            // pixels; height wraps the content.
            float widthRatio = (isPortrait ? 0.7f : 0.4f);
            int dialogWidth = (int) (configuration.screenWidthDp * widthRatio);
            Context context = getActivity();
            dialogWidth = DisplayHelper.dp2px(context, dialogWidth);
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置窗口位置
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_permissions_prompt";
    }

    @Override
    protected void initData() {
        Configuration configuration = getResources().getConfiguration();
        // setDialogWindowSize returns early while getDialog is null, which is why onResume and
        // onConfigurationChanged apply it again.
        setDialogWindowSize(configuration);

        // 读取隐私协议的勾选状态
        isCheckPrivacyPolicy = PreferencesHelper.getDefault().getBoolean("check_privacy_policy", false);
        // The icon must match the loaded flag, because the icon is the box's only visual state.
        String dialogPrivacyCheck = isCheckPrivacyPolicy ?
                "yc_icon_check_selected" : "yc_icon_check_not_selected";
        privacyPolicyCheckIcon.setImageResource(getDrawableId(dialogPrivacyCheck));

        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        // applicationInfo.icon is the manifest icon resource id.
        applicationIcon.setImageResource(applicationInfo.icon);
        applicationName.setText(getApplicationName());

        DescriptionListAdapter adapter = new DescriptionListAdapter();
        // The footer is added before setAdapter, the order that older Android releases require for
        // ListView footers.
        contentListView.addFooterView(createFooterView(getActivity()));
        contentListView.setAdapter(adapter);
    }

    @Override
    protected void initView(View contentView) {
        // Back presses and outside taps do not close the dialog, so it ends only through cancel,
        // confirm or the policy link.
        setCancelable(false);

        applicationIcon = findViewById(contentView, "xt_permissions_prompt_logo");
        applicationName = findViewById(contentView, "xt_permissions_prompt_title");
        contentListView = findViewById(contentView, "xt_permissions_description_list");
        TextView privacyPolicyText = findViewById(contentView, "xt_privacy_policy");
        // setFlags replaces the paint's whole flag set with underline only, which is why
        // anti-aliasing and dithering are turned back on after it.
        privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.getPaint().setAntiAlias(true);
        privacyPolicyText.getPaint().setDither(true);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShowPrivacyPolicyCallback != null) {
                    onShowPrivacyPolicyCallback.run();
                }
                // Closed with plain dismiss after the policy callback, unlike the two buttons,
                // which allow state loss.
                dismiss();
            }
        });
        LinearLayout checkBoxLayout = findViewById(contentView, "xt_privacy_policy_check");
        privacyPolicyCheckIcon = findViewById(contentView, "xt_privacy_policy_check_icon");
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling changes only the field, not the stored preference, so the tick is not
                // saved by this click.
                isCheckPrivacyPolicy = !isCheckPrivacyPolicy;
                String dialogPrivacyCheck = isCheckPrivacyPolicy ?
                        "yc_icon_check_selected" : "yc_icon_check_not_selected";
                privacyPolicyCheckIcon.setImageResource(getDrawableId(dialogPrivacyCheck));
            }
        });
        findViewById(contentView, "xt_permissions_prompt_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("点击授权与隐私协议\"不同意\"按钮");
                // The cancel listener runs before the dialog is dismissed; with no listener,
                // cancel just closes the dialog.
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        confirm = findViewById(contentView, "xt_permissions_prompt_confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("点击同意授权与隐私协议\"同意\"按钮");
                // Without a tick, confirm shows a toast and makes no permission request.
                if (!isCheckPrivacyPolicy) {
                    ToastHelper.show("请先阅读隐私协议并同意授权!");
                } else {
                    requestPermissions(v);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the width ratio for the new orientation; otherwise the window would keep the
        // size set for the old one.
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Resets the stored tick to false on every view teardown, so the next initData reads an
        // unticked box unless the key is written again in between.
        PreferencesHelper.getDefault().put("check_privacy_policy", false);
        super.onDestroyView();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial gets a follow-up: a rationale dialog in this fragment's child
        // manager whose confirm opens the app's settings page, after which onResume rebuilds the
        // footer. An ordinary denial leaves this dialog open for another confirm.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            String tag = RationaleDialogFragment.class.getSimpleName();
            Bundle arguments = RationaleDialogFragment.toBundle(
                    "您已禁止了相关权限的获取，请点击【去设置】-【权限】 开启相关权限",
                    "去设置"
            );
            RationaleDialogFragment rationaleDialogFragment = new RationaleDialogFragment();
            rationaleDialogFragment.setArguments(arguments);
            rationaleDialogFragment.show(getChildFragmentManager(), tag);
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
        // The listener runs only when the granted list has as many entries as PERMISSION, three. A
        // partial grant such as phone alone (one entry) leaves the dialog open. The listener
        // receives null as its clicked view.
        if (onConfirmListener != null && perms.size() == PERMISSION.length) {
            dismissAllowingStateLoss();
            onConfirmListener.onClick(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionHelper, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the missing-permission rows, for example after returning from the settings page
        // or the system permission prompt.
        refreshPermissionsApplyList();
        Configuration configuration = getResources().getConfiguration();
        setDialogWindowSize(configuration);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshPermissionsApplyList();
    }

    /**
     * PermissionsDescription 权限描述信息的列表适配器。
     */
    private static class PermissionsDescriptionListAdapter extends BaseAdapter {

        /**
         * Caches a row's three child views in the row's tag, so recycled rows skip the view
         * lookups.
         */
        public static class ViewHolder {
            private ImageView check;
            private TextView title;
            private TextView description;
        }

        private final List<PermissionsDescription> currentList = new ArrayList<>();

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated and its holder stored as the tag, while a recycled convertView
            // reuses its holder. Either way, every field is rebound from currentList.
            if (convertView == null) {
                view = inflater.inflate(
                        ResHelper.getLayout(context, "yc_item_permissions_description"), null
                );
                holder = new ViewHolder();
                holder.check = ResHelper.findViewById(view, "xt_permissions_description_check");
                holder.title = ResHelper.findViewById(view, "xt_permissions_description_title");
                holder.description = ResHelper.findViewById(view, "xt_permissions_description_content");
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            PermissionsDescription description = currentList.get(position);
            holder.check.setImageResource(description.getCheck());
            holder.title.setText(description.getTitle());
            holder.description.setText(description.getDescription());
            return view;
        }

        /**
         * Replaces the adapter's entries with those given, then notifies the list to redraw; an
         * empty input yields zero rows.
         */
        public void setDataChanged(List<PermissionsDescription> dataChanged) {
            currentList.clear();
            currentList.addAll(dataChanged);
            notifyDataSetChanged();
        }
    }

    /**
     * DescriptionListAdapter 描述信息的列表适配器。
     */
    private static class DescriptionListAdapter extends BaseAdapter {

        private static class ViewHolder {
            private TextView noteText;
        }

        private final List<String> currentList = new ArrayList<>();

        /**
         * Fills the fixed notice: one introductory paragraph and three numbered points, four rows
         * that never change afterwards.
         */
        public DescriptionListAdapter() {
            currentList.clear();
            currentList.add("亲爱的用户，感谢您体验本游戏，为了给您提供更优质的游戏体验，我们将会使用您的个人信息，并按法律法规要求，采取严格的安全保护措施，保护您的个人隐私。在此，我们郑重提醒您：请您在使用游戏前，务必仔细阅读，充分理解《用户注册协议以及隐私协议》，同意并接受全部条款后方可使用我们提供的产品/服务，尤其是：");
            currentList.add("1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款；");
            currentList.add("2.约定我们的限制责任、免责条款、发生纠纷时适用的法律及管辖条款；");
            currentList.add("3.其他限制用户权利的条款。");
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public String getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View noteView;
            ViewHolder noteHolder;
            String description = getItem(position);
            // Same recycling pattern as the permission rows, with the holder kept in the row's
            // tag.
            if (convertView == null) {
                noteView = LayoutInflater.from(parent.getContext()).inflate(
                        ResHelper.getLayout(parent.getContext(),
                                "yc_item_permissions_description_note"
                        ),
                        null
                );
                noteHolder = new ViewHolder();
                noteHolder.noteText = ResHelper.findViewById(
                        noteView, "permissions_description_note"
                );
                noteView.setTag(noteHolder);
            } else {
                noteView = convertView;
                noteHolder = (ViewHolder) noteView.getTag();
            }
            noteHolder.noteText.setText(description);
            return noteView;
        }
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * With no confirm listener set, confirm always issues a permission request, and a later grant
     * does not close the dialog.
     */
    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Runs from the policy link just before the dialog dismisses itself.
     */
    public void setOnShowPrivacyPolicyCallback(Runnable onShowPrivacyPolicyCallback) {
        this.onShowPrivacyPolicyCallback = onShowPrivacyPolicyCallback;
    }

}
