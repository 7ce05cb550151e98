/*
 * Runs the host's bundle update under Robolectric. Each test resets app state through Host.start,
 * then opens RNActivity and runs the update service it starts via update(). It then reads what the
 * host stored in its preferences, where its bundle path points and what the "reload2" bus key
 * holds. Server switches such as failNextBundles and tamperNextBundles must be set before update()
 * so they hit its download.
 */
package cn.i9i9.reactlib;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import cn.i9i9.model.LiveEventBus;
import cn.torrelin.partner.Host;
import cn.torrelin.partner.app.PartnerApp;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app host's bundle update, as RNActivity starts it: version check, download, md5 check, record, reload event. */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdateTest {
    private Server server;
    private RNReactNativeHost host;

    @Before
    public void setUp() {
        server = Host.start();
        // Rx work scheduled on newThread() runs on the calling thread instead, so handleIntent
        // returns with that work finished.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        host = PartnerApp.getApplication().getReactNativeHost();
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so the swap does not leak into later tests.
        RxJavaPlugins.reset();
    }

    /** Opens RNActivity and runs the update service it starts, to its end. */
    private void update() {
        Application app = RuntimeEnvironment.getApplication();
        RNActivity screen = Robolectric.buildActivity(RNActivity.class).setup().get();
        assertEquals("index", ((ReactRootView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getJSModuleName());
        // RNActivity's setup starts the update service, but Robolectric only records the start, so
        // the test picks the intent up here.
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(ReactIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ReactIntentService.class, service).create().handleIntent();
    }

    private VersionEntity reloaded() {
        // Idling delivers anything posted to the main thread before the bus is read.
        ShadowLooper.idleMainLooper();
        return LiveEventBus.get().with("reload2", VersionEntity.class).getValue();
    }

    @Test
    public void newReleaseIsDownloadedCheckedRecordedAndAnnounced() {
        assertNull(host.getJSBundleFile());
        assertFalse(host.hasBundleFile());
        update();
        // The record is a VersionEntity stored as JSON under the host's config key.
        VersionEntity record = HttpUtils.gson.fromJson(host.getCurrentPreferences().getString(host.getConfigFileKey(), ""), VersionEntity.class);
        assertEquals("3", record.version);
        String bundle = host.getJSBundleFile();
        // The path carries app version, module, bundle version and md5, as in
        // .../6.7.9/index/3/<md5>/index.android.bundle.
        assertTrue(bundle.endsWith("/6.7.9/index/3/" + record.md5 + "/index.android.bundle"));
        assertTrue(FileMD5.getMd5ByFile(new File(bundle)).equalsIgnoreCase(record.md5));
        assertEquals(record, reloaded());
        // waitFor keeps idling the looper until the server has logged this bundle's registration.
        Host.waitFor(() -> server.bundleRegistrations().contains("io.dcloud.H5F5B371D index 3"));
        // A lost file: the next start loads the asset bundle and the host wants a download.
        new File(bundle).delete();
        assertNull(host.getJSBundleFile());
        assertTrue(host.hasBundleFile());
    }

    @Test
    public void aFailedDownloadIsRetried() {
        server.failNextBundles(1);
        update();
        // The first download failed, yet version 3 is still announced, which only a further
        // download can give.
        assertEquals("3", reloaded().version);
    }

    @Test
    public void bundleNotMatchingItsMd5IsNotRecorded() {
        server.tamperNextBundles(1);
        update();
        // A bundle failing its md5 check leaves the config key empty, the bundle path null and no
        // reload posted.
        assertEquals("", host.getCurrentPreferences().getString(host.getConfigFileKey(), ""));
        assertNull(host.getJSBundleFile());
        assertNull(reloaded());
    }
}
