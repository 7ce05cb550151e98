/*
 * Exposes an analytics service to JavaScript as the native module "UBUserBehaviorModule".
 * configWithAK must run first to initialise ManService with the keys. After that, login, register,
 * page-view and custom events are built with PageHitBuilder or EventHitBuilder and sent. Each
 * method resolves its promise with an empty string on success and rejects it with any exception
 * thrown, except configDeviceId.
 */
package cn.i9i9.reactlib;

import android.app.Application;

import cn.i9i9.man.EventHitBuilder;
import cn.i9i9.man.ManService;
import cn.i9i9.man.PageHitBuilder;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UBUserBehaviorModule extends ReactContextBaseJavaModule {

    public UBUserBehaviorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UBUserBehaviorModule";
    }

    @ReactMethod
    public void configWithAK(String akFang, String akBmob, String aliAppKey, String appIDBugly, Promise promise) {
        try {
            // Passes the application context, the two keys and the LogUtil.DEBUG flag. The later
            // setters then act on the instance this call creates.
            ManService.init((Application) getReactApplicationContext().getApplicationContext(), akFang, akBmob, LogUtil.DEBUG);
            ManService.getInstance().setAliAppKey(aliAppKey);
            ManService.getInstance().setAppName(appIDBugly);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void configDeviceId(String deviceId, Promise promise) {
        // Intentionally a no-op; the promise is never settled.
    }

    @ReactMethod
    public void loginWithID(String userID, String userName, Promise promise) {
        try {
            // Records a login. signinWithID differs only in calling register.
            new PageHitBuilder().login(userID, userName);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void signinWithID(String userID, String userName, Promise promise) {
        try {
            new PageHitBuilder().register(userID, userName);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void sendPageEventWithPageName(String pageName, String prePageName, String duration, ReadableMap readableMap, Promise promise) {
        // Stays 0 when duration is null or not a whole number. For example, "1500" gives 1500,
        // while "1.5s" makes parseLong throw and leaves 0 without rejecting the promise.
        long durationInt = 0;

        if (duration != null) {
            try {
                durationInt = Long.parseLong(duration);
            } catch (Exception ignored) {
            }
        }

        try {
            // Every property value is flattened to a String before sending, so nested maps or
            // arrays arrive as their toString text.
            HashMap hashMap = new HashMap();
            if (readableMap != null) {
                Iterator<Map.Entry<String, Object>> iterator = readableMap.toHashMap().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    // A JavaScript null value makes getValue() null and toString() throws, so the
                    // whole event is rejected rather than sent without that key.
                    hashMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
            // The parsed duration, the previous page name and the string properties all go into
            // one page hit.
            new PageHitBuilder().setPageName(pageName).setDuration(durationInt).setPreviewPageName(prePageName).setProperties(hashMap).send();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void sendCustomEventWithEventID(String eventName, String pageName, ReadableMap readableMap, Promise promise) {
        try {
            HashMap hashMap = new HashMap();
            if (readableMap != null) {
                Iterator<Map.Entry<String, Object>> iterator = readableMap.toHashMap().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    hashMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
            // pageName serves both as the hit's page name and as the event page name.
            new EventHitBuilder().setPageName(pageName).setEventName(eventName).setEventPageName(pageName).setProperties(hashMap).send();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
