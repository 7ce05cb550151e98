/*
 * Runs analytics end to end under Robolectric. A JS call configures the behaviour module, then a
 * login fragment screen goes through its whole lifecycle and a custom event is sent. The test
 * polls the server's analytics hits until the event appears. It then checks the page hits for the
 * activity and fragment and the event's fields.
 */
package cn.i9i9.man;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.ui.react.ReactActivity;
import stub.server.Server;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Behaviour analytics configured from JS: pages, fragments and events reach the analytics host of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManServiceTest {
    /**
     * Returns the first hit whose event_id matches and whose page field equals page, or null if
     * none match. The has check keeps hits without a page from throwing.
     */
    private static JsonObject hit(List<JsonObject> hits, String event, String page) {
        for (JsonObject h : hits) if (event.equals(h.get("event_id").getAsString()) && h.has("page") && page.equals(h.get("page").getAsString())) return h;
        return null;
    }

    @Test
    public void pagesAndEventsAreUploadedToTheAnalyticsHost() {
        Server server = Host.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ReactActivity.class).setup();
        ReactContext rn = Host.rn();
        assertEquals(asList("resolve", ""), Host.js(rn, "UBUserBehaviorModule", "configWithAK", "man-app-key", "man-app-secret", "ali-key", "partner"));
        // Only hits after this count are examined, so anything recorded before configuration
        // cannot match.
        int before = server.analyticsHits().size();

        Robolectric.buildActivity(FragmentParentActivity.class, new Intent(app, FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, LoginFragment.class)).setup().pause().stop().destroy();
        // The test expects the first argument to come back as arg1, the second as the hit's page,
        // and the map as a JSON string in args.
        Host.js(rn, "UBUserBehaviorModule", "sendCustomEventWithEventID", "print", "order", JavaOnlyMap.of("orderId", "T1001"));

        List<JsonObject> hits = new ArrayList<>();
        Host.waitFor(45000, () -> {
            // The poll runs repeatedly, so the list is rebuilt each time instead of collecting
            // duplicates.
            hits.clear();
            for (JsonElement h : server.analyticsHits().subList(before, server.analyticsHits().size())) {
                // Any new hit without version "1" fails the test at once, even before the event
                // arrives.
                assertEquals("1", h.getAsJsonObject().get("version").getAsString());
                hits.add(h.getAsJsonObject().getAsJsonObject("data"));
            }
            return hit(hits, "event", "order") != null;
        });
        assertTrue(hit(hits, "page", "FragmentParentActivity") != null);
        assertTrue(hit(hits, "page", "LoginFragment") != null);
        JsonObject event = hit(hits, "event", "order");
        assertEquals("print", event.get("arg1").getAsString());
        assertEquals("{\"orderId\":\"T1001\"}", event.get("args").getAsString());
        // app_id and app_name must echo the third and fourth configuration arguments.
        assertEquals("ali-key", event.get("app_id").getAsString());
        assertEquals("partner", event.get("app_name").getAsString());
    }
}
