/*
 * Exposes a Tencent ride-navigation view to React Native under the component name
 * "BaiduNaviMapView". This manager instance shares one navigation manager across all its views. It
 * is taken from GeolocationModule or created with the first view. Each view is registered as its
 * listener on creation and unregistered when dropped. A naviData prop with two or more points
 * starts a route search with this object as callback, and onRouteSearchSuccess then starts
 * navigation. The stop prop or dropping the view ends it. Overlay children are drawn onto the
 * view's map, and markers are kept in a static set so findOverlayMaker can map a map Marker back
 * to its overlay.
 */
package org.quanoria.reactnative.baidumap.uimanager;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tencent.map.navi.TencentRouteSearchCallback;
import com.tencent.map.navi.data.CalcRouteResult;
import com.tencent.map.navi.data.NaviPoi;
import com.tencent.map.navi.data.RouteData;
import com.tencent.map.navi.ride.RideNaviView;
import com.tencent.map.navi.ride.RideRouteSearchOptions;
import com.tencent.map.navi.ride.TencentRideNaviManager;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.quanoria.reactnative.baidumap.model.LocationData;
import org.quanoria.reactnative.baidumap.module.GeolocationModule;
import org.quanoria.reactnative.baidumap.support.ConvertUtils;
import org.quanoria.reactnative.baidumap.util.LatLngUtil;
import org.quanoria.reactnative.baidumap.view.OverlayMarker;
import org.quanoria.reactnative.baidumap.view.OverlayView;

public class NaviMapViewManager extends ViewGroupManager<RideNaviView> implements TencentRouteSearchCallback {

    /**
     * Assigned only in createViewInstance; setStop and setNaviData check it for null before use.
     */
    private TencentRideNaviManager rideManager;

    /**
     * Static concurrent set shared by every manager instance and view, filled in addView and
     * emptied in removeViewAt so it holds only markers currently attached.
     */
    private static Set<OverlayMarker> overlayMarkers = ConcurrentHashMap.newKeySet();

    private int childrenCount = 0;

    public NaviMapViewManager(ReactApplicationContext context) {

    }

    public NaviMapViewManager() {

    }

    @Override
    public String getName() {
        return "BaiduNaviMapView";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        Log.i("MapViewManager", "onCatalystInstanceDestroy:");
    }

    @Override
    public void onDropViewInstance(RideNaviView mapView) {

        // setNaviData ignores new points while isNavigating() is true, so stopping here lets a
        // later view start a fresh route.
        rideManager.removeTencentNaviListener(mapView);

      if (rideManager!=null && rideManager.isNavigating()){
          rideManager.stopNavi();
      }
        super.onDropViewInstance(mapView);
        Log.i("MapViewManager", "onDropViewInstance:");
    }

    @Override
    public void addView(RideNaviView parent, View child, int index) {
        Log.i("MapViewManager", "addView:" + index);
        // Overlay children are drawn on the map through addTopMap; super.addView still keeps them
        // in the hierarchy so removeViewAt can find them by index.
        if (child instanceof OverlayView) {
            if (child instanceof OverlayMarker) {
                overlayMarkers.add((OverlayMarker) child);
            }
            ((OverlayView) child).addTopMap(parent.getMap());
        }
        super.addView(parent, child, index);
    }

    @Override
    public void removeViewAt(RideNaviView parent, int index) {
        // The child is read before super.removeViewAt, while it is still at this index, so it can
        // be taken off the map.
        View child = parent.getChildAt(index);
        Log.i("MapViewManager", "removeViewAt:" + index + "," + child.getClass().getName());
        if (child instanceof OverlayView) {
            if (child instanceof OverlayMarker) {
                overlayMarkers.remove(child);
            }
            ((OverlayView) child).removeFromMap(parent.getMap());
        }
        super.removeViewAt(parent, index);

    }

    @Override
    protected RideNaviView createViewInstance(ThemedReactContext reactContext) {
        // Lookup order is the existing field, then GeolocationModule's manager, then a new one on
        // the application context, so the first view fixes the manager for this instance.
        if (this.rideManager==null){
            rideManager = GeolocationModule.getRideManager();
        }
        if (rideManager==null) {
            rideManager = new TencentRideNaviManager(reactContext.getApplicationContext());
        }
        RideNaviView naviMapView = new RideNaviView(reactContext);
        naviMapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i("MapViewManager", "createViewInstance: getParent");
        naviMapView.getMap();
        // Registers the view for navigation events, then starts and resumes it immediately.
        rideManager.addTencentNaviListener(naviMapView);
        naviMapView.onStart();
        naviMapView.onResume();
        return naviMapView;
    }


    @ReactProp(name = "mapType")
    public void setMapType(RideNaviView mapView, int mapType) {

    }

    @ReactProp(name = "stop")
    public void setStop(RideNaviView mapView, boolean stop) {

        // Only a true value acts; setting false never restarts navigation.
        if (rideManager!=null && rideManager.isNavigating() && stop){
            rideManager.stopNavi();
        }
    }

    @ReactProp(name = "naviData")
    public void setNaviData(RideNaviView mapView, ReadableArray paras) {
        Log.e("location","==="+">"+(paras == null ? null : paras.size()));
    // Ignored when there is no manager, navigation is running, the array is null, or it holds
    // fewer than two points; for example, a single point returns without searching.
    if (rideManager==null  || rideManager.isNavigating() || paras==null || paras.size()<2){
       return;
    }
     List<NaviPoi> naviPois =new ArrayList<>();

      // Every entry is converted, with its "name" string as the POI name. Only the first two are
      // searched, so for points A, B, C the route runs from A to B.
      for (int i=0;i< paras.size();i++) {
          LatLng latLng = LatLngUtil.fromReadableMap(paras.getMap(i));
          naviPois.add(new NaviPoi(latLng.latitude, latLng.longitude, paras.getMap(i).getString("name")));
          Log.e("location","==lat="+">"+latLng.latitude);
      }
        try{
            // TTS is enabled before the search, and passing this routes the result to
            // onRouteSearchSuccess or onRouteSearchFailure.
            if (!rideManager.isNavigating()){
                      Log.e("location","==start="+">"+paras.size());
                      RideRouteSearchOptions options = new RideRouteSearchOptions();
                      options.type(1);
                      rideManager.setInternalTtsEnabled(true);
                      rideManager.searchRoute(naviPois.get(0),naviPois.get(1),options,this);}

        }catch (Exception w){
        }

    }


    @ReactProp(name = "locationData")
    public void setLocationData(RideNaviView mapView, ReadableMap paras) {
        LocationData locationData = ConvertUtils.convert(paras, LocationData.class);
        if (locationData == null || !locationData.isValid()) {
            return;
        }
    }

    @ReactProp(name = "trafficEnabled")
    public void setTrafficEnabled(RideNaviView mapView, boolean trafficEnable) {
    }

    @ReactProp(name = "baiduHeatMapEnabled")
    public void setBaiduHeatMapEnabled(RideNaviView mapView, boolean baiduHeatMapEnabled) {
    }

    @ReactProp(name = "zoomControlsVisible")
    public void setZoomControlsVisible(RideNaviView mapView, boolean zoomControlsVisible) {
    }


    @ReactProp(name = "zoomGesturesEnabled")
    public void setGesturesEnabled(RideNaviView mapView, boolean is) {
        // Zoom gestures are toggled on the map's UiSettings.
        TencentMap map = mapView.getMap();
        map.getUiSettings().setZoomGesturesEnabled(is);
    }

    @ReactProp(name = "showsUserLocation")
    public void setShowsUserLocation(RideNaviView mapView, boolean isShow) {
    }

    @ReactProp(name = "scrollGesturesEnabled")
    public void setScrollEnabled(RideNaviView mapView, boolean is) {
        mapView.getMap().getUiSettings().setScrollGesturesEnabled(is);
    }

    @ReactProp(name = "showMapPoi")
    public void showMapPoi(RideNaviView mapView, boolean enabled) {
    }

    @ReactProp(name = "center")
    public void setCenter(RideNaviView mapView, ReadableMap center) {
        // A null coordinate returns without moving.
        LocationData locationData = ConvertUtils.convert(center, LocationData.class);
        LatLng latLng = ConvertUtils.convert(locationData);
        if (latLng == null) {
            return;
        }
        // Keeps the current zoom and resets tilt and bearing to 0; moveCamera then jumps without
        // animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(latLng.latitude, latLng.longitude),
                        mapView.getMap().getCameraPosition().zoom,
                        0, 0)
        );

        mapView.getMap().moveCamera(cameraUpdate);
    }

    @ReactProp(name = "zoom")
    public void setZoom(RideNaviView mapView, float zoom) {
    }

    @ReactProp(name = "childrenCount")
    public void setChildrenCount(RideNaviView mapView, Integer childrenCount) {
        Log.i("MapViewManager", "childrenCount:" + childrenCount);
        // Only stored.
        this.childrenCount = childrenCount;
    }

    /**
     * Returns the first overlay whose marker equals the given one or whose latitude and longitude
     * match exactly, else null. The set is unordered, so when two overlays share a position either
     * may be returned.
     */
    public static OverlayMarker findOverlayMaker(Marker marker) {
        for (OverlayMarker overlayMarker : overlayMarkers) {
            if (marker.equals(overlayMarker.getMarker())) {
                return overlayMarker;
            }
            // 坐标相同也视为同一个marker
            if (marker.getPosition() != null && marker.getPosition().latitude == overlayMarker.getPosition().latitude
                    && marker.getPosition().longitude == overlayMarker.getPosition().longitude
            ) {
                return overlayMarker;
            }
        }
        return null;
    }


    // TencentRouteSearchCallback
    // 获取路线失败的回调；
    @Override
    public void onRouteSearchFailure(int i, String s) {
        // A failed search is only logged and navigation does not start.
        Log.e("location","==startNavi fail="+">"+s);
    }

    // 获取路线成功的回调；
    @Override
    public void onRouteSearchSuccess(ArrayList<RouteData> arrayList) {
        try {
            Log.e("location","==startNavi="+">");
            // Starts navigation on the first returned route, index 0; exceptions are printed, not
            // passed on.
            rideManager.startNavi(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 试算路线成功的回调；
    @Override
    public void onCalcRouteSuccess(CalcRouteResult calcRouteResult) {
        // Calc-route callbacks only log.
        Log.e("location","==startNavi ok="+">");
    }

    // 试算路线失败的回调；
    @Override
    public void onCalcRouteFailure(CalcRouteResult calcRouteResult) {
        Log.e("location","==startNavi fail="+">"+calcRouteResult.getErrorMsg());
    }


}
