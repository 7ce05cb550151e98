// Stand-in for MPAndroidChart 3.1 (not served here): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Where the data is drawn (the content rectangle) and the horizontal zoom and scroll of it. */
public class ViewPortHandler {
    private final RectF content = new RectF();
    private float scaleX = 1f, transX;

    public RectF getContentRect() {
        return content;
    }

    public float getScaleX() {
        return scaleX;
    }

    /** The horizontal scroll in pixels, 0 at the start of the data and negative further on. */
    public float getTransX() {
        return transX;
    }

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
        scroll(0);
    }

    /** Multiplies the zoom by factor around pixel x; the zoom never goes below 1 (a negative factor resets it). */
    public void zoom(float factor, float x) {
        float next = Math.min(Math.max(scaleX * factor, 1f), 20f);
        transX = x - content.left - (x - content.left - transX) * next / scaleX;
        scaleX = next;
        scroll(0);
    }

    /** Scrolls by dx pixels, kept inside the zoomed data. */
    public void scroll(float dx) {
        transX = Math.min(0, Math.max(transX + dx, -content.width() * (scaleX - 1)));
    }

    public void fitScreen() {
        scaleX = 1f;
        transX = 0;
    }
}
