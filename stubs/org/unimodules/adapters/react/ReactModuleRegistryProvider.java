// Stand-in for the unimodules registry provider (npm-only, not served here); no unimodule is used.
package org.unimodules.adapters.react;

import java.util.List;
import org.unimodules.core.interfaces.Package;
import org.unimodules.core.interfaces.SingletonModule;

public class ReactModuleRegistryProvider {
    public ReactModuleRegistryProvider(List<? extends Package> packages, List<SingletonModule> singletonModules) {
    }
}
