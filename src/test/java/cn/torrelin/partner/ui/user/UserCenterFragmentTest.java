/*
 * Checks that the user centre shows the name, phone and unread notice count from the stub server,
 * and that its feedback entry offers the hotline and dials it. An empty UserInfo is cached before
 * the screen opens, so the shown name 张老板 must come from the server, not from cached data.
 */
package cn.torrelin.partner.ui.user;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.dao.UserInfo;
import cn.torrelin.partner.util.UserCache;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    private static final String PHONE = "13800000003";

    @Test
    public void showsTheUserAndUnreadNoticesFromTheServerAndDialsTheHotline() {
        Server server = Host.start();
        Host.logIn(PHONE);
        UserCache cache = UserCache.Singleton.INSTANCE.getUserCache();
        cache.setUserInfo(new UserInfo());
        FragmentActivity activity = Host.open(UserCenterFragment.class);
        Host.waitFor(() -> Host.texts(activity).contains("张老板") && Host.texts(activity).contains(PHONE));
        Host.waitFor(() -> Host.texts(activity).contains("未读" + server.unreadNotices(PHONE) + "条"));

        // The tap waits until the cached phone number is filled, so the dialog can show the
        // hotline.
        Host.waitFor(() -> !cache.getTel().isEmpty());
        Host.click(activity, "意见反馈");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.dialogTexts().contains("拨打电话: 400-820-0000"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = Host.next(activity);
        // The dial intent is ACTION_VIEW with a tel: URI.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:400-820-0000", dial.getDataString());
    }
}
