// Stand-in for the start of React Native's JS context (the JS engine and bridge are native code): on the main thread
// the context gets the native modules of the host's packages (less MainReactPackage's, whose eager Fresco module
// needs Fresco) and the host's lifecycle, then the listeners hear that it is ready. No JS runs, so no root view's
// application starts.
package stub.rn;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ReactRoot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {
    @RealObject
    ReactInstanceManager real;

    /** As React Native's: one initial context per manager, so a later call (e.g. a root view's start) does nothing. */
    @Implementation
    protected void createReactContextInBackground() {
        if (ReflectionHelpers.<Boolean>getField(real, "mHasStartedCreatingInitialContext")) return;
        setField(real, "mHasStartedCreatingInitialContext", true);
        new Handler(Looper.getMainLooper()).post(() -> {
            ReactApplicationContext context = new ReactApplicationContext(getField(real, "mApplicationContext"));
            List<ReactPackage> packages = new ArrayList<>();
            for (ReactPackage p : ReflectionHelpers.<List<ReactPackage>>getField(real, "mPackages")) if (!(p instanceof MainReactPackage)) packages.add(p);
            ((ShadowReactContext) Shadow.extract(context)).modules = callInstanceMethod(real, "processPackages",
                    from(ReactApplicationContext.class, context), from(List.class, packages), from(boolean.class, false));
            setField(real, "mCurrentReactContext", context);
            callInstanceMethod(real, "moveReactContextToCurrentLifecycleState");
            Collection<ReactInstanceEventListener> listeners = getField(real, "mReactInstanceEventListeners");
            for (ReactInstanceEventListener l : new ArrayList<>(listeners)) l.onReactContextInitialized(context);
        });
    }

    /** Where JS would run the root view's application. */
    @Implementation
    protected void attachRootViewToInstance(ReactRoot root) {
    }
}
