/*
 * Collects the device, app, network and user fields that go with event records and answers
 * questions about the current network. The constructor reads the package version and name, build
 * brand, model and OS release, the screen size and the UUID it is given. The app id, user and
 * location fields are not set here. The access and network type fields are taken once, at
 * construction; isWifi and is34G check the network afresh on each call.
 */
package cn.i9i9.man;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device, app and user values copied into every event record, plus the page timing map.
 */
public class Constants {
    /**
     * Page timing entries keyed by an Integer; the concurrent map lets several threads read and
     * write it.
     */
    public final Map<Integer, ManPageEntity> map = new ConcurrentHashMap<>();
    public String os = "Android";
    /**
     * A new random id for each Constants instance, so each ManService.init starts a new session.
     */
    public String session_id = UUID.randomUUID().toString();
    public String access, access_subtype, app_id, app_name, app_version, brand, device_model, resolution,
            network_type, channel, utdid, user_id, user_nick, os_version, country, province, city, district,
            latitude, longitude;
    private final ConnectivityManager cm;

    Constants(Context context, String uuid) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // If the package lookup throws, app_version stays null.
            app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignore) {
        }
        app_name = context.getPackageName();
        brand = Build.BRAND;
        device_model = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, e.g. "1080*2340".
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        utdid = uuid;
        NetworkInfo info = network();
        access = network_type = info == null ? null : info.getTypeName();
        access_subtype = info == null ? null : info.getSubtypeName();
    }

    private NetworkInfo network() {
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so both checks below return
        // false for it.
        return info != null && info.isConnected() ? info : null;
    }

    public boolean isWifi() {
        NetworkInfo info = network();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean is34G() {
        NetworkInfo info = network();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
