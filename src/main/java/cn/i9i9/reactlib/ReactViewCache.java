/*
 * Keeps one React root view and the ReactInstanceManager it runs on, so that each new activity can
 * re-mount the same view instead of building a fresh one. instance() hands out the single cache.
 * onCreate clears the host, takes its current manager, and either restarts the cached view or adds
 * a new gesture-handler root to the activity's content. onDestroy detaches every content view and
 * tells the manager the host is gone. Both fields are shared by these methods, and onDestroy and
 * rebootManager need onCreate to have set them first.
 */
package cn.i9i9.reactlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.i9i9.reactlib.oss.RNAliyunOssPackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.wuxudong.rncharts.MPAndroidChartPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.rnpermissions.RNPermissionsPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;
import org.unimodules.core.interfaces.SingletonModule;

public class ReactViewCache {

    /**
     * Set once by instance(). Volatile makes that assignment visible to other threads, and the
     * synchronized accessor ensures that only one object is ever created.
     */
    private volatile static ReactViewCache instance;
    /**
     * Built in the constructor from BasePackageList. Within this class it is read only by
     * initManager, which wraps it in a ModuleRegistryAdapter package.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider;
    /**
     * Overwritten by onCreate and rebootManager with the manager the host returns after clear().
     * onDestroy calls onHostDestroy on it, so onCreate must have run before onDestroy.
     */
    private ReactInstanceManager mReactInstanceManager;
    /**
     * The one root view carried from activity to activity. A null parent means no activity
     * currently shows it, and that is the condition under which onCreate and rebootManager reuse
     * it.
     */
    private ReactRootView mReactRootView;

    private ReactViewCache() {
        // Used by instance(). Unlike the Application constructor, it does not call SoLoader.init.
        mModuleRegistryProvider = new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), Arrays.<SingletonModule>asList());
    }

    private ReactViewCache(Application application) {
        // Loads the native libraries before any manager can be built through this cache.
        SoLoader.init(application, /* native exopackage */ false);
        mModuleRegistryProvider = new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), Arrays.<SingletonModule>asList());
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    private void initView(Activity activity) {
        // Uses a gesture-handler root so that the RNGestureHandlerPackage added in initManager
        // receives touches on this view.
        mReactRootView = new RNGestureHandlerEnabledRootView(activity);
    }

    private void initManager(Context context) {
        // The manager starts in the RESUMED state with developer support off, so it behaves as a
        // foreground release build from the first frame.
        ReactInstanceManagerBuilder reactInstanceManagerBuilder =
                ReactInstanceManager.builder()
                        .setJSMainModulePath("index")
                        .addPackage(new MainReactPackage())
                        .addPackage(new SafeAreaContextPackage())
                        .addPackage(new ARTPackage())
                        .addPackage(new RNPermissionsPackage())
                        .addPackage(new RNAliyunOssPackage())
                        .addPackage(new RNCWebViewPackage())
                        .addPackage(new RNGestureHandlerPackage())
                        .addPackage(new RNScreensPackage())
                        .addPackage(new ReanimatedPackage())
                        .addPackage(new MPAndroidChartPackage())
                        .addPackage(new SvgPackage())
                        .addPackages(Arrays.<ReactPackage>asList(new ModuleRegistryAdapter(mModuleRegistryProvider)))
                        .setUseDeveloperSupport(false)
                        .setInitialLifecycleState(LifecycleState.RESUMED);

        // The context itself is cast to ReactApplication to reach the host. PackageVersion then
        // picks the bundle path and the component name used below.
        VersionEntity versionEntity = PackageVersion.getJsFile((RNReactNativeHost) ((ReactApplication) context).getReactNativeHost());

        // An Activity context also sets the current activity on the manager. Any other context
        // must be the Application itself.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            reactInstanceManagerBuilder.setApplication(activity.getApplication());
            reactInstanceManagerBuilder.setCurrentActivity(activity);
        } else {
            reactInstanceManagerBuilder.setApplication((Application) context);
        }

        // An empty or null localPath falls back to the bundled asset "index.android.bundle".
        // Otherwise the JS bundle is loaded from that file path.
        if (TextUtils.isEmpty(versionEntity.localPath)) {
            reactInstanceManagerBuilder.setBundleAssetName("index.android.bundle");
        } else {
            reactInstanceManagerBuilder.setJSBundleFile(versionEntity.localPath);
        }

        mReactInstanceManager = reactInstanceManagerBuilder.build();
        // mReactRootView must already exist (from initView or init), and it starts the component
        // named by versionEntity.name.
        mReactRootView.startReactApplication(mReactInstanceManager, versionEntity.name, null);
    }

    public void rebootManager(Context context) {
        // A view still attached to some activity is left untouched, and then the call does nothing
        // at all.
        if (mReactRootView != null && mReactRootView.getParent() == null) {
            RNReactNativeHost rnReactNativeHost = (RNReactNativeHost) ((ReactApplication) context).getReactNativeHost();
            rnReactNativeHost.clear();
            mReactInstanceManager = rnReactNativeHost.getReactInstanceManager();
            // startReactApplication rejects a root view that is still bound to a manager, so the
            // view is unmounted first and then started on the host's fresh manager.
            mReactRootView.unmountReactApplication();
            mReactRootView.startReactApplication(mReactInstanceManager, rnReactNativeHost.getMainComponentName(), null);
        }
    }

    private void init(Application application) {
        // Builds a plain ReactRootView on the application context, without the gesture-handler
        // wrapper that initView uses.
        mReactRootView = new ReactRootView(application);
    }

    public static synchronized ReactViewCache instance() {
        if (instance == null) {
            instance = new ReactViewCache();
        }
        return instance;
    }

    /**
     * Returns false when the cached root view was restarted on the new manager and reattached,
     * and true when a new, not yet started RNGestureHandlerEnabledRootView was added. In that case
     * the caller must start a React application on it. The host is cleared on every call,
     * whichever branch runs.
     */
    public boolean onCreate(Activity context) {
        RNReactNativeHost rnReactNativeHost = (RNReactNativeHost) ((ReactApplication) context.getApplication()).getReactNativeHost();
        rnReactNativeHost.clear();
        // Taken after clear(), so the view below is started on the manager the host hands out now,
        // not on the one stored earlier.
        mReactInstanceManager = rnReactNativeHost.getReactInstanceManager();
        ViewGroup rootView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        // A view with a parent cannot be added to this activity's content as well, since addView
        // would throw, so a fresh root view is built in that case.
        if (mReactRootView != null && mReactRootView.getParent() == null) {
            try {
                mReactRootView.unmountReactApplication();
                mReactRootView.startReactApplication(mReactInstanceManager, rnReactNativeHost.getMainComponentName(), null);
                rootView.addView(mReactRootView);
                return false;
            } catch (Exception e) {
                initView(context);
                rootView.addView(mReactRootView);
                return true;
            }
        } else {
            initView(context);
            rootView.addView(mReactRootView);
            return true;
        }
    }

    public void onDestroy(Activity context) {
        ViewGroup rootView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        // Removing every content view, the cached root included, leaves its parent null, which
        // lets the next onCreate reuse it.
        rootView.removeAllViews();
        mReactInstanceManager.onHostDestroy(context);
    }
}
