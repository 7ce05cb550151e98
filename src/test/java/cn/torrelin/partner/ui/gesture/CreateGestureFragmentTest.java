/*
 * Covers creating a gesture pattern against the stub server's gesture record, which is reset
 * before and after each test. One test reaches the create screen through the switch on the gesture
 * settings screen. It draws the same pattern twice and checks the stored hash, the switch and the
 * toast. The other test checks the message for a drawing that is too short and for a confirmation
 * that does not match.
 */
package cn.torrelin.partner.ui.gesture;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.user.GestureFragment;
import cn.torrelin.partner.widget.lockpattern.widget.LockPatternView;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateGestureFragmentTest {
    private static final String PHONE = "13800000003";
    private Server server;

    @Before
    public void setUp() {
        server = Host.start();
        // Reset both before and after each test, so a hash saved by one test never reaches
        // another.
        server.setGesture(PHONE, null, 2);
        Host.logIn(PHONE);
    }

    /** Back to the seed (no gesture, switch off), which other tests rely on. */
    @After
    public void tearDown() {
        server.setGesture(PHONE, null, 2);
    }

    private void assertMessage(FragmentActivity a, int text) {
        // Compares the prompt under the pattern with the given string resource.
        assertEquals(a.getString(text), ((TextView) a.findViewById(R.id.messageTv)).getText().toString());
    }

    @Test
    public void switchingOnWithoutAGestureCreatesOneAndTurnsGestureLoginOn() {
        FragmentActivity gesture = Host.open(GestureFragment.class);
        gesture.findViewById(R.id.switcher).performClick();
        // With no gesture stored, the switch does not toggle; it starts the create screen instead.
        FragmentActivity create = Host.start(Host.next(gesture));
        assertTrue(Host.fragment(create) instanceof CreateGestureFragment);

        LockPatternView view = create.findViewById(R.id.lockPatternView);
        // The first drawing of five cells is accepted and asks for confirmation. The identical
        // second drawing saves the pattern and finishes the screen.
        Host.pattern(view, 0, 3, 6, 7, 8);
        assertMessage(create, R.string.create_gesture_correct);
        Host.pattern(view, 0, 3, 6, 7, 8);
        Host.waitFor(create::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // MD5 of the cell path 03678 read as a number, plus 100: "3778".
        assertEquals("cab070d53bd0d200746fb852a922064a", server.gestureHash(PHONE));
        // Saving the pattern also turns the gesture login switch on, stored as 1.
        assertEquals(1, server.gestureSwitch(PHONE));
    }

    @Test
    public void shortOrMismatchedDrawingsAreRefused() {
        FragmentActivity create = Host.open(CreateGestureFragment.class);
        LockPatternView view = create.findViewById(R.id.lockPatternView);
        // Three cells are refused as too short and four are accepted, so a pattern needs at least
        // four cells.
        Host.pattern(view, 0, 1, 2);
        assertMessage(create, R.string.create_gesture_less_error);
        Host.pattern(view, 0, 1, 2, 5);
        assertMessage(create, R.string.create_gesture_correct);
        // A confirmation that differs from the first drawing is refused, the screen stays open and
        // nothing is stored.
        Host.pattern(view, 0, 1, 2, 4);
        assertMessage(create, R.string.create_gesture_confirm_error);
        assertFalse(create.isFinishing());
        assertNull(server.gestureHash(PHONE));
    }
}
