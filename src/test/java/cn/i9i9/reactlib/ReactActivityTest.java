/*
 * Opens the mini-app runner as JS does. The partner app's ReactActivity is set up first so the
 * app's React context exists. RNDeviceInfos.startRN is then called through Host.js with an ak, sk
 * and module name, and the activity intent it starts is built as the runner, a different
 * ReactActivity class. Both io and new-thread Rx schedulers run inline, and waitFor idles the main
 * looper until the runner has its ReactInstanceManager. Only then are the view, bundle path,
 * server log or permission relay checked.
 */
package cn.i9i9.reactlib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.permissions.PermissionsModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.torrelin.partner.Host;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The mini-app runner, opened as JS opens it (RNDeviceInfos.startRN): it downloads its bundle, then starts it. */
@RunWith(RobolectricTestRunner.class)
public class ReactActivityTest {
    private Server server;

    @Before
    public void setUp() {
        server = Host.start();
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Unlike the bundle update test, io-scheduled Rx work also runs on the subscribing thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private ReactActivity open() {
        return open("mini-ak", "mini");
    }

    private ReactActivity open(String ak, String name) {
        // Setting up the partner screen first brings up the React context that Host.rn() waits
        // for.
        Robolectric.buildActivity(cn.torrelin.partner.ui.react.ReactActivity.class).setup();
        Host.js(Host.rn(), "RNDeviceInfos", "startRN", JavaOnlyMap.of("ak", ak, "sk", "mini-sk", "name", name));
        // startRN's activity start is only recorded, so the intent is taken here.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ReactActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsTheMiniAppBundleThenStartsIt() {
        ReactActivity screen = open();
        // The runner gets an instance manager only once its bundle is ready.
        Host.waitFor(() -> screen.getReactInstanceManager() != null);
        ReactRootView root = (ReactRootView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("mini", root.getJSModuleName());
        // The ak given to startRN reaches JS as an app property.
        assertEquals("mini-ak", root.getAppProperties().getString("ak"));
        String bundle = screen.getReactNativeHost().getJSBundleFile();
        assertTrue(bundle, bundle.contains("/6.7.9/mini/1/") && bundle.endsWith("/mini.android.bundle"));
        Host.waitFor(() -> server.bundleRegistrations().contains("mini-ak mini 1"));
    }

    @Test
    public void aPermissionJsAsksForSettlesWithTheUsersAnswer() {
        ReactActivity screen = open();
        Host.waitFor(() -> screen.getReactInstanceManager() != null && screen.getReactInstanceManager().getCurrentReactContext() != null);
        List<Object> settled = new ArrayList<>();
        // PromiseImpl's first callback gets the resolved arguments and the second any rejection,
        // so settled shows how the request ended.
        new PermissionsModule((ReactApplicationContext) screen.getReactInstanceManager().getCurrentReactContext())
                .requestPermission(Manifest.permission.CAMERA, new PromiseImpl(a -> settled.add(a[0]), a -> settled.add("reject")));
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen).getLastRequestedPermission();
        // The user's answer reaches the module only if the activity relays
        // onRequestPermissionsResult; otherwise settled stays empty.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("granted"), settled);
    }

    @Test
    public void aSecondRunnerWhoseVersionCheckIsRefusedIgnoresTheFirstOnesBundle() {
        ReactActivity first = open();
        Host.waitFor(() -> first.getReactInstanceManager() != null);
        // The server refuses this ak's version check, and the second runner must not fall back to
        // the mini bundle the first one downloaded.
        ReactActivity second = open("unknown-ak", "unknown");
        ShadowLooper.idleMainLooper();
        assertNull(second.getReactInstanceManager());
        // Its loading indicator is hidden too.
        assertEquals(View.GONE, second.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void tamperedBundleKeepsTheLoadingScreenAndBackDoesNotLeave() {
        // The next bundle served fails its md5 check.
        server.tamperNextBundles(1);
        ReactActivity screen = open();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
        // The progress label stays at 100.00%: the download finished but the runner never started.
        assertEquals("加载中 100.00%", ((TextView) screen.findViewById(R.id.text)).getText().toString());
        // Back is swallowed while loading; only the close button finishes the runner.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }
}
