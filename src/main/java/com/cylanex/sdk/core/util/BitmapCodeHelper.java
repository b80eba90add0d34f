/*
 * Draws a four-character captcha image and remembers its text until the next draw. The single
 * instance shares one Random and one stored code, so getVerifyCode matches only the most recently
 * created bitmap and is null before the first one.
 */
package com.cylanex.sdk.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：createBitmap 生成新的验证码图片，getVerifyCode 为最近一张图片上的验证码
 */
public class BitmapCodeHelper {
    private static final BitmapCodeHelper INSTANCE = new BitmapCodeHelper();
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int WIDTH = 240;
    private static final int HEIGHT = 90;
    private static final int LENGTH = 4;

    private final Random random = new Random();
    private String verifyCode;

    public static BitmapCodeHelper with() {
        return INSTANCE;
    }

    public Bitmap createBitmap() {
        StringBuilder code = new StringBuilder();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            char c = CHARS.charAt(random.nextInt(CHARS.length()));
            code.append(c);
            paint.setColor(randomColor());
            // Integer spacing of 200/4 = 50 pixels puts the characters at x = 20, 70, 120 and 170,
            // on a baseline at 63 of 90 pixels.
            canvas.drawText(String.valueOf(c), 20 + i * (WIDTH - 40) / LENGTH, HEIGHT * 0.7f, paint);
        }
        paint.setStrokeWidth(2);
        // Four noise lines, each between two random points inside the image, drawn after the text
        // so they cross it.
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        verifyCode = code.toString();
        return bitmap;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    private int randomColor() {
        // Channels stay below 160, so text and lines remain darker than the light gray background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
