/*
 * Round menu button drawn in code: a square view 48 dp on each side with centered white text and
 * an oval filled background, so it needs no layout or drawable resources.
 */
package com.cylanex.sdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.cylanex.sdk.core.util.DisplayHelper;

/**
 * 悬浮球：放在 FloatWindow 中，点击打开个人中心
 */
public class FloatView extends TextView {

    public FloatView(Context context) {
        super(context);
        int size = DisplayHelper.dp2px(context, 48);
        setWidth(size);
        setHeight(size);
        setGravity(Gravity.CENTER);
        setText("菜单");
        setTextSize(12);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#0FC8C8"));
        setBackground(background);
    }
}
