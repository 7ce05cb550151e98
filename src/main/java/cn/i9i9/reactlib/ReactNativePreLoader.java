/*
 * Keeps a process-wide cache of gesture-enabled React root views keyed by a string, so a view is
 * created once and can be detached and reused.
 */
package cn.i9i9.reactlib;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.Map;

public class ReactNativePreLoader {
    private static final Map<String, ReactRootView> CACHE = new ArrayMap<>();

    /**
     * Returns the cached view for the key, or creates and stores one; synchronized so two callers
     * with the same key get the same view. The view is built with the first Activity passed for
     * that key.
     */
    public synchronized static ReactRootView preLoad(Activity activity, String str) {
        ReactRootView reactRootView = CACHE.get(str);
        if (reactRootView != null) {
            return reactRootView;
        }
        final RNGestureHandlerEnabledRootView rootView = new RNGestureHandlerEnabledRootView(activity);
        CACHE.put(str, rootView);
        return rootView;
    }

    public static ReactRootView getReactRootView(String str) {
        return CACHE.get(str);
    }

    /**
     * Removes the cached view from its current parent so it can be added elsewhere. A key with no
     * cached view fails inside the try and is only logged.
     */
    public static void deatchView(String str) {
        try {

            ReactRootView reactRootView = ReactNativePreLoader.getReactRootView(str);
            ViewGroup parentView = (ViewGroup) reactRootView.getParent();
            if (parentView != null) {
                parentView.removeView(reactRootView);
            }
        } catch (Throwable throwable) {
            Log.e(ReactNativePreLoader.class.getSimpleName(), throwable.getMessage());
        }
    }
}
