/*
 * Collects device and app fields once at construction (OS name, OS release, device model, Android
 * ID and the package's version name) and renders them as a query string. PackageVersion appends
 * that string to its upgrade and grayRegister URLs. The fields are public, so other code can set
 * values such as ts before getQueryString is called.
 */
package cn.i9i9.reactlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class CommonParameter {
    public String os = "";
    public String osVersion = "";
    public String deviceId = "";
    public String ver = "";
    public String appVersion = "";
    public String userAgent = "";
    public String apn = "";
    public String station = "";
    private String appKey;
    private String secret;
    public String host;
    public String authToken = "";
    public String ts = "";

    private Context context;

    public CommonParameter(Context context) {
        this.context = context;
        init(context);
    }


    /**
     * Values are joined as they stand, without any encoding. routerMac is always empty, and ts
     * stays empty unless it is assigned after construction.
     */
    public String getQueryString() {
        return "os=" + os
                + "&osVersion=" + osVersion
                + "&deviceId=" + deviceId
                + "&ver=" + ver
                + "&station=" + station
                + "&ts=" + ts
                + "&routerMac=" + ""
                + "&userAgent=" + userAgent
                + "&appVersion=" + appVersion;
    }


    private void init(Context context) {
        this.os = "androId";
        this.osVersion = android.os.Build.VERSION.RELEASE;
        // Spaces are stripped from the model name, so "Pixel 5" becomes "Pixel5".
        this.userAgent = android.os.Build.MODEL.replaceAll(" ", "");
        this.deviceId = getAndroidId(context);
        getVersion(context);
    }


    public String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // ver and appVersion always hold the same versionName. If the lookup throws, both keep
            // their previous value, which is empty on first use.
            this.appVersion = this.ver = info.versionName;
            return this.ver;
        } catch (Exception e) {
            return this.ver;
        }

    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


}
