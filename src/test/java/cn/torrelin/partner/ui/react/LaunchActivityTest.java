/*
 * Drives the link-entry consent screen under Robolectric and checks where it sends the user. Each
 * test opens IntentLaunchActivity with a VIEW intent for LINK, then reads what the screen asked to
 * start from the shadow's queue of started intents. Consent comes either from clicking OK or from
 * a stored "private" preference, and in both cases LINK is passed on to ReactActivity while the
 * consent screen finishes. The first test also follows the RN start: it listens on the shared
 * ReactInstanceManager before consenting, then counts the contexts made and the calls sent to JS.
 */
package cn.torrelin.partner.ui.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.app.PartnerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The RN side's consent screen, entered by a link (IntentLaunchActivity), then the RN screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private static final Uri LINK = Uri.parse("partner://open?name=feedback");

    @Before
    public void setUp() {
        Host.start();
    }

    private static LaunchActivity launch() {
        // The activity is built through IntentLaunchActivity but returned as LaunchActivity, so
        // the link intent is the consent screen's launching intent. setup() runs create, start and
        // resume, so stored consent has already been acted on when this returns.
        return Robolectric.buildActivity(IntentLaunchActivity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
    }

    private static Intent next(Activity activity) {
        // Pops the next intent the activity started, so repeated calls in one test read successive
        // starts in order; it returns null once nothing more was started.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void policyPagesThenConsentStartsRnWithTheLink() {
        LaunchActivity screen = launch();
        screen.findViewById(R.id.tv_private).performClick();
        // The policy link's intent is replayed into a real WebViewActivity, so the test checks the
        // toolbar title and the loaded URL that page shows, not only the extras sent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next(screen)).setup().get();
        assertEquals("《隐私政策》", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://static.example/parnter/html/userPrivacy.html", Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        screen.findViewById(R.id.tv_protical).performClick();
        assertEquals("《用户协议》", next(screen).getStringExtra("title"));

        // The listener is added before OK is clicked so that it records the context created in
        // response to consent; added later, it could miss that context.
        ReactInstanceManager manager = PartnerApp.getApplication().getReactNativeHost().getReactInstanceManager();
        List<ReactContext> contexts = new ArrayList<>();
        manager.addReactInstanceEventListener(contexts::add);
        screen.findViewById(R.id.btn_ok).performClick();
        Intent main = next(screen);
        assertEquals(ReactActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LINK, main.getData());
        assertTrue(screen.isFinishing());
        assertTrue(manager.hasStartedCreatingInitialContext());

        // The RN screen starts on the context being made: one context, and JS hears the link once.
        Robolectric.buildActivity(ReactActivity.class, main).setup();
        // Runs up to 5 s of posted main-looper work in fake time, so context creation and the link
        // delivery both finish before the checks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Exactly one context was reported, and it is the current one, so the RN screen used the
        // context begun on consent instead of making a second.
        assertEquals(List.of(manager.getCurrentReactContext()), contexts);
        assertEquals(1, Host.jsCalls(Host.rn()).size());
    }

    @Test
    public void givenConsentGoesStraightToRn() {
        // Writes the consent flag the screen reads, so launch() skips the dialog. commit() rather
        // than apply() makes the write land before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("RNStorage", Context.MODE_PRIVATE).edit().putString("private", "true").commit();
        LaunchActivity screen = launch();
        assertEquals(LINK, next(screen).getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineLeaves() {
        LaunchActivity screen = launch();
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
