/*
 * Covers the gesture login screen. Before each test the server record is seeded with a known hash
 * and the switch on, and the login yields the intent that opens this screen. Drawing the right
 * pattern moves on to ReactActivity. A wrong one shows the server's error both inline and in a
 * dialog, then falls back to LoginFragment. The forget and other-account buttons also lead to the
 * login screen.
 */
package cn.torrelin.partner.ui.gesture;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.ui.react.ReactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GestureLoginFragmentTest {
    /** Seeded with gesture login on and the pattern 0-1-2-4 (hash of "124" + 100). */
    static final String PHONE = "13800000005", HASH = "13fe9d84310e77f13a6d184dbf1232f3";
    private Intent gestureLogin;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Switch value 1 with a stored hash makes login go through the gesture screen. Host.logIn
        // returns that screen's intent, which is kept so tests can start it again.
        Host.start().setGesture(PHONE, HASH, 1);
        gestureLogin = Host.logIn(PHONE);
        activity = Host.start(gestureLogin);
        assertTrue(Host.fragment(activity) instanceof GestureLoginFragment);
    }

    private boolean onLoginScreen() {
        // The password login screen replaces the gesture fragment in the activity's content view.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment;
    }

    @Test
    public void rightPatternGoesOnToTheRnScreen() {
        Host.pattern(activity.findViewById(R.id.lockPatternView), 0, 1, 2, 4);
        assertEquals(ReactActivity.class.getName(), Host.next(activity).getComponent().getClassName());
    }

    @Test
    public void wrongPatternShowsTheServerErrorThenTheLoginScreen() {
        Host.pattern(activity.findViewById(R.id.lockPatternView), 0, 3, 6, 7);
        TextView message = activity.findViewById(R.id.messageTv);
        // The error text comes from the server's reply. It appears in the message line and in a
        // dialog before the switch to the login screen.
        Host.waitFor(() -> "手势密码错误".equals(message.getText().toString()));
        assertTrue(Host.dialogTexts().contains("手势密码错误"));
        Host.waitFor(this::onLoginScreen);
    }

    @Test
    public void forgetAndOtherAccountBothGoToTheLoginScreen() {
        for (int button : new int[]{R.id.forgetGestureBtn, R.id.loginBtn}) {
            // A fresh activity for each button, because the first button has already left the
            // gesture screen behind.
            activity = Host.start(gestureLogin);
            activity.findViewById(button).performClick();
            Host.waitFor(this::onLoginScreen);
        }
    }
}
