/*
 * Drives one push message end to end under Robolectric: the app and its React Native screen start,
 * the JS side runs RNGlobal.init, then a push broadcast arrives. The test checks the notification
 * that is posted and the first JS event it raises. It then fires the notification's tap intent,
 * runs the service that intent starts and checks the second JS event. Order matters: init runs
 * before the broadcast, and the tap intent exists only after the looper has delivered the
 * broadcast.
 */
package cn.torrelin.partner.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.react.ReactActivity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message after RNGlobal.init: its notification, and its tap reaching the app's RN screen. */
@RunWith(RobolectricTestRunner.class)
public class AliyunReceiverTest {
    /**
     * The push payload as a JSON string; the second JS event must carry it unchanged, while the
     * first only has to contain its inner content text.
     */
    private static final String CONTENT = "{\"type\":\"order\",\"content\":\"CANCEL_ORDER T1001\"}";

    @Test
    public void aPushIsShownAndItsTapReachesTheRnScreen() throws Exception {
        Host.start();
        PartnerApp app = PartnerApp.getApplication();
        Robolectric.buildActivity(ReactActivity.class).setup();
        ReactContext rn = Host.rn();
        Host.js(rn, "RNGlobal", "init");
        // setPackage limits the broadcast to this app, so only the app's own receiver gets it.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra("type", "message")
                .putExtra("messageId", "m1").putExtra("title", "订单取消").putExtra("content", CONTENT));
        // Broadcasts are delivered on the main looper, so nothing is posted until it is idled.
        ShadowLooper.idleMainLooper();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("1002", shown.getChannelId());
        assertNotNull(nm.getNotificationChannel("1002").getSound());
        assertEquals(R.layout.hwpush_layout, shown.contentView.getLayoutId());
        List<Object[]> js = Host.jsCalls(rn);
        assertEquals("notify", js.get(0)[0]);
        assertTrue(((ReadableMap) js.get(0)[1]).getString("notify").contains("CANCEL_ORDER T1001"));

        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), tap.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the service itself and
        // hands it that intent.
        Robolectric.buildService(NotificationService.class, tap).create().startCommand(0, 1);
        // Idling up to 500 ms lets work the service posts with a delay run before the JS calls are
        // read again.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals("notify1", js.get(1)[0]);
        assertEquals(CONTENT, ((ReadableMap) js.get(1)[1]).getString("notify"));
    }
}
