// Stand-in for the Tencent navigation SDK (not served here); navigation is a host service: searchRoute answers, on
// the main thread, with one straight-line route between the two points, and startNavi only marks navigation on.
package com.tencent.map.navi.ride;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.map.navi.TencentRouteSearchCallback;
import com.tencent.map.navi.data.NaviPoi;
import com.tencent.map.navi.data.RouteData;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TencentRideNaviManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<RideNaviView> listeners = new CopyOnWriteArraySet<>();
    private volatile ArrayList<RouteData> routes = new ArrayList<>();
    private volatile boolean navigating;

    public TencentRideNaviManager(Context context) {
    }

    public void addTencentNaviListener(RideNaviView view) { listeners.add(view); }

    public void removeTencentNaviListener(RideNaviView view) { listeners.remove(view); }

    public boolean isNavigating() { return navigating; }

    public void setInternalTtsEnabled(boolean enabled) {
    }

    public void searchRoute(NaviPoi from, NaviPoi to, RideRouteSearchOptions options, TencentRouteSearchCallback callback) {
        ArrayList<RouteData> found = new ArrayList<>();
        found.add(new RouteData(from, to));
        main.post(() -> {
            routes = found;
            callback.onRouteSearchSuccess(found);
        });
    }

    public void startNavi(int routeIndex) {
        if (routeIndex < 0 || routeIndex >= routes.size()) throw new IllegalStateException("no route " + routeIndex);
        navigating = true;
    }

    public void stopNavi() { navigating = false; }
}
