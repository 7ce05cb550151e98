// Stand-in for the Baidu location SDK (not served here), over android.location: start() delivers the newest last
// known fix, then the first fresh one; the description comes from Geocoder when it answers, else "lat,lng".
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<BDLocationListener> listeners = new CopyOnWriteArraySet<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener updates;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public LocationClientOption getLocOption() { return option; }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void unRegisterLocationListener(BDLocationListener listener) { listeners.remove(listener); }

    /** Without permission or an enabled provider nothing is delivered. */
    public synchronized void start() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (updates != null || lm == null) return;
        updates = new LocationListener() {
            @Override public void onLocationChanged(Location l) { stop(); deliver(l); }
            @Override public void onStatusChanged(String p, int s, Bundle b) { }
            @Override public void onProviderEnabled(String p) { }
            @Override public void onProviderDisabled(String p) { }
        };
        try {
            Location best = null;
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) deliver(best);
            for (String p : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER})
                if (lm.isProviderEnabled(p)) lm.requestLocationUpdates(p, 0, 0, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ignored) {
            // No location permission or no such provider.
        }
    }

    public synchronized void stop() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (updates != null && lm != null) lm.removeUpdates(updates);
        updates = null;
    }

    private void deliver(Location l) {
        boolean describe = option.needLocationDescribe;
        new Thread(() -> {
            // The BDLocation built here carries only the description, and the coordinates of l are
            // dropped. Baidu's BDLocation also reports latitude, longitude and other fields.
            BDLocation b = new BDLocation(describe ? describe(l) : null);
            main.post(() -> {
                for (BDLocationListener x : listeners) x.onReceiveLocation(b);
            });
        }).start();
    }

    @SuppressWarnings("deprecation")
    private String describe(Location l) {
        try {
            List<Address> a = Geocoder.isPresent() ? new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1) : null;
            if (a != null && !a.isEmpty() && a.get(0).getMaxAddressLineIndex() >= 0) return a.get(0).getAddressLine(0);
        } catch (Exception ignored) {
            // Geocoder has no backend or no network: fall back to the coordinates.
        }
        // The fallback prints Android's raw WGS-84 coordinates. It does not convert them to the
        // GCJ-02 or BD-09 systems that Baidu's SDK reports.
        return String.format(Locale.US, "%.6f,%.6f", l.getLatitude(), l.getLongitude());
    }
}
