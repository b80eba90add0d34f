/*
 * Spinner view that draws twelve spokes of rising opacity around its centre and turns them with an
 * endless ValueAnimator. onAnimationUpdate stores the animator's step and invalidates; onDraw
 * turns the step into a rotation and drawLoading draws the spokes. Attaching or becoming visible
 * starts the animator, and detaching or hiding cancels and discards it.
 */
package com.cylanex.sdk.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cylanex.sdk.core.util.DisplayHelper;

public class LoadingView extends View implements ValueAnimator.AnimatorUpdateListener {


    private final Paint mPaint = new Paint();
    private int mPaintColor = Color.GRAY;
    private int mSize;
    private ValueAnimator mAnimator;
    private int mAnimateValue = 0;
    private static final int LINE_COUNT = 12;
    private static final int DEGREE_PER_LINE = 30;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSize = DisplayHelper.dp2px(context, 32);
        mPaint.setColor(mPaintColor);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawLoading(Canvas canvas, int rotateDegree) {
        try {
            // Spokes are a twelfth of the diameter thick and a sixth of it long: with mSize 96 px,
            // that is 8 px by 16 px.
            int lineWidth = mSize / LINE_COUNT;
            int lineHeight = mSize / (LINE_COUNT / 2);

            mPaint.setStrokeWidth(lineWidth);

            // These canvas changes are not undone here; onDraw's restoreToCount removes them.
            canvas.rotate(rotateDegree, mSize / 2f, mSize / 2f);
            //坐标中心移动到中心点
            canvas.translate(mSize / 2f, mSize / 2f);
            for (int i = 0; i < LINE_COUNT; i++) {
                canvas.rotate(DEGREE_PER_LINE);
                // Alpha climbs from 21 for the first spoke to 255 for the last, and replaces any
                // alpha that came with setColor.
                mPaint.setAlpha((int) ((255f * (i + 1)) / LINE_COUNT));
                // 这里注意下线的位置
                canvas.translate(0, -mSize / 2f + (lineWidth / 2f));
                canvas.drawLine(0, 0, 0, lineHeight, mPaint);
                canvas.translate(0, (mSize / 2f) - (lineWidth / 2f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mAnimateValue = (int) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 动画图层
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Step 3 turns the spinner 90 degrees; the steps run 0 to 11, so the rotation stays below
        // 360.
        drawLoading(canvas, DEGREE_PER_LINE * mAnimateValue);
        //图层提交
        canvas.restoreToCount(layerId);
    }

    /**
     * Both specs are ignored, so the view is always an mSize square whatever its parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //控制绘制大小
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    public void setColor(int color) {
        mPaintColor = color;
        mPaint.setColor(mPaintColor);
        invalidate();
    }

    public void setSize(int size) {
        mSize = size;
        // Needed because onMeasure reads mSize.
        requestLayout();
    }

    public void start() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(0, LINE_COUNT - 1);
            mAnimator.addUpdateListener(this);
            mAnimator.setDuration(600);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
        } else if (mAnimator.isStarted()) {
            return;
        }
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            // Nulling the animator makes the next start build a new one and register this listener
            // again.
            mAnimator.removeUpdateListener(this);
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
