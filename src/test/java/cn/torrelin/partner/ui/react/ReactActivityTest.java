/*
 * Builds the main ReactActivity under Robolectric and records what it sends to JS through
 * Host.jsCalls, turned into name-and-map strings for comparison. One test checks that the root
 * view runs the index module and that broadcasts from two scanner formats both arrive as barcode
 * events. The other moves fake time to check when a launching link, an opened push and a new
 * intent's link are sent as notify1 events.
 */
package cn.torrelin.partner.ui.react;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.http.LiveDataBus;

import static java.util.Collections.singletonMap;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's main RN screen: its root view, and what it sends to JS. */
@RunWith(RobolectricTestRunner.class)
public class ReactActivityTest {
    @Before
    public void setUp() {
        Host.start();
    }

    /** The events sent to JS so far: name and payload. */
    private static List<Object> events() {
        List<Object> out = new ArrayList<>();
        // Each call holds the event name at index 0 and a ReadableMap payload at index 1;
        // toHashMap flattens the payload so the strings compare by value.
        for (Object[] call : Host.jsCalls(Host.rn())) out.add(call[0] + " " + ((ReadableMap) call[1]).toHashMap());
        return out;
    }

    private static Map<String, Object> notify(String json) {
        // Builds the expected payload in the same map form that events() prints: a one-entry map
        // with the JSON text under notify.
        return singletonMap("notify", json);
    }

    @Test
    public void startsTheIndexAppAndSendsScannedBarcodesToJs() {
        Activity screen = Robolectric.buildActivity(ReactActivity.class).setup().get();
        ReactRootView root = screen.getWindow().getDecorView().findViewWithTag("rootview");
        assertEquals("index", root.getJSModuleName());
        // Two broadcast formats are used: barcode_string with a byte barcodeType, and scannerdata
        // with a string codetype. Both become barcode events with data and barcode set to the
        // text; the byte type shows as 3.0 because ReadableMap numbers are doubles.
        screen.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6901234567892").putExtra("barcodeType", (byte) 3));
        screen.sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", "A100").putExtra("codetype", "CODE128"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("barcode {data=6901234567892, type=3.0, barcode=6901234567892}", "barcode {data=A100, type=CODE128, barcode=A100}"), events());
    }

    @Test
    public void deepLinksAndOpenedPushesGoToJsAsNotify1() {
        ActivityController<ReactActivity> screen = Robolectric.buildActivity(ReactActivity.class, new Intent().setData(Uri.parse("partner://open?name=feedback"))).setup();
        // Sent 4 s after the JS context is up, the screen having started before it.
        ShadowLooper.idleMainLooper(3900, MILLISECONDS);
        assertTrue(events().isEmpty());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals(List.of("notify1 " + notify("{\"url\":\"partner://open?name\\u003dfeedback\"}")), events());
        // Once it runs: 500 ms after an opened push message or a new link.
        LiveDataBus.get().with("openMessage").postValue("{\"id\":7}");
        // postValue goes through the main looper, so this idle both delivers the push and covers
        // its 500 ms delay. The new intent then waits its own 500 ms, and the three events arrive
        // in this order.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        screen.newIntent(new Intent().setData(Uri.parse("partner://open?name=settings")));
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals(List.of("notify1 " + notify("{\"url\":\"partner://open?name\\u003dfeedback\"}"), "notify1 " + notify("{\"id\":7}"),
                "notify1 " + notify("{\"url\":\"partner://open?name\\u003dsettings\"}")), events());
    }
}
