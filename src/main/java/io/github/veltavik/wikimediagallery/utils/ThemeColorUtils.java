/*
 * Reads app colors as ARGB ints. The primary color comes from the colorPrimary attribute of the
 * AppTheme style, and the highlight color comes from a color resource.
 */
package io.github.veltavik.wikimediagallery.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import io.github.veltavik.wikimediagallery.R;

public class ThemeColorUtils {
    @ColorInt
    public static int getPrimaryColor(Context context) {
        return getColor(context, R.attr.colorPrimary);
    }

    @ColorInt
    public static int getHighlightColor(Context context) {
        return ContextCompat.getColor(context, R.color.hightlightColor);
    }

    @ColorInt
    private static int getColor(Context context, @AttrRes int colorAttr) {
        // The attribute is resolved against R.style.AppTheme, not the context's current theme. A
        // missing attribute yields 0 (fully transparent), and the array is recycled once the value
        // has been read.
        TypedArray typedArray = context.obtainStyledAttributes(R.style.AppTheme, new int[] {colorAttr});
        int color = typedArray.getColor(0, 0);

        typedArray.recycle();

        return color;
    }
}
