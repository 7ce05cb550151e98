/*
 * Reads the latitude and longitude keys of a JS map straight into a map coordinate.
 */
package org.quanoria.reactnative.baidumap.util;

import com.facebook.react.bridge.ReadableMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class LatLngUtil {
    public static LatLng fromReadableMap(ReadableMap map) {
        return new LatLng(map.getDouble("latitude"), map.getDouble("longitude"));
    }
}
