package org.quanoria.reactnative.baidumap.view;

import android.content.Context;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

/**
 * A child of the map view shown as a map marker. No marker view of this kind is in the tree.
 */
public abstract class OverlayMarker extends View implements OverlayView {
    public OverlayMarker(Context context) {
        super(context);
    }

    public abstract Marker getMarker();

    public abstract LatLng getPosition();
}
