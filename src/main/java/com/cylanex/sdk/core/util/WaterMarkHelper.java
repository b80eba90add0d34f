/*
 * Draws a text repeatedly in spaced rows over a view's background, rotated -30 degrees about the
 * view's centre, in faint black at alpha 40 and 14dp. setWaterMarkBackground replaces any
 * background the view had. The drawable fills its rows across a square that reaches one full
 * extent past every edge, so the tilted grid still covers the corners.
 */
package com.cylanex.sdk.core.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 水印帮助类
 */
public class WaterMarkHelper {

    /**
     * 设置水印背景：文字斜向平铺在 view 的背景上
     */
    public static void setWaterMarkBackground(View view, String text) {
        view.setBackground(new WaterMarkDrawable(text, DisplayHelper.dp2px(view.getContext(), 14)));
    }

    private static class WaterMarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WaterMarkDrawable(String text, int textSize) {
            // A null text becomes empty, so the drawable draws nothing visible instead of failing.
            this.text = text == null ? "" : text;
            paint.setColor(Color.argb(40, 0, 0, 0));
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Serves as both the row gap and the gap after each copy of the text. For example,
            // 42px text gives a step of 210px.
            float step = paint.getTextSize() * 5;
            float textWidth = paint.measureText(text) + step;
            // Save and restore keep the rotation from affecting other drawing on the same canvas.
            canvas.save();
            canvas.rotate(-30, bounds.centerX(), bounds.centerY());
            int extent = Math.max(bounds.width(), bounds.height());
            for (float y = bounds.top - extent; y < bounds.bottom + extent; y += step) {
                for (float x = bounds.left - extent; x < bounds.right + extent; x += textWidth) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The drawable is mostly see-through, so it can't be reported as opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
