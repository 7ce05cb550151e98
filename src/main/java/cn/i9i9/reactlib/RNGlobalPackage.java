/*
 * Gives React Native one native module, RNGlobalModule, built with the app context, and no view
 * managers.
 */
package cn.i9i9.reactlib;

import cn.torrelin.partner.ui.react.RNGlobalModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The RNGlobal module (ui.react).
 */
public class RNGlobalPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Built anew on each call with the context passed in.
        return Arrays.<NativeModule>asList(new RNGlobalModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
