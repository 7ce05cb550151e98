package org.quanoria.reactnative.baidumap.view;

import android.content.Context;
import android.view.View;

/**
 * The heat map overlay view. Its manager gives it no props, so it has no points to draw.
 */
public class OverlayHeatMap extends View {
    public OverlayHeatMap(Context context) {
        super(context);
    }
}
