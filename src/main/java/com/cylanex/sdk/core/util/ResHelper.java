/*
 * Resolves resources by name in the package of the given context.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.view.View;

/**
 * 资源帮助类：按名称在宿主应用的包中查找资源，找不到时为0
 */
public class ResHelper {

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, String idName) {
        // The cast is unchecked, so a type mismatch surfaces as ClassCastException where the
        // caller uses the result; an unknown name looks up id 0.
        return (T) parent.findViewById(getId(parent.getContext(), idName));
    }
}
