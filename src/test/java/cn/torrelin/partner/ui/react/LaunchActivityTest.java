package cn.torrelin.partner.ui.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
        return Robolectric.buildActivity(IntentLaunchActivity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
    }

    private static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void policyPagesThenConsentStartsRnWithTheLink() {
        LaunchActivity screen = launch();
        screen.findViewById(R.id.tv_private).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next(screen)).setup().get();
        assertEquals("《隐私政策》", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://static.example/parnter/html/userPrivacy.html", Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        screen.findViewById(R.id.tv_protical).performClick();
        assertEquals("《用户协议》", next(screen).getStringExtra("title"));

        screen.findViewById(R.id.btn_ok).performClick();
        Intent main = next(screen);
        assertEquals(ReactActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LINK, main.getData());
        assertTrue(screen.isFinishing());
        assertTrue(PartnerApp.getApplication().getReactNativeHost().getReactInstanceManager().hasStartedCreatingInitialContext());
    }

    @Test
    public void givenConsentGoesStraightToRn() {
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
