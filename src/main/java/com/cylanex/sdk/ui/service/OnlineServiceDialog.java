/*
 * Shows the online customer-service contacts in a dialog with a QQ row and a WeChat row; each row
 * stays hidden unless the argument list holds a matching entry. initView binds the rows, and
 * initData reads the list packed by toBundle and fills in each row's logo, title and account. The
 * window is sized to a share of the screen width in initData, on resume and on configuration
 * change. Tapping the QQ row asks for confirmation and then opens the QQ app on that account.
 * Tapping the WeChat row passes the account text to TextHelper.plainText and shows a toast from
 * its callback.
 */
package com.cylanex.sdk.ui.service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.image.ImageOptions;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.data.model.OnlineService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlineServiceDialog extends BaseDialogFragment {
    /**
     * Bundle key shared by toBundle and initData.
     */
    private static final String EXTRA_ONLINE_SERVICE_LIST = "online_service_list";

    private LinearLayout qqContainer;
    private ImageView qqLogo;
    private TextView qqTitle;
    private TextView qqAccount;
    private LinearLayout wechatContainer;
    private ImageView wechatLogo;
    private TextView wechatTitle;
    private TextView wechatAccount;

    /**
     * Logos are loaded at a size of 40 by 40 and centred rather than stretched.
     */
    private ImageOptions getImageOptions() {
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER)
                .setSize(40, 40)
                .build();
    }

    /**
     * Width is a share of the screen width in dp, converted to pixels: 70% in portrait and 40%
     * otherwise. A 360dp-wide portrait screen gives a 252dp dialog. The height follows the
     * content. Returns without doing anything if the dialog or its window does not exist yet.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        // Any orientation other than portrait, including undefined, takes the 40% share.
        final boolean isPortrait = (Configuration.ORIENTATION_PORTRAIT == configuration.orientation);

        // The cast truncates, e.g. 411dp * 0.70 = 287.7 becomes 287.
        int width = (int) (configuration.screenWidthDp * (isPortrait ? 0.70f : 0.40f));

        window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    /**
     * getFragmentManager is the manager this dialog was added to, so the alert stays up after the
     * QQ row's click handler dismisses this dialog.
     */
    private void showAlertDialog(final String qqNumber) {
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        builder.setTitle("联系客服").setMessage("即将打开QQ联系客服")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startQQAppClient(qqNumber);
                    }
                })
                .show(getFragmentManager());
    }

    private void startQQAppClient(String qqNumber) {
        try {
            // Builds the QQ chat URI from the account text shown in the QQ row.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
            Intent intent;
            // From API 22 the URI is parsed as an android-app intent URI; older versions get a
            // plain ACTION_VIEW on the same URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // Needed because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationWrapper.context().startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            String message = "未检测到QQ客户端，请安装后重试。";
            LogHelper.d(message);
            ToastHelper.show(message);
        } catch (Exception e) {
            String message = "打开QQ客户端失败!";
            LogHelper.d(message);
            ToastHelper.show(message);
        }
    }

    /**
     * Copies into a new ArrayList because putParcelableArrayList only takes that type; a null list
     * throws here.
     */
    public static Bundle toBundle(List<OnlineService> onlineServiceList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_ONLINE_SERVICE_LIST, new ArrayList<>(onlineServiceList));

        return bundle;
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_online_service";
    }

    @Override
    protected void initData() {
        Configuration configuration = getResources().getConfiguration();
        setDialogWindowSize(configuration);

        // Falls back to an empty list when there are no arguments or no list key, which leaves
        // both rows hidden.
        List<OnlineService> onlineList = Collections.emptyList();
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        if (bundle.containsKey(EXTRA_ONLINE_SERVICE_LIST)) {
            onlineList = bundle.getParcelableArrayList(EXTRA_ONLINE_SERVICE_LIST);
        }

        // Both rows start hidden and are shown only by a matching entry. If several entries share
        // a kind, the last one's data wins.
        qqContainer.setVisibility(View.GONE);
        wechatContainer.setVisibility(View.GONE);
        for (OnlineService onlineService : onlineList) {
            if (onlineService.isWeChat()) {
                wechatContainer.setVisibility(View.VISIBLE);
                ImageManagerImpl.with().bind(wechatLogo, onlineService.getLogo(), getImageOptions());
                wechatTitle.setText(onlineService.getTitle());
                wechatAccount.setText(onlineService.getValue());
            } else {
                qqContainer.setVisibility(View.VISIBLE);
                ImageManagerImpl.with().bind(qqLogo, onlineService.getLogo(), getImageOptions());
                qqTitle.setText(onlineService.getTitle());
                qqAccount.setText(onlineService.getValue());
            }
        }

        qqContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is read back from the row's text, so it is whatever the last QQ
                // entry set.
                showAlertDialog(qqAccount.getText().toString());
                dismissAllowingStateLoss();
            }
        });

        wechatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(wechatAccount.getText().toString(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });
    }

    @Override
    protected void initView(View parentView) {
        qqContainer = findViewById(parentView, "yc_qq_container");
        qqLogo = findViewById(parentView, "yc_qq_logo");
        qqTitle = findViewById(parentView, "yc_qq_title");
        qqAccount = findViewById(parentView, "yc_qq_account");
        // Adds underlining while keeping the text's other paint flags.
        qqAccount.setPaintFlags(qqAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        wechatContainer = findViewById(parentView, "yc_wechat_container");
        wechatLogo = findViewById(parentView, "yc_wechat_logo");
        wechatTitle = findViewById(parentView, "yc_wechat_title");
        wechatAccount = findViewById(parentView, "yc_wechat_account");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resized again because the width set earlier was computed from the previous
        // configuration's screen width.
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resized on every resume using the current configuration.
        setDialogWindowSize(getResources().getConfiguration());
    }
}
