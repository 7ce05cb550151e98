/*
 * Tests the gesture-password switch against the stub server for one seeded phone: turning it on
 * follows the server's reply, and turning it off first sends the user to a pattern check. open
 * seeds the server with a stored pattern hash and a switch state, logs in, and waits until the
 * view model's auto-login data has loaded. Only then does the switch show the server's state, so a
 * test never taps a switch that has not been set yet. tearDown restores the seed after every test.
 */
package cn.torrelin.partner.ui.user;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.gesture.VerifyGestureFragment;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {
    private static final String PHONE = "13800000004";
    /** Pattern 0-1-2-4. */
    private static final String HASH = "13fe9d84310e77f13a6d184dbf1232f3";
    private Server server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    /** Back to the seed (no gesture, switch off), which other tests rely on. */
    @After
    public void tearDown() {
        server.setGesture(PHONE, null, 2);
    }

    /** The gesture settings of a user with a gesture, once the screen has the user's state from the server. */
    private FragmentActivity open(int gestureSwitch) {
        server.setGesture(PHONE, HASH, gestureSwitch);
        Host.logIn(PHONE);
        FragmentActivity a = Host.open(GestureFragment.class);
        GestureFragment f = Host.fragment(a);
        Host.waitFor(() -> Host.loaded(f.mViewModel.getAutoLogin()));
        return a;
    }

    @Test
    public void switchingOnFollowsTheServerReply() {
        // State 2 shows as an unchecked switch and state 1 as a checked one, as the first asserts
        // of both tests show.
        FragmentActivity a = open(2);
        SwitchCompat switcher = a.findViewById(R.id.switcher);
        assertFalse(switcher.isChecked());
        switcher.performClick();
        Host.waitFor(() -> server.gestureSwitch(PHONE) == 1);
        Host.waitFor(() -> "开启成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(switcher.isChecked());

        // The first half left the server at 1, so a second screen is opened with state 2 seeded
        // again.
        a = open(2);
        SwitchCompat again = a.findViewById(R.id.switcher);
        // With failNext(1) set, the tap ends with the switch unchecked again and the server still
        // at 2, so a failed reply does not leave the switch on.
        server.failNext(1);
        again.performClick();
        Host.waitFor(() -> !again.isChecked());
        assertEquals(2, server.gestureSwitch(PHONE));
    }

    @Test
    public void switchingOffAsksForThePatternFirst() {
        FragmentActivity a = open(1);
        SwitchCompat switcher = a.findViewById(R.id.switcher);
        assertTrue(switcher.isChecked());
        switcher.performClick();
        // Tapping a checked switch opens a pattern check screen instead of turning the switch off
        // at once; dots 0, 1, 2, 4 are the pattern whose hash was seeded.
        FragmentActivity verify = Host.start(Host.next(a));
        assertTrue(Host.fragment(verify) instanceof VerifyGestureFragment);
        Host.pattern(verify.findViewById(R.id.lockPatternView), 0, 1, 2, 4);
        Host.waitFor(verify::isFinishing);
        assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
        // After the right pattern the server's switch is 2 but the stored hash is unchanged, so
        // switching off keeps the pattern.
        assertEquals(2, server.gestureSwitch(PHONE));
        assertEquals(HASH, server.gestureHash(PHONE));
    }
}
