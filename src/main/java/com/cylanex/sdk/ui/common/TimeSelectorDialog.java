/*
 * Date-picker dialog built on a TimeWheelView. with() stores an optional title in the arguments
 * and shows the dialog. Cancel only closes it, while confirm passes the wheel's current time
 * string to the completion consumer and then closes. With no title, the title view follows the
 * selected time as the wheel moves. The width is recalculated in initData, in onResume and on
 * configuration changes.
 */
package com.cylanex.sdk.ui.common;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.widget.wheelview.TimeWheelView;
import com.cylanex.sdk.core.widget.wheelview.listener.OnTimeSelectedChangedListener;

/**
 * 描述　：时间选择器
 */
public class TimeSelectorDialog extends BaseDialogFragment {

    /**
     * Argument key written by with() and read in initData.
     */
    private static final String EXTRA_TITLE = "title";

    private TextView titleView;
    private TimeWheelView timeWheelView;

    private OnConsumer<String> onCompletedCallbacks;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_time_selector";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    /**
     * 初始化视图
     *
     * @param view 根视图
     */
    @Override
    protected void initView(View view) {
        titleView = findViewById(view, "selector_title");
        timeWheelView = findViewById(view, "time_wheel_view");

        findViewById(view, "selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(view, "selector_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, confirm neither reports a time nor closes the dialog.
                if (null != onCompletedCallbacks) {
                    onCompletedCallbacks.accept(timeWheelView.getTime());
                    dismiss();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        // Falling back to an empty bundle makes a missing title read as "".
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final String title = arguments.getString(EXTRA_TITLE, "");

        int textColorHint = Color.parseColor("#8a8a8a");
        int textColorCenter = Color.parseColor("#F9F9F9");
        int dividerColor = Color.parseColor("#8a8a8a");

        // The wheel starts at 1 January 2013, shows five visible rows and cycles, and the chained
        // settings end with create().
        timeWheelView.setDateShowType(true, true, true)
                .setStartYear(2013)
                .setStartMonth(1)
                .setStartDay(1)
                .setTextSize(16)
                .setTextColor(textColorCenter)
                .setTextColorHint(textColorHint)
                .setTextGravity(Gravity.CENTER)
                .setDividerColor(dividerColor)
                .setLineSpacingMultiplier(2.0f)
                .setItemsVisibleCount(5)
                .setCycle(true)
                .create();

        timeWheelView.setLabels();

        // A given title stays fixed, and otherwise the title starts as the wheel's current time.
        if (TextHelper.isNotEmpty(title))
            titleView.setText(title);
        else
            titleView.setText(timeWheelView.getTime());

        timeWheelView.setOnTimeSelectedChangedListener(new OnTimeSelectedChangedListener() {
            @Override
            public void onTimeSelectedChanged(String time) {
                // The title is updated only when no title was given and the new time string is not
                // empty.
                if (TextHelper.isEmpty(title) && TextHelper.isNotEmpty(time))
                    titleView.setText(time);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    private void setDialogWindowSize(Configuration newConfig) {
        // There is no dialog yet if this runs before it is created, so nothing is resized.
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();
        if (null != window) {
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

            // Example: a 360dp-wide portrait screen gives 252dp, and an 800dp landscape screen
            // gives 320dp. The cast truncates, and the height wraps the content.
            float rateWidth = portrait ? 0.7f : 0.4f;
            float width = newConfig.screenWidthDp * rateWidth;

            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 显示时间选择器弹窗
     *
     * @param manager 管理器
     * @param title  标题
     * @return {@link TimeSelectorDialog}
     */
    public static TimeSelectorDialog with(FragmentManager manager, String title) {
        // Keeping the title in the arguments lets it survive fragment recreation.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);

        TimeSelectorDialog dialog = new TimeSelectorDialog();
        // The instance returned by showDialog is returned, and it may differ from the one just built.
        return (TimeSelectorDialog) dialog.showDialog(manager, TimeSelectorDialog.class.getSimpleName(), bundle);
    }

    /**
     * Must be set on the instance returned by with(), or confirm does nothing.
     */
    public void setOnCompletedCallbacks(OnConsumer<String> onCompletedCallbacks) {
        this.onCompletedCallbacks = onCompletedCallbacks;
    }
}
