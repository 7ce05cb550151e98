// Stand-in for the bridge side of React Native's context (native code): the host's native modules by name, and
// every call to a JS module (such as the device event emitter) recorded as its arguments.
package stub.rn;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ReactContext.class)
public class ShadowReactContext extends ShadowContextWrapper {
    /** What JS was sent, e.g. {"notify1", map} for each RCTDeviceEventEmitter.emit. */
    public final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();
    NativeModuleRegistry modules;

    @Implementation
    protected <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            jsCalls.add(args);
            return null;
        }));
    }

    @Implementation
    protected <T extends NativeModule> T getNativeModule(Class<T> type) {
        return modules.getModule(type);
    }

    /** The native module JS knows by this name. */
    public NativeModule module(String name) {
        return modules.getModule(name);
    }
}
