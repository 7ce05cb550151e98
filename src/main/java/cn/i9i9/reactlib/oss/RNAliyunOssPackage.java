/*
 * Gives React Native the OSS module, built with the app context, and no view managers.
 */
package cn.i9i9.reactlib.oss;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The RNAliyunOSS module.
 */
public class RNAliyunOssPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Built anew on each call with the context passed in.
        return Arrays.<NativeModule>asList(new RNAliyunOssModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
