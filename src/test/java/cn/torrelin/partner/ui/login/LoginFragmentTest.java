/*
 * Tests login by phone, graphic captcha and SMS code against the stub server. Setup runs the
 * launcher with nobody logged in and builds FragmentParentActivity from the intent the launcher
 * started, so the login screen opens as it would in the app. It then waits for the first captcha
 * uuid. The tests cover the upgrade dialog, a successful login whose token a later launch reuses,
 * a wrong captcha, and a wrong SMS code.
 */
package cn.torrelin.partner.ui.login;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.launch.LaunchActivity;
import cn.torrelin.partner.ui.react.ReactActivity;
import cn.torrelin.partner.util.ACache;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private static final String PHONE = "13800000003";
    private Server server;
    private Application app;
    private FragmentParentActivity activity;
    private LoginFragment fragment;

    @Before
    public void setUp() {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Building from the launcher's own intent gives the activity the same extras the app
        // passes.
        activity = Robolectric.buildActivity(FragmentParentActivity.class, startFromLauncher()).setup().get();
        fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The captcha loads asynchronously, and its uuid is needed to get the answer from the
        // server.
        Host.waitFor(() -> !fragment.mViewModel.getCaptchaCode().isEmpty());
    }

    /** The launcher, with nobody logged in, opens the login screen: the intent it starts. */
    private Intent startFromLauncher() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        return Shadows.shadowOf(launcher).getNextStartedActivity();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Both fields are filled before the tap, since the send request uses the phone number and the
     * captcha.
     */
    private void sendSms(String captcha) {
        type(R.id.edit_account, PHONE);
        type(R.id.edit_captcha, captcha);
        activity.findViewById(R.id.btn_code).performClick();
    }


    @Test
    public void upgradeReplyShowsTheUpgradeDialog() {
        // The upgrade dialog is shown at start-up under the tag "upgrade", with text from the
        // server's reply.
        DialogFragment upgrade = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upgrade");
        assertNotNull(upgrade);
        // The texts are joined so that contains() can match a phrase inside any single view's
        // text.
        assertTrue(String.join("|", Host.texts(upgrade.getDialog().getWindow().getDecorView())).contains("订单反馈支持视频"));
    }

    @Test
    public void logInWithPhoneAndSmsCodeThenTheTokenIsKept() {
        // The earlier SMS is kept so the wait only passes on a newly sent code.
        String before = server.lastSms(PHONE);
        // A tap with no phone yet sends nothing and leaves the button usable.
        activity.findViewById(R.id.btn_code).performClick();
        assertTrue(activity.findViewById(R.id.btn_code).isEnabled());
        sendSms(server.captchaText(fragment.mViewModel.getCaptchaCode()));
        Host.waitFor(() -> server.lastSms(PHONE) != null && !server.lastSms(PHONE).equals(before));
        TextView code = activity.findViewById(R.id.btn_code);
        // After sending, the button shows a countdown ending in "秒后重发" and stays disabled until it
        // ends.
        Host.waitFor(() -> code.getText().toString().endsWith("秒后重发"));
        assertFalse(code.isEnabled());

        Button login = activity.findViewById(R.id.btn);
        type(R.id.edit_code, server.lastSms(PHONE));
        // A typed code is not enough: login stays disabled until the agreement checkbox is
        // checked.
        assertFalse(login.isEnabled());
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(login.isEnabled());
        login.performClick();

        Host.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ReactActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful login keeps the token in ACache under "token", where the launcher reads it.
        assertNotNull(ACache.get(app).getAsString("token"));

        // The next start sends the kept token: auto login succeeds and goes on to the RN screen.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ReactActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCaptchaSendsNoSms() {
        String before = server.lastSms(PHONE);
        // "????" stands for any captcha answer that does not match the server's text.
        sendSms("????");
        Host.waitFor(() -> Host.dialogTexts().contains("图形验证码错误"));
        // An unchanged last SMS shows that nothing was sent to the phone.
        assertEquals(before, server.lastSms(PHONE));
        // The send button stays usable, so the user can retry.
        assertTrue(activity.findViewById(R.id.btn_code).isEnabled());
    }

    @Test
    public void wrongSmsCodeShowsTheServerMessageAndANewCaptcha() {
        String uuid = fragment.mViewModel.getCaptchaCode();
        String before = server.lastSms(PHONE);
        sendSms(server.captchaText(uuid));
        Host.waitFor(() -> server.lastSms(PHONE) != null && !server.lastSms(PHONE).equals(before));
        // Picks a code other than the one sent: "000000", or "111111" if "000000" happened to be
        // sent.
        type(R.id.edit_code, "000000".equals(server.lastSms(PHONE)) ? "111111" : "000000");
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.btn).performClick();
        Host.waitFor(() -> Host.dialogTexts().contains("验证码错误"));
        // A failed login fetches a new captcha, so the uuid must change.
        Host.waitFor(() -> !uuid.equals(fragment.mViewModel.getCaptchaCode()));
        assertNotEquals(uuid, fragment.mViewModel.getCaptchaCode());
        // No activity is started after a failed login.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
