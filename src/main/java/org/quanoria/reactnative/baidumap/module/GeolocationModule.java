/*
 * Creates the ride navigation manager when React builds the module and stores it in a static field
 * that getRideManager returns. On host pause, a foreground LocationService is started if a
 * navigation is under way. On resume or destroy, that service is stopped.
 */
package org.quanoria.reactnative.baidumap.module;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.tencent.map.navi.ride.TencentRideNaviManager;

/**
 * Holds the ride navigation manager the map views share, and keeps LocationService running while
 * a navigation goes on with the app in the background.
 */
public class GeolocationModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static TencentRideNaviManager rideManager;

    public GeolocationModule(ReactApplicationContext context) {
        super(context);
        // Each new module replaces the static manager, so code that got the old one from
        // getRideManager still holds a different instance.
        rideManager = new TencentRideNaviManager(context.getApplicationContext());
        context.addLifecycleEventListener(this);
    }

    public static TencentRideNaviManager getRideManager() {
        return rideManager;
    }

    @Override
    public String getName() {
        return "BaiduGeolocationModule";
    }

    @Override
    public void onHostPause() {
        // A foreground start is used because a backgrounded app may not start a plain service on
        // newer Android; ContextCompat uses startService on older versions.
        if (rideManager.isNavigating()) ContextCompat.startForegroundService(getReactApplicationContext(), service());
    }

    @Override
    public void onHostResume() {
        // Stopping a service that is not running does nothing, so every resume can call this
        // without checking state.
        getReactApplicationContext().stopService(service());
    }

    @Override
    public void onHostDestroy() {
        getReactApplicationContext().stopService(service());
    }

    private Intent service() {
        return new Intent(getReactApplicationContext(), LocationService.class);
    }
}
