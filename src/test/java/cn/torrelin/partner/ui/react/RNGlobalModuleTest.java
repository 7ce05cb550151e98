/*
 * Calls the RNGlobal module, and the barcode reader it shares with RNDeviceInfos, through Host.js
 * as JS would; each reply is the promise outcome followed by its value. Results are checked
 * against the state the calls change: intents started from the screen, the user cache, the push
 * service's alias set read by reflection, the Alipay environment and notification channels. The
 * crypto checks round-trip through encrypt and decrypt with a freshly made RSA pair. The barcode
 * check first writes a real QR image to the cache dir.
 */
package cn.torrelin.partner.ui.react;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alipay.sdk.app.EnvUtils;
import com.facebook.react.bridge.ReactContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ut.device.UTDevice;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.util.UserCache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** RNGlobal (and the barcode reader of RNDeviceInfos), called as the JS of the app's RN screen calls them. */
@RunWith(RobolectricTestRunner.class)
public class RNGlobalModuleTest {
    /**
     * All three fields are set in setUp for each test; app is the Robolectric application, used
     * for package lookups, the cache dir and system services.
     */
    private Application app;
    private ReactActivity screen;
    private ReactContext rn;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(ReactActivity.class).setup().get();
        rn = Host.rn();
    }

    @Test
    public void startUrlOpensTheRouterScreenOfTheUri() {
        // startUrl resolves 0 and starts an intent whose data is the URL; resolving that intent
        // through the package manager shows that the app's RouterActivity answers it.
        assertEquals(asList("resolve", 0), Host.js(rn, "RNGlobal", "startUrl", "partner://router?name=settings"));
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("partner://router?name=settings", next.getDataString());
        assertEquals("cn.torrelin.partner.ui.RouterActivity", app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // A URL no installed app takes.
        Shadows.shadowOf(app).checkActivities(true);
        assertEquals("reject", Host.js(rn, "RNGlobal", "startUrl", "weixin://dl/scan").get(0));
    }

    @Test
    public void setUserInfoKeepsTheUserAndEmptyRejects() {
        // The JSON is parsed into the user cache: authToken becomes the cached token and
        // userInfo.gestureSwitch lands on the cached user info. An empty string rejects instead of
        // resolving.
        assertEquals(asList("resolve", ""), Host.js(rn, "RNGlobal", "setUserInfo", "{\"authToken\":\"t1\",\"userInfo\":{\"gestureSwitch\":1}}"));
        assertEquals("t1", UserCache.Singleton.INSTANCE.getUserCache().getAuthToken());
        assertEquals(1, UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().gestureSwitch);
        assertEquals("reject", Host.js(rn, "RNGlobal", "setUserInfo", "").get(0));
    }

    @Test
    public void md5AndRsaRoundTripAndMalformedKeysOrCiphersReject() throws Exception {
        // This is the standard MD5 digest of abc, returned as lower-case hex.
        assertEquals(asList("resolve", "900150983cd24fb0d6963f7d28e17f72"), Host.js(rn, "RNGlobal", "md5", "abc"));
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Chinese text survives the RSA round trip, so both sides turn text into bytes with the
        // same charset.
        String cipher = (String) Host.js(rn, "RNGlobal", "encrypt", "门店123", Base64.encodeBase64String(keys.getPublic().getEncoded())).get(1);
        assertEquals(asList("resolve", "门店123"), Host.js(rn, "RNGlobal", "decrypt", cipher, Base64.encodeBase64String(keys.getPrivate().getEncoded())));
        // A Base64 string that is not a valid key, and one that is not a valid cipher, each make
        // the call reject instead of resolving.
        assertEquals("reject", Host.js(rn, "RNGlobal", "encrypt", "门店123", "bm90IGEga2V5").get(0));
        assertEquals("reject", Host.js(rn, "RNGlobal", "decrypt", "bm90IGEgY2lwaGVy", Base64.encodeBase64String(keys.getPrivate().getEncoded())).get(0));
    }

    @Test
    public void readerBarcodeReadsTheQrCodeOfAnImage() throws Exception {
        // ZXing encodes the number as a 300 by 300 matrix. It is painted pixel by pixel, set bits
        // black and clear bits white, and saved as a PNG, so the module decodes a real file.
        BitMatrix m = new QRCodeWriter().encode("6901234567892", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File f = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(asList("resolve", "6901234567892"), Host.js(rn, "RNGlobal", "readerBarcode", f.getPath()));
        // RNDeviceInfos reads the same text from the same file, while a path with no file behind
        // it rejects.
        assertEquals(asList("resolve", "6901234567892"), Host.js(rn, "RNDeviceInfos", "readerBarcode", f.getPath()));
        assertEquals("reject", Host.js(rn, "RNGlobal", "readerBarcode", f.getPath() + ".none").get(0));
    }

    @Test
    public void aliasIsTheUserOrElseTheDeviceId() {
        // The reference to the push service's aliases field is kept, and the later contains checks
        // see the adds and removes made by the calls through it.
        Collection<String> aliases = ReflectionHelpers.getField(PushServiceFactory.getCloudPushService(), "aliases");
        assertEquals(asList("resolve", "u1"), Host.js(rn, "RNGlobal", "addAlias", "u1"));
        // An empty alias falls back to the UTDevice utdid, so both u1 and the device id end up in
        // the set. removeAlias with an empty argument then removes the device id and leaves the
        // service's channelOn field false.
        Host.js(rn, "RNGlobal", "addAlias", "");
        assertTrue(aliases.contains("u1") && aliases.contains(UTDevice.getUtdid(app)));
        Host.js(rn, "RNGlobal", "removeAlias", "");
        assertFalse(aliases.contains(UTDevice.getUtdid(app)));
        assertFalse(ReflectionHelpers.<Boolean>getField(PushServiceFactory.getCloudPushService(), "channelOn"));
    }

    @Test
    public void alipaySandboxAndAuthPage() {
        Host.js(rn, "RNGlobal", "setAlipaySandbox", true);
        assertTrue(EnvUtils.isSandBox());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the SDK refuses calls in the first 3 s
        // An empty reply list means the promise has not settled yet while the auth page is open.
        assertTrue(Host.js(rn, "RNGlobal", "authWithInfo", "https://authweb.alipay.com/auth?app_id=1").isEmpty());
        // No Alipay app: the SDK's H5 auth page, which answers through the app's "partner" scheme.
        Intent page = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("com.alipay.sdk.app.H5OpenAuthActivity", page.getComponent().getClassName());
        // The url extra is URL-encoded: mqpScheme=partner appears encoded once, and the auth URL
        // appears encoded twice, its percent signs becoming %25.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("mqpScheme%3Dpartner%26")
                && page.getStringExtra("url").contains("authweb.alipay.com%252Fauth%253Fapp_id%253D1"));
    }

    @Test
    public void initMakesThePushChannels() {
        assertEquals(asList("resolve", ""), Host.js(rn, "RNGlobal", "init"));
        // init resolves with an empty string and leaves a notification channel with id 1002
        // registered.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1002"));
    }
}
