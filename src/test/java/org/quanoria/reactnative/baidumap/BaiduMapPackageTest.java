/*
 * Tests the map package's ride navigation and background location. With two points a ride starts.
 * Pausing the React host then starts LocationService in the foreground with a notification on
 * channel 1003, and a stop ends the ride. With one point no ride starts and no service starts on
 * pause. Each test builds a React context on the Robolectric application and creates the native
 * modules before the view managers. It takes the first view manager as the navigation manager.
 */
package org.quanoria.reactnative.baidumap;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.tencent.map.navi.ride.RideNaviView;
import com.tencent.map.navi.ride.TencentRideNaviManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quanoria.reactnative.baidumap.module.GeolocationModule;
import org.quanoria.reactnative.baidumap.module.LocationService;
import org.quanoria.reactnative.baidumap.uimanager.NaviMapViewManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapPackageTest {
    @Test
    public void ridesToTheSecondPointAndLocatesInTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        BaiduMapPackage maps = new BaiduMapPackage();
        maps.createNativeModules(context);
        NaviMapViewManager manager = (NaviMapViewManager) maps.createViewManagers(context).get(0);
        // The host is resumed here so the later onHostPause follows a resume; the one-point test
        // never resumes.
        context.onHostResume(null);
        RideNaviView view = manager.createView(1, new ThemedReactContext(context, context), null, null, null);

        // Two points, the first (门店) and second (顾客), each 0.01 degree apart in latitude and
        // longitude.
        manager.setNaviData(view, JavaOnlyArray.of(JavaOnlyMap.of("latitude", 31.2304, "longitude", 121.4737, "name", "门店"),
                JavaOnlyMap.of("latitude", 31.2404, "longitude", 121.4837, "name", "顾客")));
        // Runs the work posted to the main looper before the ride state is read.
        ShadowLooper.idleMainLooper();
        TencentRideNaviManager ride = GeolocationModule.getRideManager();
        assertTrue(ride.isNavigating());

        context.onHostPause();
        // Robolectric only records the start; the service is built and given startCommand by hand
        // with the same intent so it posts its foreground notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("1003", shown.getChannelId());
        assertEquals("正在进行后台定位", shown.extras.getString(Notification.EXTRA_TITLE));
        // The channel is also registered with the NotificationManager under id 1003, not just
        // named by the notification.
        assertEquals("1003", app.getSystemService(NotificationManager.class).getNotificationChannel("1003").getId());

        // Stopping through the view ends navigation on the same manager object read earlier.
        manager.setStop(view, true);
        assertFalse(ride.isNavigating());
    }

    @Test
    public void onePointStartsNoRide() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        BaiduMapPackage maps = new BaiduMapPackage();
        maps.createNativeModules(context);
        NaviMapViewManager manager = (NaviMapViewManager) maps.createViewManagers(context).get(0);
        RideNaviView view = manager.createView(1, new ThemedReactContext(context, context), null, null, null);
        manager.setNaviData(view, JavaOnlyArray.of(JavaOnlyMap.of("latitude", 31.2304, "longitude", 121.4737, "name", "门店")));
        ShadowLooper.idleMainLooper();
        // One point starts no ride, and without a ride the pause starts no service.
        assertFalse(GeolocationModule.getRideManager().isNavigating());
        context.onHostPause();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
