/*
 * Footer view for a pull-up load-more layout. It inflates a named layout holding a tip text, a
 * spinner and two side lines, then reacts to callbacks from the host refresh layout. The
 * checkNoMoreData flag is shared state: setNoMoreData switches the views between the loading look
 * and the no-more-data look. While the flag is set, onStateChanged and onFinish leave the tip text
 * alone, so the no-more-data message stays shown. The spinner runs from onStartAnimator until
 * onFinish.
 */
package com.cylanex.sdk.core.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.LoadingView;
import com.cylanex.sdk.core.widget.refresh.api.RefreshFooter;
import com.cylanex.sdk.core.widget.refresh.api.RefreshKernel;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.constant.RefreshState;
import com.cylanex.sdk.core.widget.refresh.constant.SpinnerStyle;

/**
 * 刷新视图底部
 */
public class RefreshViewFooter extends RelativeLayout implements RefreshFooter {
    /**
     * Tip shown in the no-more-data state; setText replaces it.
     */
    private String textNothing = "没有更多数据了";
    private final View loadingStartLine;
    private final View loadingEndLine;
    private final TextView loadingTips;
    private final LoadingView loadingView;
    /**
     * True while the footer shows the no-more-data look; changed only through setNoMoreData.
     */
    private boolean checkNoMoreData = false;

    public RefreshViewFooter(Context context) {
        this(context, null);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The layout and child views are resolved by resource name through ResHelper, and the
        // layout is inflated directly into this view.
        inflate(getContext(), ResHelper.getLayout(context, "yc_widget_refresh_footer"), this);
        loadingTips = ResHelper.findViewById(this, "refresh_footer_tip");
        loadingView = ResHelper.findViewById(this, "refresh_footer_loading");
        loadingStartLine = ResHelper.findViewById(this, "refresh_footer_start_line");
        loadingEndLine = ResHelper.findViewById(this, "refresh_footer_end_line");

        // Starts in the loading look, with the side lines hidden and the spinner shown, which
        // matches checkNoMoreData being false.
        loadingStartLine.setVisibility(GONE);
        loadingEndLine.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        loadingView.setSize(DisplayHelper.dp2px(context, 20));
        loadingView.setColor(Color.parseColor("#0FC8C8"));
        // 20dp of padding at top and bottom, none at start or end.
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
        // Keeps the no-more-data message from being overwritten by drag and load states; states
        // not listed below leave the text as it is.
        if (checkNoMoreData) return;
        switch (newState) {
            case Loading:
            case LoadReleased:
                loadingTips.setText("正在加载…");
                break;
            case PullUpToLoad:
                loadingTips.setText("上拉加载更多");
                break;
            case ReleaseToLoad:
                loadingTips.setText("释放立即加载");
                break;
            case Refreshing:
                loadingTips.setText("等待头部刷新完成…");
                break;
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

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
        // The spinner animation starts here and is stopped again in onFinish.
        loadingView.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        loadingView.stop();
        // Same guard as in onStateChanged, so finishing a load does not replace the no-more-data
        // message.
        if (!checkNoMoreData) {
            loadingTips.setText("加载完成");
        }
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Only the first color is used; an empty array leaves the tip color unchanged.
        if (colors.length > 0) {
            int c = colors[0];
            loadingTips.setTextColor(c);
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returns true only when the flag actually flips; repeating the current value returns
        // false and touches no view.
        boolean changed = false;
        if (checkNoMoreData != noMoreData) {
            checkNoMoreData = noMoreData;

            if (checkNoMoreData) {
                loadingTips.setText(textNothing);
                // INVISIBLE rather than GONE keeps the spinner's space in the layout while the
                // side lines appear around the tip.
                loadingView.setVisibility(View.INVISIBLE);
                loadingStartLine.setVisibility(VISIBLE);
                loadingEndLine.setVisibility(VISIBLE);
            } else {
                // Back to the loading look with the pull-up prompt, as after construction.
                loadingTips.setText("上拉加载更多");
                loadingView.setVisibility(View.VISIBLE);
                loadingStartLine.setVisibility(GONE);
                loadingEndLine.setVisibility(GONE);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Sets the no-more-data text, shown at once while the footer is in the no-more-data state and
     * otherwise at the next change to it.
     */
    public RefreshViewFooter setText(String text) {
        textNothing = text;
        if (loadingTips != null && checkNoMoreData) {
            loadingTips.setText(text);
        }
        invalidate();
        // Returns this so calls can be chained.
        return this;
    }

}
