/*
 * Exposes to JavaScript, under the name "UBUserBehaviorModule", bridge methods that pass setup,
 * login, registration, page-view and custom-event calls to ManService and its hit builders. Each
 * method that does work settles its promise the same way: it resolves with an empty string on
 * success and rejects with the caught exception. configWithAK initialises the shared ManService
 * instance from the application context, and the later methods build and send hits through fresh
 * builder objects.
 */
package cn.torrelin.partner.ui.react;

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
import java.util.Map;

public class UBUserBehaviorModule extends ReactContextBaseJavaModule {

    public UBUserBehaviorModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void configWithAK(String appKey, String secret, String publicKey, String channel, Promise promise) {
        try {
            // The application context is cast to Application for init, and the fourth argument is
            // false.
            ManService.init((Application) getReactApplicationContext().getApplicationContext(), appKey, secret, false);
            ManService.getInstance().setAliAppKey(publicKey);
            ManService.getInstance().setAppName(channel);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void configDeviceId(String deviceNumber, Promise promise) {
    }

    @ReactMethod
    public void loginWithID(String accountID, String memberID, Promise promise) {
        try {
            new PageHitBuilder().login(accountID, memberID);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void signinWithID(String accountID, String memberID, Promise promise) {
        try {
            new PageHitBuilder().register(accountID, memberID);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void sendPageEventWithPageName(String pageName, String preView, String delay, ReadableMap
            param, Promise promise) {
        // Delay arrives as a string. "1500" gives 1500, while null or a non-numeric value such as
        // "abc" falls back to 0 instead of failing the call.
        long dy;
        try {
            dy = (delay != null) ? Long.parseLong(delay) : 0;
        } catch (Exception e) {
            dy = 0;
        }
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            // Every property value is flattened with toString. JS numbers arrive from toHashMap as
            // Double, so 3 becomes "3.0", and a nested map becomes its map string.
            if (param != null) {
                Map<String, Object> resValue = param.toHashMap();
                for (Map.Entry<String, Object> item : resValue.entrySet()) {
                    paramMap.put(item.getKey(), item.getValue().toString());
                }
            }
            new PageHitBuilder().setPageName(pageName).setDuration(dy).setPreviewPageName(preView).setProperties(paramMap).send();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void sendCustomEventWithEventID(String eventID, String pageName, ReadableMap param, Promise promise) {
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            if (param != null) {
                Map<String, Object> resValue = param.toHashMap();
                for (Map.Entry<String, Object> item : resValue.entrySet()) {
                    paramMap.put(item.getKey(), item.getValue().toString());
                }
            }
            // pageName serves as both the page name and the event page name of the hit.
            new EventHitBuilder().setPageName(pageName).setEventName(eventID).setEventPageName(pageName).setProperties(paramMap).send();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        return "UBUserBehaviorModule";
    }
}
