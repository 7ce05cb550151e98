package org.quanoria.reactnative.baidumap.support;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.quanoria.reactnative.baidumap.model.LocationData;

/**
 * Turns JS maps into model objects by their keys, and valid points into map coordinates.
 */
public class ConvertUtils {
    private static final Gson GSON = new Gson();

    public static <T> T convert(ReadableMap map, Class<T> type) {
        return map == null ? null : GSON.fromJson(GSON.toJsonTree(map.toHashMap()), type);
    }

    public static LatLng convert(LocationData data) {
        return data == null || !data.isValid() ? null : new LatLng(data.latitude, data.longitude);
    }
}
