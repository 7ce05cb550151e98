package cn.torrelin.partner.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.dao.UserInfo;
import cn.torrelin.partner.ui.balance.ProductInfoFragment;
import cn.torrelin.partner.ui.balance.SaleFragment;
import cn.torrelin.partner.ui.balance.SaleHistoryFragment;
import cn.torrelin.partner.ui.balance.TabFragment;
import cn.torrelin.partner.ui.depot.MonthOnMonthFragment;
import cn.torrelin.partner.ui.depot.YearOnYearFragment;
import cn.torrelin.partner.ui.feedback.FeedbackDetailActivity;
import cn.torrelin.partner.ui.feedback.FeedbackTabFragment;
import cn.torrelin.partner.ui.finance.FinanceFragment;
import cn.torrelin.partner.ui.history.SaleDataFragment;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.ui.user.SettingsFragment;
import cn.torrelin.partner.ui.user.UserCenterFragment;
import cn.torrelin.partner.util.UserCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RouterActivity opened by the URIs RNGlobal.startUrl hands to the system. */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {
    @Before
    public void setUp() {
        Host.start();
        Host.login("13800000001");
        // The user info is the server stub's login/userInfo answer, put in UserCache before any
        // activity opens, since the routed screens are created during setup().
        UserCache.Singleton.INSTANCE.getUserCache().setUserInfo(new Gson().fromJson(Host.ask("app/userservice/login/userInfo", "{}"), UserInfo.class));
    }

    private static RouterActivity open(String query) {
        // setup() takes the activity through create, start and resume, so the routed fragment is
        // already attached when this returns.
        return Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("partner://router?" + query))).setup().get();
    }

    private static Fragment shown(RouterActivity a, int container) {
        // Returns null when the container holds no fragment, which the last test relies on.
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void everyRouteNameOpensItsScreenUnderTheToolbar() {
        // A LinkedHashMap keeps the routes in insertion order, so the loop checks them in the
        // order listed and stops at the first broken name.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("currentData", SaleFragment.class);
        routes.put("currentOrder", TabFragment.class);
        // These five names all open the same screen class.
        for (String n : new String[]{"depotData", "currentProduct", "currentAll", "attrData", "classData"}) routes.put(n, ProductInfoFragment.class);
        routes.put("userCenter", UserCenterFragment.class);
        routes.put("historyData", SaleHistoryFragment.class);
        routes.put("totalData", FinanceFragment.class);
        routes.put("qoq", YearOnYearFragment.class);
        routes.put("yoy", MonthOnMonthFragment.class);
        routes.put("settings", SettingsFragment.class);
        routes.put("login", LoginFragment.class);
        routes.put("saleData", SaleDataFragment.class);
        routes.put("feedback", FeedbackTabFragment.class);
        for (Map.Entry<String, Class<?>> r : routes.entrySet()) {
            // The route name is the assertion message, so a mismatch names the route; every pass
            // opens a new activity.
            assertEquals(r.getKey(), r.getValue(), shown(open("name=" + r.getKey()), R.id.frame_holder).getClass());
        }
    }

    @Test
    public void withoutToolbarTheScreenFillsTheContent() {
        RouterActivity a = open("name=userCenter&toolbar=false");
        assertEquals(UserCenterFragment.class, shown(a, android.R.id.content).getClass());
        // With the toolbar off, the frame_holder layout is never inflated, so the lookup returns
        // null.
        assertNull(a.findViewById(R.id.frame_holder));
    }

    @Test
    public void feedbackItemOpensTheTaskDetailWithItsDepot() {
        // id goes out as KEY_ID and depot as KEY_DATA, while depotname is stored as the current
        // depot in UserCache rather than passed on; code is sent but not checked.
        RouterActivity a = open("name=feedbackItem&id=FB0001&depot=S0001&depotname=静安寺店&code=S0001");
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FB0001", next.getStringExtra("KEY_ID"));
        assertEquals("S0001", next.getStringExtra("KEY_DATA"));
        assertEquals("静安寺店", UserCache.Singleton.INSTANCE.getUserCache().getDepot().getName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownOrMissingNameOpensNothing() {
        // One query names an unknown route and the other has no name at all; in both, the content
        // container stays empty and no toolbar layout exists.
        for (String query : new String[]{"name=nothing", "toolbar=false"}) {
            RouterActivity a = open(query);
            assertNull(shown(a, android.R.id.content));
            assertNull(a.findViewById(R.id.frame_holder));
        }
    }
}
