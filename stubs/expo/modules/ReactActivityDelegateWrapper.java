// Stand-in for Expo's activity-delegate wrapper (npm-only, not served here): no Expo module is used,
// so every call goes to the wrapped delegate (its protected members by reflection).
package expo.modules;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.PermissionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    private final ReactActivityDelegate d;

    public ReactActivityDelegateWrapper(ReactActivity activity, ReactActivityDelegate delegate) {
        super(activity, delegate.getMainComponentName());
        d = delegate;
    }

    @SuppressWarnings("unchecked")
    private <T> T call(String name, Class<?> type, Object arg) {
        try {
            Method m = type == null ? ReactActivityDelegate.class.getDeclaredMethod(name) : ReactActivityDelegate.class.getDeclaredMethod(name, type);
            m.setAccessible(true);
            return (T) (type == null ? m.invoke(d) : m.invoke(d, arg));
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof Error) throw (Error) c;
            throw c instanceof RuntimeException ? (RuntimeException) c : new RuntimeException(c);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override protected Bundle getLaunchOptions() { return call("getLaunchOptions", null, null); }
    @Override protected ReactRootView createRootView() { return call("createRootView", null, null); }
    @Override protected ReactNativeHost getReactNativeHost() { return call("getReactNativeHost", null, null); }
    @Override public ReactInstanceManager getReactInstanceManager() { return d.getReactInstanceManager(); }
    @Override public String getMainComponentName() { return d.getMainComponentName(); }
    /**
     * Expo's own wrapper also passes onCreate and the other lifecycle calls to the lifecycle
     * listeners of its registered Expo modules, and lets them take part in creating the root view;
     * this one only forwards each call to the wrapped delegate.
     */
    @Override protected void onCreate(Bundle b) { call("onCreate", Bundle.class, b); }
    @Override protected void loadApp(String name) { call("loadApp", String.class, name); }
    @Override protected void onPause() { call("onPause", null, null); }
    @Override protected void onResume() { call("onResume", null, null); }
    @Override protected void onDestroy() { call("onDestroy", null, null); }
    @Override public void onActivityResult(int req, int res, Intent data) { d.onActivityResult(req, res, data); }
    @Override public boolean onKeyDown(int code, KeyEvent e) { return d.onKeyDown(code, e); }
    @Override public boolean onKeyUp(int code, KeyEvent e) { return d.onKeyUp(code, e); }
    @Override public boolean onKeyLongPress(int code, KeyEvent e) { return d.onKeyLongPress(code, e); }
    @Override public boolean onBackPressed() { return d.onBackPressed(); }
    @Override public boolean onNewIntent(Intent i) { return d.onNewIntent(i); }
    @Override public void onWindowFocusChanged(boolean f) { d.onWindowFocusChanged(f); }
    @Override public void onConfigurationChanged(Configuration c) { d.onConfigurationChanged(c); }
    @Override public void requestPermissions(String[] p, int req, PermissionListener l) { d.requestPermissions(p, req, l); }
    @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) { d.onRequestPermissionsResult(req, p, g); }
}
