/*
 * Calls the RNDeviceInfos native module through Host.js the way JS would, after a ReactActivity
 * has been set up and its RN context taken. Each call answers as a list holding the promise
 * outcome ("resolve" or "reject") and its value. Side effects are read back from Robolectric
 * shadows: started activities, broadcasts, fragments and overlay settings. The tests cover
 * constants and the load signal, device ids, phone and settings screens, AES and RSA, and
 * navigation hooks.
 */
package cn.torrelin.partner.ui.react;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.ut.device.UTDevice;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

import cn.i9i9.model.LiveEventBus;
import cn.torrelin.partner.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RNDeviceInfos, called as the JS of the app's RN screen calls it. */
@RunWith(RobolectricTestRunner.class)
public class RNDeviceInfoModuleTest {
    /**
     * Both fields are set afresh by setUp for each test; screen is the activity from which the
     * module's screen-opening calls are expected to start.
     */
    private ReactActivity screen;
    private ReactContext rn;

    @Before
    public void setUp() {
        Host.start();
        screen = Robolectric.buildActivity(ReactActivity.class).setup().get();
        rn = Host.rn();
    }

    private Intent started() {
        // Pops the next activity started from the screen. Each call consumes one start, so the
        // assertions read the starts in the order the module made them.
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void constantsAndAppLoadTellTheAppJsIsLoaded() {
        // getConstants() is read straight off the module object rather than through a JS call; its
        // debug entry holds the string release, not a boolean.
        Map<String, Object> c = ((RNDeviceInfoModule) Host.module(rn, "RNDeviceInfos")).getConstants();
        assertEquals("6.7.9", c.get("appVersion"));
        assertEquals("release", c.get("debug"));
        // Polls until the LiveEventBus channel jsLoaded holds the value jsLoaded, so appLoad is
        // called only after that signal has been posted.
        Host.waitFor(() -> "jsLoaded".equals(LiveEventBus.get().with("jsLoaded", String.class).getValue()));
        assertEquals(asList("resolve", ""), Host.js(rn, "RNDeviceInfos", "appLoad"));
    }

    @Test
    public void deviceIdIsTheVendorSerialOnPdasElseTheUtdid() {
        // With Robolectric's default model the id is the UTDevice utdid. Setting the model to DT50
        // switches the answer to Build.SERIAL, the case the test name calls a PDA.
        assertEquals(asList("resolve", UTDevice.getUtdid(screen)), Host.js(rn, "RNDeviceInfos", "getDeviceId"));
        ShadowBuild.setModel("DT50");
        assertEquals(asList("resolve", Build.SERIAL), Host.js(rn, "RNDeviceInfos", "getDeviceId"));
    }

    @Test
    public void phoneAndSettingsScreens() {
        assertEquals(asList("resolve", true), Host.js(rn, "RNDeviceInfos", "startCall", "tel:4008200000"));
        assertEquals(Intent.ACTION_CALL, started().getAction());
        // With overlay permission off, hasSystemWindow resolves false, and requestSystemWindow
        // still resolves true but opens the overlay-permission settings. Once permission is on,
        // the same request resolves true again, and no started screen is checked.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(asList("resolve", false), Host.js(rn, "RNDeviceInfos", "hasSystemWindow"));
        assertEquals(asList("resolve", true), Host.js(rn, "RNDeviceInfos", "requestSystemWindow"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(asList("resolve", true), Host.js(rn, "RNDeviceInfos", "requestSystemWindow"));
        assertEquals(asList("resolve", true), Host.js(rn, "RNDeviceInfos", "isNotificationEnabled"));
        assertEquals(asList("resolve", false), Host.js(rn, "RNDeviceInfos", "isAccessibilitySettingsOn"));
        Host.js(rn, "RNDeviceInfos", "jumpToSettingPage");
        // jumpToSettingPage starts from the application, not the activity, so its intent is read
        // from the application's shadow instead of through started().
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Shadows.shadowOf(screen.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void aesAndRsa() throws Exception {
        // The expected hex is fixed for this exact data, key and iv, so any change to how the
        // module runs AES or encodes its output shows up here.
        assertEquals(asList("resolve", "cbceae6261dfccb72401770fbe258ecf"), Host.js(rn, "RNDeviceInfos", "AES",
                JavaOnlyMap.of("data", "13800000003", "key", "1234567890abcdef", "iv", "abcdef1234567890")));
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The RSA pair is made fresh on each run, so no ciphertext can be fixed. Instead, text
        // encrypted by RNDeviceInfos.rsa with the Base64 public key must decrypt through
        // RNGlobal.decrypt with the private key, which ties the two modules to the same cipher
        // settings.
        String cipher = (String) Host.js(rn, "RNDeviceInfos", "rsa", "pw", Base64.encodeBase64String(keys.getPublic().getEncoded())).get(1);
        assertEquals(asList("resolve", "pw"), Host.js(rn, "RNGlobal", "decrypt", cipher, Base64.encodeBase64String(keys.getPrivate().getEncoded())));
    }

    @Test
    public void naviHooksAndDismiss() {
        // exitRoutePlan must remove whatever fragment holds the tag routePlanTag; commitNow makes
        // the add take effect before the call.
        screen.getSupportFragmentManager().beginTransaction().add(new Fragment(), "routePlanTag").commitNow();
        Host.js(rn, "RNDeviceInfos", "exitRoutePlan");
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("routePlanTag"));
        Host.js(rn, "RNDeviceInfos", "startNavi");
        // startNavi sends a broadcast whose action is MapViewParent, and it is the first broadcast
        // the application recorded in this test.
        assertEquals("MapViewParent", Shadows.shadowOf(screen.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(asList("resolve", ""), Host.js(rn, "RNDeviceInfos", "dismiss"));
        assertTrue(screen.isFinishing());
    }
}
