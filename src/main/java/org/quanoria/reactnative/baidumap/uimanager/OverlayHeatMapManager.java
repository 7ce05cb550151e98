/*
 * Registers OverlayHeatMap as a leaf React Native view named "BaiduMapOverlayHeatMap"; each
 * instance is built from the themed context, and no props are handled here.
 */
package org.quanoria.reactnative.baidumap.uimanager;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import org.quanoria.reactnative.baidumap.view.OverlayHeatMap;

public class OverlayHeatMapManager extends SimpleViewManager<OverlayHeatMap> {

    private static final String TAG = "OverlayHeatMapManager";


    @Override
    protected OverlayHeatMap createViewInstance(ThemedReactContext reactContext) {
        return new OverlayHeatMap(reactContext);
    }

    @Override
    public String getName() {
        return "BaiduMapOverlayHeatMap";
    }
}
