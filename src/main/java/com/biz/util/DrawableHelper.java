package com.biz.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class DrawableHelper {

    /**
     * Loads a drawable or a colour resource (as a ColorDrawable). The result is mutated, so
     * changing its alpha leaves other users of the resource alone.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawable == null ? null : drawable.mutate();
    }

    /**
     * Like getDrawable, with bounds set to the intrinsic size, as setCompoundDrawables needs.
     */
    public static Drawable getDrawableWithBounds(Context context, int resId) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * A rounded rectangle with a 1dp border; radius is in pixels.
     */
    public static GradientDrawable createShapeStrokeDrawable(Context context, @ColorRes int fillColor,
                                                             @ColorRes int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(ContextCompat.getColor(context, fillColor));
        drawable.setStroke(Utils.dip2px(context, 1), ContextCompat.getColor(context, strokeColor));
        return drawable;
    }

    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
