/*
 * Drives UBUserBehaviorModule through Host.js with the device offline, then reads back the
 * settings and hits held by the ManService SDK. configWithAK runs first and its values are checked
 * on the ManService instance. Login and sign-in then set the user id, after which a page event and
 * a custom event are sent. The unsent queue is fetched by reflection and serialized with Gson, so
 * each hit is checked as a JSON fragment.
 */
package cn.torrelin.partner.ui.react;

import android.net.ConnectivityManager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.i9i9.man.ManService;
import cn.torrelin.partner.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** UBUserBehaviorModule, called as the JS of the app's RN screen calls it; offline, so hits wait in the queue. */
@RunWith(RobolectricTestRunner.class)
public class UBUserBehaviorModuleTest {
    @After
    public void tearDown() {
        // Clears ManService's static instance so that a later test builds a fresh one instead of
        // inheriting this test's configuration.
        setStaticField(ManService.class, "instance", null);
    }

    @Test
    public void configureThenUserPageAndEventHitsAreQueued() throws Exception {
        Host.start();
        // With no active network the hits stay in the not-uploaded queue, where the test can read
        // them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ReactActivity.class).setup();
        ReactContext rn = Host.rn();
        assertEquals(asList("resolve", ""), Host.js(rn, "UBUserBehaviorModule", "configWithAK", "man-app-key", "man-app-secret", "ali-key", "partner"));
        assertEquals("man-app-key", ManService.getInstance().app_key);
        assertEquals("partner", ManService.getInstance().getConstants().app_name);
        assertEquals(asList("resolve", ""), Host.js(rn, "UBUserBehaviorModule", "loginWithID", "u1", "13800000003"));
        assertEquals(asList("resolve", ""), Host.js(rn, "UBUserBehaviorModule", "signinWithID", "u1", "13800000003"));
        assertEquals("u1", ManService.getInstance().getConstants().user_id);
        assertEquals(asList("resolve", ""), Host.js(rn, "UBUserBehaviorModule", "sendPageEventWithPageName", "orders", "home", "1500", JavaOnlyMap.of("tab", "2")));
        assertEquals(asList("resolve", ""), Host.js(rn, "UBUserBehaviorModule", "sendCustomEventWithEventID", "scan", "orders", null));
        // ManQueueManager is reached by reflection on its class name, and its not-uploaded list is
        // turned into JSON text for the substring checks below.
        String queued = new Gson().toJson((Object) callInstanceMethod(callStaticMethod(Class.forName("cn.i9i9.man.ManQueueManager"), "getInstance"), "queryNotUploadedList"));
        // Login queues the user id and phone as arg1 and arg2. The page hit carries its map as a
        // JSON string in args, and the custom event sent with a null map gets args {}.
        assertTrue(queued, queued.contains("\"event_id\":\"login\",\"arg1\":\"u1\",\"arg2\":\"13800000003\""));
        assertTrue(queued, queued.contains("\"event_id\":\"page\",\"args\":\"{\\\"tab\\\":\\\"2\\\"}\",\"page\":\"orders\",\"arg1\":\"home\",\"arg3\":\"1500\""));
        assertTrue(queued, queued.contains("\"event_id\":\"event\",\"args\":\"{}\",\"page\":\"orders\",\"arg1\":\"scan\",\"arg2\":\"orders\""));
    }
}
