// Stand-in for the unimodules React adapter (npm-only, not served here): no unimodule is used, so it registers nothing.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {
    public ModuleRegistryAdapter(ReactModuleRegistryProvider provider) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext c) { return Collections.emptyList(); }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext c) { return Collections.emptyList(); }
}
