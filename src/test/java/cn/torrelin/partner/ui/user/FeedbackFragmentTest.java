/*
 * Opens FeedbackFragment for a logged-in user against the Server returned by Host.start, then
 * checks what that server stored after the submit button is used, or what it did not store when
 * the form is empty.
 */
package cn.torrelin.partner.ui.user;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private Server server;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The server keeps each feedback it receives as a map, read back through feedbacks() with
        // the newest entry last.
        server = Host.start();
        Host.logIn("13800000002");
        activity = Host.open(FeedbackFragment.class);
    }

    @Test
    public void opinionIsSentAndStoredByTheServer() {
        activity.<EditText>findViewById(R.id.edit).setText("希望增加按周的销售报表");
        activity.findViewById(R.id.btn).performClick();
        Host.waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The newest entry must hold the typed text and userId 2 as a Long, tying the post to the
        // logged-in account.
        Map<String, Object> saved = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("希望增加按周的销售报表", saved.get("content"));
        assertEquals(2L, saved.get("userId"));
    }

    @Test
    public void emptyFormSendsNothing() {
        int before = server.feedbacks().size();
        // With no text the button is disabled, so the click must leave the server's count as it
        // was before and the screen open.
        assertFalse(activity.findViewById(R.id.btn).isEnabled());
        activity.findViewById(R.id.btn).performClick();
        Host.waitFor(() -> true);
        assertEquals(before, server.feedbacks().size());
        assertFalse(activity.isFinishing());
    }
}
