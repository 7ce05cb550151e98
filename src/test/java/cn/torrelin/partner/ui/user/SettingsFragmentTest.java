/*
 * Tests the settings screen for a seeded user with no gesture: the gesture row, the cache size and
 * its clearing, and logging out. setUp resets the gesture on the stub server and logs in. It then
 * writes a 3000-byte file into the app's cache directory before opening the screen, so the shown
 * size cannot be 0B.
 */
package cn.torrelin.partner.ui.user;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.util.ACache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private static final String PHONE = "13800000003";
    private FragmentActivity activity;

    @Before
    public void setUp() throws IOException {
        Host.start().setGesture(PHONE, null, 2);
        Host.logIn(PHONE);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.jpg"))) {
            out.write(new byte[3000]);
        }
        activity = Host.open(SettingsFragment.class);
    }

    /**
     * The size is the text right after the 清除缓存 label in the screen's texts.
     */
    private String cacheSize() {
        List<String> texts = Host.texts(activity);
        return texts.get(texts.indexOf("清除缓存") + 1);
    }

    @Test
    public void gestureStateIsShownAndItsRowOpensTheGestureSettings() {
        // 未设置 reflects the null gesture that setUp seeded on the server.
        Host.waitFor(() -> Host.texts(activity).contains("未设置"));
        Host.click(activity, "设置手势密码");
        assertEquals(GestureFragment.class, Host.next(activity).getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
    }

    @Test
    public void cacheSizeIsShownAndCleared() {
        Host.waitFor(() -> Host.texts(activity).contains("清除缓存"));
        assertNotEquals("0B", cacheSize());
        Host.click(activity, "清除缓存");
        Host.waitFor(() -> "0B".equals(cacheSize()));
        // Clearing empties the cache directory itself, not just the shown size.
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().listFiles().length);
    }

    @Test
    public void logOutEndsTheSessionAndOpensTheLoginScreen() {
        // Logging out asks first; the dialog's positive button confirms it.
        Host.click(activity, "退出登录");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = Host.next(activity);
        assertEquals(LoginFragment.class, login.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        // The login screen must be opened with KEY_TOOLBAR false; the default of true makes a
        // missing extra fail. The stored token must be gone.
        assertFalse(login.getBooleanExtra(FragmentParentActivity.KEY_TOOLBAR, true));
        assertNull(ACache.get(activity).getAsString("token"));
    }
}
