/*
 * Exercises changing the gesture password against the stub server. Setup stores a gesture hash for
 * PHONE with the switch on and logs that account in. It then taps the change row in the gesture
 * settings and starts the activity that tap launched, which must host ResetGestureFragment. One
 * test draws the matching pattern and then a new one in the create screen. The other draws a wrong
 * pattern and clears the gesture through the SMS dialog. Teardown puts the account back for later
 * tests.
 */
package cn.torrelin.partner.ui.gesture;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.user.GestureFragment;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetGestureFragmentTest {
    /**
     * The server keeps this account's gesture state between tests, which is why tearDown resets
     * it.
     */
    private static final String PHONE = "13800000004";
    private Server server;
    private FragmentActivity reset;

    /** The "change gesture" row of the gesture settings, with gesture login on and the pattern 0-1-2-4. */
    @Before
    public void setUp() {
        server = Host.start();
        // The last argument is the switch value: setUp stores 1 with a hash, tearDown stores 2
        // with null, and both tests assert one of these values.
        server.setGesture(PHONE, GestureLoginFragmentTest.HASH, 1);
        Host.logIn(PHONE);
        FragmentActivity gesture = Host.open(GestureFragment.class);
        Host.click(gesture, "修改手势密码");
        // The intent the change row fired is started here, so every test begins on a live reset
        // screen.
        reset = Host.start(Host.next(gesture));
        assertTrue(Host.fragment(reset) instanceof ResetGestureFragment);
    }

    /** Back to the seed (no gesture, switch off), which other tests rely on. */
    @After
    public void tearDown() {
        server.setGesture(PHONE, null, 2);
    }

    @Test
    public void theOldPatternThenANewOneChangesTheGesture() {
        Host.pattern(reset.findViewById(R.id.lockPatternView), 0, 1, 2, 4);
        FragmentActivity create = Host.start(Host.next(reset));
        assertTrue(Host.fragment(create) instanceof CreateGestureFragment);
        // The create screen takes the pattern and then a confirmation, so the same pattern is
        // drawn twice to make them match.
        for (int i = 0; i < 2; i++) Host.pattern(create.findViewById(R.id.lockPatternView), 3, 4, 5, 8);
        // The server is read only once the screen finishes, after the save has had time to
        // complete.
        Host.waitFor(create::isFinishing);
        assertEquals("285a25c17f351708754cdb6d56f3962e", server.gestureHash(PHONE)); // MD5 of 3458 + 100
        assertEquals(1, server.gestureSwitch(PHONE));
    }

    @Test
    public void aWrongPatternLeadsToForgetWhereAnSmsCodeClearsTheGesture() {
        Host.pattern(reset.findViewById(R.id.lockPatternView), 0, 3, 6, 7);
        TextView message = reset.findViewById(R.id.messageTv);
        // The wrong-pattern message appears first, and the forget dialog follows under the tag
        // "dialog".
        Host.waitFor(() -> "手势密码错误".equals(message.getText().toString()));
        Host.waitFor(() -> reset.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog sms = (AlertDialog) ((DialogFragment) reset.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();

        // The earlier code is kept so the wait below passes only on a newly sent SMS, not on one
        // left by another test.
        String before = server.lastSms(PHONE);
        sms.findViewById(R.id.btn_code).performClick();
        Host.waitFor(() -> server.lastSms(PHONE) != null && !server.lastSms(PHONE).equals(before));
        ((EditText) sms.findViewById(R.id.edit_code)).setText(server.lastSms(PHONE));
        sms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.waitFor(reset::isFinishing);
        assertNull(server.gestureHash(PHONE));
        assertEquals(2, server.gestureSwitch(PHONE));
        // After the reset screen closes, the activity it started must host CreateGestureFragment
        // so a new gesture can be made.
        assertTrue(Host.fragment(Host.start(Host.next(reset))) instanceof CreateGestureFragment);
    }
}
