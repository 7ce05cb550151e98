/*
 * Tests where LaunchActivity sends the user, using Robolectric and the stub server. Covered are
 * the first-run agreement dialog and guide, declining it, later runs routed by login and gesture
 * state, a failed start with retry, and a denied phone-state permission. Setup grants the storage
 * and phone-state permissions so the permission prompt does not appear unless a test denies one.
 * next waits for an intent and takes it. hosted checks that the intent targets
 * FragmentParentActivity and returns the fragment class it carries.
 */
package cn.torrelin.partner.ui.launch;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.gesture.GestureLoginFragment;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.ui.main.WebViewFragment;
import cn.torrelin.partner.ui.react.ReactActivity;
import cn.torrelin.partner.util.ACache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private LaunchActivity launch() {
        // setup() runs the activity through create, start and resume, so its start-up work is
        // already running when this returns.
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private static Intent next(LaunchActivity activity) {
        // peek leaves the intent queued; get removes it, so a later call sees the next intent
        // started.
        Host.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static Class<?> hosted(Intent intent) {
        assertEquals(FragmentParentActivity.class.getName(), intent.getComponent().getClassName());
        // The hosted fragment's class travels as a Serializable extra under KEY_FRAGMENT.
        return (Class<?>) intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT);
    }

    private void firstRun() {
        // commit() writes at once, so the flag is in place before launch() reads it; true for
        // "first1" marks a first run.
        app.getSharedPreferences("Config_file", Context.MODE_PRIVATE).edit().putBoolean("first1", true).commit();
    }

    @Test
    public void firstRunAgreementPagesThenGuideThenTheRnScreen() {
        firstRun();
        LaunchActivity activity = launch();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("用户协议和用户隐私"));

        dialog.findViewById(R.id.btnProtocol).performClick();
        // The agreement buttons start their page on the click itself, so the intent is read
        // without waiting.
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFragment.class, hosted(page));
        // The page's URL is passed as the intent's data, pointing into the app's assets.
        assertEquals("file:///android_asset/userProtocol.html", page.getDataString());
        dialog.findViewById(R.id.btnPrivate).performClick();
        assertEquals("file:///android_asset/userPrivacy.html", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
        RecyclerView pages = activity.findViewById(R.id.viewpager);
        // The guide has four pages; only a click on the last one leads on.
        assertEquals(4, pages.getAdapter().getItemCount());
        // Scrolling makes the pager create the holder for position 3, which is waited for before
        // it is clicked.
        pages.scrollToPosition(3);
        Host.waitFor(() -> pages.findViewHolderForAdapterPosition(3) != null);
        pages.findViewHolderForAdapterPosition(3).itemView.performClick();

        assertEquals(ReactActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes after starting the RN screen, so Back does not return to it.
        assertTrue(activity.isFinishing());
        // The default passed to getBoolean is true, so false here can only come from a stored
        // false: the first-run flag was cleared.
        assertFalse(app.getSharedPreferences("Config_file", Context.MODE_PRIVATE).getBoolean("first1", true));
    }

    @Test
    public void firstRunDeclineOnlyClosesTheDialog() {
        firstRun();
        LaunchActivity activity = launch();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining only dismisses the dialog: nothing is started and the launcher stays open.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterRunWithoutLoginGoesToTheLoginScreen() {
        // With no token in the cache, the launcher opens the login screen.
        assertEquals(LoginFragment.class, hosted(next(launch())));
    }

    @Test
    public void laterRunWithGestureOnGoesToGestureLogin() {
        // The token is stored where the launcher looks for it; the server's data for this account
        // has gesture login on, per the test name.
        ACache.get(app).put("token", Host.server().issueToken("13800000005"));
        assertEquals(GestureLoginFragment.class, hosted(next(launch())));
    }

    @Test
    public void laterRunWithGestureOffGoesToTheRnScreen() {
        // This account is seeded with gesture login off, so the launcher goes straight to the RN
        // screen.
        ACache.get(app).put("token", Host.server().issueToken("13800000003"));
        assertEquals(ReactActivity.class.getName(), next(launch()).getComponent().getClassName());
    }

    @Test
    public void failedStartShowsRetryAndRetryGoesOn() {
        // failNext(2) makes the start-up calls fail so the empty view with its retry button
        // appears.
        Host.server().failNext(2);
        LaunchActivity activity = launch();
        Host.waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.btn_empty) != null);
        // While the error view is shown, nothing has been started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        activity.getWindow().getDecorView().findViewById(R.id.btn_empty).performClick();
        // After retry, with nobody logged in, the launcher goes on to the login screen.
        assertEquals(LoginFragment.class, hosted(next(activity)));
    }

    @Test
    public void deniedPermissionAsksForSettingsAndLeaves() {
        // Only phone-state is denied; the storage permissions stay granted from setUp.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity activity = launch();
        Host.waitFor(() -> Shadows.shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The system's answer to the permission request: denied.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Each attached fragment gets the same result with request code 0, whichever of them
            // made the request.
            f.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must show the phone-state permission message, and its negative button closes
        // the launcher.
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.text_error_permission_phone_state)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(activity::isFinishing);
    }
}
