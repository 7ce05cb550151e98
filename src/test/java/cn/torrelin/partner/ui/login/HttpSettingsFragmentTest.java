/*
 * Tests that a host typed into the settings screen is saved in the "Config_file" preferences under
 * "HOST" and added to the shown list. The login screen's next captcha request then goes to that
 * host, and tapping a listed host switches back. Two stub servers are run, and the test tells
 * which one was called by which server knows the captcha uuid.
 */
package cn.torrelin.partner.ui.login;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import stub.server.Server;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HttpSettingsFragmentTest {
    /**
     * The second server is a field so tearDown can stop it even when an assertion fails.
     */
    private Server other;

    @After
    public void tearDown() {
        other.stop();
    }

    /** The captcha uuid the login screen asks for next. */
    private static String nextCaptcha() {
        // Opens a fresh login screen without a toolbar and waits for its captcha uuid, which comes
        // from whichever host is current.
        LoginFragment login = Host.fragment(Host.start(new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, LoginFragment.class).putExtra(FragmentParentActivity.KEY_TOOLBAR, false)));
        Host.waitFor(() -> !login.mViewModel.getCaptchaCode().isEmpty());
        return login.mViewModel.getCaptchaCode();
    }

    @Test
    public void aHostTypedOrPickedIsSavedAndTakesTheNextCall() throws IOException {
        Server server = Host.start();
        other = new Server(0).start();
        FragmentActivity a = Host.open(HttpSettingsFragment.class);
        // The list already offers this default host before anything is typed.
        Host.waitFor(() -> Host.texts(a).contains("https://service.example"));
        for (Server s : new Server[]{server, other}) {
            EditText edit = a.findViewById(R.id.edit_account);
            edit.setText(s.baseUrl());
            a.findViewById(R.id.btn).performClick();
            Host.waitFor(() -> s.baseUrl().equals(a.getSharedPreferences("Config_file", Context.MODE_PRIVATE).getString("HOST", null)));
            // The field is cleared so the wait below finds the URL only in the list, not in the
            // EditText.
            edit.setText("");
            Host.waitFor(() -> Host.texts(a).contains(s.baseUrl()));
        }
        // A non-null text shows the captcha came from the server that was saved last.
        assertNotNull(other.captchaText(nextCaptcha()));

        // Tapping a listed host switches back to it without typing.
        Host.click(a, server.baseUrl());
        assertNotNull(server.captchaText(nextCaptcha()));
    }
}
