/*
 * Gives React Native the device info module and the user behaviour module, both built with the app
 * context, and no view managers.
 */
package cn.i9i9.reactlib;

import cn.torrelin.partner.ui.react.RNDeviceInfoModule;
import cn.torrelin.partner.ui.react.UBUserBehaviorModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The device info and behaviour analytics modules (ui.react).
 */
public class RNReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Built anew on each call with the context passed in.
        return Arrays.<NativeModule>asList(new RNDeviceInfoModule(context), new UBUserBehaviorModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
