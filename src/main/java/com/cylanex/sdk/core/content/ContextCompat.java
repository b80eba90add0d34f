package com.cylanex.sdk.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int resId) {
        // Theme attributes in the drawable are resolved with the context's own theme.
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
