/*
 * Drawable that paints a horizontal progress bar. A rounded track in the first colour spans the
 * full bounds width, and a fill in the second colour covers the progress percentage of that width.
 * Both are 2 × radius tall and vertically centred in the bounds. A fill narrower than one diameter
 * is drawn as a partial left cap, and once it is wider than one radius a rectangle is added after
 * the cap.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cylanex.sdk.core.util.DisplayHelper;

public class ProgressDrawable extends  Drawable{

    private int progress = 1;
    /**
     * Raw pixels by default; setRadius converts from dp.
     */
    private int radius = 10;
    private final int progressFirstColor = Color.parseColor("#383838");
    private final int progressTwoColor = Color.parseColor("#ffb500");
    private final Paint paint = new Paint();
    private Rect mBound;

    public ProgressDrawable() {
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // mBound is set only by onBoundsChange, so setBounds must be called before the first draw.
        // The bar is drawn from the bounds' top left corner.
        int w_base = mBound.width();
        int h_center = mBound.height() / 2;
        int r = radius;
        canvas.save();
        canvas.translate(mBound.left, mBound.top);

        //draw background first
        paint.setColor(progressFirstColor);
        canvas.drawRoundRect(new RectF(0, h_center - r, w_base, h_center + r), r, r, paint);

        //draw foreground
        paint.setColor(progressTwoColor);
        // Integer percentage of the width, truncated, so 199 px at progress 1 gives 1 px.
        int progress_width = (w_base * progress / 100);

        //progress wider than two radii (两个半圆半径)
        if (progress_width >= r * 2) {
            // Example: width 200, r 10 and progress 50 give 100 px, which is at least 20, so a
            // full rounded bar is drawn.
            canvas.drawRoundRect(new RectF(0, h_center - r, progress_width, h_center + r), r, r, paint);
        } else {
            // start angle
            int startAngle = 180 - Math.min(progress_width, r) * 100 / radius * 90 / 100;
            // draw a arc
            canvas.drawArc(new RectF(0, h_center - r, radius * 2, h_center + r), startAngle, 2 * (180 - startAngle), false, paint);
            // Example with r 10: a 6 px fill gives startAngle 180 - 60*90/100 = 126 and a 108
            // degree filled segment of the left cap; a 15 px fill gives a 180 degree half circle,
            // and this rect fills from 10 to 15.
            if (progress_width > radius) {
                canvas.drawRect(new RectF(r, h_center - r, progress_width, h_center + r), paint);
            }
        }
        canvas.restore();
    }

    /**
     * 设置进度
     *
     * @param progress 进度  0~100
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * 设置圆角弧度
     *
     * @param radius 圆角（dp）
     */
    public void setRadius(Context context, int radius) {
        // Stored in pixels; the bar is drawn twice this value tall.
        this.radius = DisplayHelper.dp2px(context, radius);
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.mBound = bounds;
        super.onBoundsChange(bounds);
    }
}
