/*
 * Part of the stand-in for FloatingSearchView (com.mypopsy.widget), which no Maven repository
 * serves: the helper the app calls.
 */
package com.mypopsy.widget.internal;

import android.content.Context;
import android.content.res.TypedArray;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** The colour the context's theme gives the attribute (a colour or a colour state list). */
    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
