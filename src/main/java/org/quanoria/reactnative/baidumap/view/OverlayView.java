package org.quanoria.reactnative.baidumap.view;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

/**
 * A child view of the map view that also draws on the map; the map is null while it has not loaded.
 */
public interface OverlayView {
    void addTopMap(TencentMap map);

    void removeFromMap(TencentMap map);
}
