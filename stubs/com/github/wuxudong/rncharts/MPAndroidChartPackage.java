// Stand-in for a third-party React Native package (npm-only native code, not served here): registers nothing.
package com.github.wuxudong.rncharts;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

public class MPAndroidChartPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext c) { return Collections.emptyList(); }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext c) { return Collections.emptyList(); }
}
