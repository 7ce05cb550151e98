/*
 * Gives React Native one native module and two view managers for the map, creating a new instance
 * of each whenever React asks.
 */
package org.quanoria.reactnative.baidumap;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.quanoria.reactnative.baidumap.module.GeolocationModule;
import org.quanoria.reactnative.baidumap.uimanager.NaviMapViewManager;
import org.quanoria.reactnative.baidumap.uimanager.OverlayHeatMapManager;

import java.util.Arrays;
import java.util.List;

/**
 * The map bridge: navigation map view, heat map overlay and the geolocation module.
 */
public class BaiduMapPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Building GeolocationModule also replaces its static navigation manager, so each call
        // here resets the manager that the map views share.
        return Arrays.<NativeModule>asList(new GeolocationModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        // The navigation map manager gets the context; the heat map manager is built without one.
        return Arrays.<ViewManager>asList(new NaviMapViewManager(context), new OverlayHeatMapManager());
    }
}
