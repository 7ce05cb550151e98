/*
 * Supplies the React Native host for this library: which native packages are registered, whether
 * developer support is on, and which JS bundle to load, preferring a downloaded bundle over the
 * packaged asset. Concrete hosts provide the app key, the secret and the main component name. The
 * host also keeps the records for downloaded bundles: a SharedPreferences entry per component and
 * app version that holds a JSON VersionEntity, a directory layout per version, and an MD5 check
 * that decides whether a download is needed. When the stored bundle checks out, its entry is
 * posted on the "reload2" event channel, which is how a waiting screen learns that React can
 * start.
 */
package cn.i9i9.reactlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.i9i9.model.LiveEventBus;
import cn.i9i9.reactlib.oss.RNAliyunOssPackage;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.github.wuxudong.rncharts.MPAndroidChartPackage;
import com.horcrux.svg.SvgPackage;
import com.jimmydaddy.imagemarker.ImageMarkerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.pedrouid.crypto.RCTCryptoPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.picker.RNCPickerPackage;
import com.reactnativecommunity.rnpermissions.RNPermissionsPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.reactnative.maskedview.RNCMaskedViewPackage;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;
import org.unimodules.core.interfaces.SingletonModule;

@SuppressWarnings("WeakerAccess")
public abstract class RNReactNativeHost extends ReactNativeHost {
    /**
     * Serves both as the SharedPreferences file name and as the prefix of the per-component key.
     */
    private static final String CONFIG_FILE = "packageVersion";
    /**
     * Built once per host from BasePackageList with no singleton modules; getPackages wraps it in
     * a ModuleRegistryAdapter as the last package.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), Arrays.<SingletonModule>asList());
    private static final String split = "/";
    private static final String Debug_Host = "https://test-emas.vendor.example/emas/openapi/release/";
    private static final String Release_Host = "https://emas.vendor.example/emas/openapi/release/";
    /**
     * Set only by the debug-aware constructors. It selects the host URL, the bundle asset name and
     * developer support.
     */
    private boolean isDebug = false;

    protected String getHost() {
        // A host saved under "HOST" in the "Config_file" preferences overrides the built-in hosts.
        // The release path is appended to it directly, so it must end with a slash. Otherwise
        // debug hosts use the test URL and all others the release URL.
        String host = getApplication().getSharedPreferences("Config_file", Context.MODE_PRIVATE).getString("HOST", "");
        return !TextUtils.isEmpty(host) ? host + "emas/openapi/release/" : isDebug ? Debug_Host : Release_Host;
    }

    protected abstract String getAppKey();

    protected abstract String getAppSecret();

    protected abstract String getMainComponentName();

    private CommonParameter commonParameter;

    /**
     * Every constructor goes through here, so commonParameter is always set; isDebug stays false
     * unless a debug flag is passed.
     */
    protected RNReactNativeHost(Application application) {
        super(application);
        commonParameter = new CommonParameter(application);
    }

    /**
     * Also writes the flag into the static LogUtil.DEBUG, which getVersionPathDir and the
     * activity's debug keys read. The most recently built host therefore sets it for the whole
     * process.
     */
    public RNReactNativeHost(Application application, boolean debug) {
        this(application);
        this.isDebug = debug;
        LogUtil.DEBUG = debug;
    }

    public RNReactNativeHost(Application application, boolean debug, boolean isLogin) {
        this(application);
        this.isDebug = debug;
        LogUtil.DEBUG = debug;
    }

    /**
     * Passes the key and secret to ReactIntentService as the "ak" and "sk" extras; the activity
     * only supplies the context that starts the service.
     */
    public void startService(Activity activity) {
        Intent intent = new Intent(getApplication(), ReactIntentService.class);
        intent.putExtra("ak", getAppKey());
        intent.putExtra("sk", getAppSecret());
        activity.startService(intent);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return isDebug;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Builds a fresh mutable list on each call, so a subclass can take super's list and append
        // its own packages, as the activity's host does.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        packages.add(new SafeAreaContextPackage());
        packages.add(new RNCViewPagerPackage());
        packages.add(new ImageMarkerPackage());
        packages.add(new ARTPackage());
        packages.add(new RNPermissionsPackage());
        packages.add(new RNAliyunOssPackage());
        packages.add(new RNCWebViewPackage());
        packages.add(new RNGestureHandlerPackage());
        packages.add(new AsyncStoragePackage());
        packages.add(new RCTCryptoPackage());
        packages.add(new RNScreensPackage());
        packages.add(new ReanimatedPackage());
        packages.add(new MPAndroidChartPackage());
        packages.add(new SvgPackage());
        packages.add(new VectorIconsPackage());
        packages.add(new RNCMaskedViewPackage());
        packages.add(new RNReactPackage());
        packages.add(new ReactSliderPackage());
        packages.add(new RNCPickerPackage());
        packages.add(new CameraRollPackage());
        packages.add(new RNViewShotPackage());
        // The module-registry adapter is added after all the plain packages.
        packages.addAll(Arrays.<ReactPackage>asList(new ModuleRegistryAdapter(mModuleRegistryProvider)));
        return packages;
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    protected String getBundleAssetName() {
        // Debug hosts load "index.android.bundle.debug" from assets; all others load
        // "index.android.bundle".
        return "index.android.bundle" + (isDebug ? ".debug" : "");
    }

    @Override
    protected String getJSBundleFile() {
        // PackageVersion chooses the bundle version. An empty localPath means no usable download
        // exists, so the superclass's choice is used instead.
        VersionEntity versionEntity = PackageVersion.getJsFile(this);
        LogUtil.print("=======>>> getJSBundleFile " + versionEntity.localPath);
        if (TextUtils.isEmpty(versionEntity.localPath)) {
            return super.getJSBundleFile();
        } else {
            return versionEntity.localPath;
        }
    }


    public String getAppVersion() {
        try {
            return getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info is missing, the version falls back to "1.0.0", so version-based
            // keys and paths stay well formed.
            return "1.0.0";
        }
    }

    public String getConfigFileKey() {
        // Gives one key per component and app version. For example, component "app" at version
        // 2.1.0 gives "packageVersionapp2.1.0", so an app update starts with no stored bundle
        // record.
        return CONFIG_FILE + getMainComponentName() + getAppVersion();
    }

    public SharedPreferences getCurrentPreferences() {
        return getApplication().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public CommonParameter getCommonParameter() {
        return commonParameter;
    }

    public String getVersionPathDir(VersionEntity versionEntity) {
        // The layout is base/appVersion/name/version/md5/ with a trailing slash, where base is the
        // cache dir when LogUtil.DEBUG is set and the files dir otherwise. For example, app 2.1.0,
        // name "main", version 3 and md5 "ab12" give base + "/2.1.0/main/3/ab12/".
        return (LogUtil.DEBUG ? getApplication().getCacheDir().getAbsolutePath() : getApplication().getFilesDir().getAbsolutePath()) + split + getAppVersion() + split + versionEntity.name + split + versionEntity.version + split + versionEntity.md5 + split;
    }

    /**
     * Returns whether the bundle must be downloaded. It returns false when no record is stored and
     * true when the recorded file is missing or its MD5 differs. When the MD5 matches, it fills in
     * localPath, posts the entry on "reload2" and returns false.
     */
    public boolean hasBundleFile() {
        String localConfig = getCurrentPreferences().getString(getConfigFileKey(), "");
        if (!TextUtils.isEmpty(localConfig)) {
            VersionEntity localVersionEntity = HttpUtils.gson.fromJson(localConfig, VersionEntity.class);
            String path = getVersionPathDir(localVersionEntity);
            // Creates the version directory when it is absent, so later writes into it have
            // somewhere to go.
            new File(path).mkdirs();
            File file = new File(path, localVersionEntity.getFileName());
            if (file.exists()) {
                String md5 = FileMD5.getMd5ByFile(file);
                LogUtil.print("=========== start filter md5 " + localVersionEntity.md5);
                // The comparison ignores case, so upper- and lower-case hex digests compare equal.
                boolean downLoad = !localVersionEntity.md5.equalsIgnoreCase(md5);
                if (!downLoad) {
                    localVersionEntity.localPath = file.getAbsolutePath();
                    LiveEventBus.get().with("reload2", VersionEntity.class).post(localVersionEntity);
                }
                return downLoad;
            }
            LogUtil.print("=========== start filter not exist ");

            return true;
        } else {
            return false;
        }
    }
}
