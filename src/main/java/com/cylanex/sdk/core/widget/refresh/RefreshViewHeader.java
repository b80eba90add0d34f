/*
 * Header view for a pull-down refresh layout. It shows a prompt, an arrow that turns as the pull
 * passes the release point, a spinner while refreshing, and the last refresh time. onStateChanged
 * swaps these views for each refresh state, and onFinish records the finish time. The time is kept
 * in shared preferences under a key that onInitialized builds, so onInitialized must run before
 * any time is shown or saved.
 */
package com.cylanex.sdk.core.widget.refresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.LoadingView;
import com.cylanex.sdk.core.widget.refresh.api.RefreshHeader;
import com.cylanex.sdk.core.widget.refresh.api.RefreshKernel;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.constant.RefreshState;
import com.cylanex.sdk.core.widget.refresh.constant.SpinnerStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 刷新视图头部
 */
public class RefreshViewHeader extends RelativeLayout implements RefreshHeader {
    /**
     * Preference key for the stored time; it is null until onInitialized assigns it.
     */
    private String KEY_LAST_UPDATE_TIME;
    /**
     * Constant true, so the time text is always made visible at construction.
     */
    private final boolean enableLastTime = true;
    private DateFormat lastUpdateFormat;
    private Date lastTime;

    private final TextView titleText;
    private final ImageView arrowView;
    private final LoadingView progressView;
    private final TextView updateView;

    public RefreshViewHeader(Context context) {
        this(context, null);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(getContext(), ResHelper.getLayout(context, "yc_widget_refresh_header"), this);
        titleText = ResHelper.findViewById(this, "refresh_header_title");
        arrowView = ResHelper.findViewById(this, "refresh_header_arrow");
        updateView = ResHelper.findViewById(this, "refresh_header_update");
        progressView = ResHelper.findViewById(this, "refresh_header_progress");

        if (enableLastTime) {
            updateView.setVisibility(VISIBLE);
        }

        // The layout editor preview shows the refreshing text; at run time the pull-down prompt is
        // shown.
        titleText.setText(isInEditMode() ? "正在刷新…" : "下拉可以刷新");
        progressView.setSize(DisplayHelper.dp2px(context, 20));
        progressView.setColor(Color.parseColor("#0FC8C8"));
        int paddingVertical = DisplayHelper.dp2px(context, 20);
        setPaddingRelative(0, paddingVertical, 0, paddingVertical);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // None has no break and falls through to the pull-down case, so going back to idle
            // both reshows the time text hidden by Loading and resets the arrow and spinner.
            case None:
                updateView.setVisibility(View.VISIBLE);
                // falls through
            case PullDownToRefresh:
                titleText.setText("下拉可以刷新");
                arrowView.setVisibility(View.VISIBLE);
                // Animates the arrow back from the 180 degrees set by ReleaseToRefresh.
                arrowView.animate().rotation(0);
                progressView.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                titleText.setText("释放立即刷新");
                arrowView.animate().rotation(180);
                break;
            case Refreshing:
            case RefreshReleased:
                titleText.setText("正在刷新…");
                arrowView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                break;
            // The header stays on screen while the footer loads; the time text is made INVISIBLE
            // here and comes back at None.
            case Loading:
                arrowView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                updateView.setVisibility(INVISIBLE);
                titleText.setText("等待底部加载完成…");
                break;
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        // The key is the context's class name, so every host of the same class shares one stored
        // time.
        KEY_LAST_UPDATE_TIME = getContext().getClass().getName();

        // M and d are not zero-padded and HH:mm is 24-hour, so month 3, day 7 at 9:05 formats as
        // 3-7 09:05 after the prefix.
        lastUpdateFormat = new SimpleDateFormat("上次更新 M-d HH:mm", Locale.getDefault());

        // With nothing stored, the current time is used and setLastUpdateTime writes it back, so
        // the first run both shows and saves the present time.
        setLastUpdateTime(new Date(PreferencesHelper.getDefault().getLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis())));
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        titleText.setText("刷新完成");
        // lastTime is set only by setLastUpdateTime, which onInitialized calls first, so this
        // skips the save until the key and the format exist.
        if (lastTime != null) {
            setLastUpdateTime(new Date());
        }
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // The first color tints the title, spinner, time text and arrow; an empty array changes
        // nothing.
        if (colors.length > 0) {
            int c = colors[0];
            titleText.setTextColor(c);
            progressView.setColor(c);
            updateView.setTextColor(c);
            arrowView.setImageTintList(ColorStateList.valueOf(c));
        }
    }

    private void setLastUpdateTime(Date date) {
        lastTime = date;
        // Needs lastUpdateFormat and the key from onInitialized; the time is stored as epoch
        // milliseconds, and is not stored at all in the editor preview.
        updateView.setText(lastUpdateFormat.format(date));
        if (!isInEditMode()) {
            PreferencesHelper.getDefault().put(KEY_LAST_UPDATE_TIME, date.getTime());
        }
    }
}
