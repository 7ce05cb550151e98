/*
 * Tests MainActivity's home screen against the stub server. The tall screen qualifier lets all
 * five chart rows be laid out. The header figures, the six-day charts and their ratios are checked
 * against what the server returns for the same request. Other tests cover the hide toggle kept in
 * ACache under "isVisible", one home and one drawer after recreation, logout from the drawer, and
 * the chart cached in Room being shown when the server fails. The helpers turn shown texts into
 * comparable values: amounts in cents, chart rows as strings.
 */
package cn.torrelin.partner.ui.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.dao.DBHelper;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.util.ACache;
import cn.torrelin.partner.util.UserCache;
import com.biz.util.PriceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.start();
        Host.logIn("13800000001");
        Host.login("13800000001");
        // Clearing the kept hide flag means each test starts with the figures visible.
        cache().remove("isVisible");
    }

    private static ACache cache() {
        return ACache.get(RuntimeEnvironment.getApplication());
    }

    /** MainActivity as a host opens it, by an explicit Intent. */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long number(String shown) {
        // Drops "￥" and grouping commas, then moves to cents: "￥1,234.56" gives 123456;
        // longValueExact throws if more than two decimals are shown.
        return new BigDecimal(shown.replaceAll("[￥,]", "")).movePointRight(2).longValueExact();
    }

    /** The chart rows (title, year-on-year text, period-on-period text, the entries' y and x label), once all are drawn. */
    private List<String> charts() {
        List<String> out = new ArrayList<>();
        for (BarLineChartBase<?> c : Host.views(activity.findViewById(R.id.list), BarLineChartBase.class)) {
            // A chart with no data yet is not drawn, so null makes Host.waitFor try again.
            if (c.getData() == null) return null;
            View row = (View) c.getParent();
            // Each row reads "title|year-on-year text|period-on-period text", the same form the
            // chart test builds.
            StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.title_chart)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.text_y)).getText() + "|" + ((TextView) row.findViewById(R.id.text_o)).getText());
            for (Entry e : ((DataSet<?>) c.getData().getDataSetByIndex(0)).getValues()) {
                // The x value goes through the axis formatter so it can be compared with the
                // server's dateConcat label.
                s.append('|').append(e.getY()).append('@').append(c.getXAxis().getValueFormatter().getFormattedValue(e.getX()));
            }
            out.add(s.toString());
        }
        // The result is kept only when exactly five charts were found; any other count gives null.
        return out.size() == 5 ? out : null;
    }

    /** The user's "homeChart" row in Room (read off the main thread, as Room requires). */
    private static String cached() {
        // The row is keyed by the logged-in user's id.
        Long user = UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().id;
        try {
            return CompletableFuture.supplyAsync(() -> DBHelper.getInstance().getCacheDao().queryList(user, "homeChart").json).get();
        } catch (Exception e) {
            // Checked exceptions from get() are wrapped so callers need not declare them.
            throw new IllegalStateException(e);
        }
    }

    private static List<String> sales(JsonObject chart) {
        List<String> out = new ArrayList<>();
        for (JsonElement d : chart.getAsJsonArray("historySales")) {
            // Pairs each day's label with its raw JSON sales value, so the server's answer and the
            // cached copy compare as plain strings.
            out.add(d.getAsJsonObject().get("dateConcat").getAsString() + "=" + d.getAsJsonObject().get("salesTotalSumHistory"));
        }
        return out;
    }

    private static String ratio(String name, JsonObject r) {
        // A missing or JSON-null ratio is expected on screen as "*".
        if (r.get(name) == null || r.get(name).isJsonNull()) return "*";
        float v = r.get(name).getAsFloat();
        // Zero and positive ratios get a leading "+"; negatives get no prefix here.
        return (v >= 0 ? "+" : "") + PriceUtil.getPercent(v);
    }

    @Test
    public void todaysHeaderIsTheServersFiguresAndHidingThemIsKept() {
        JsonObject today = Host.ask("app/salesdata/tbnowstatusinfo/getNowStatusDatas", "{}");
        open();
        // Waits for a real count and a total shown without "￥" but with a decimal point before any
        // figure is read.
        Host.waitFor(() -> !text(R.id.tv_count).isEmpty() && text(R.id.tv_total).equals(text(R.id.tv_total).replace("￥", "")) && text(R.id.tv_total).contains("."));
        // Money figures from the server are compared in cents via number().
        assertEquals(today.get("salesTotalSum").getAsLong(), number(text(R.id.tv_total)));
        assertEquals(today.get("orderNumSum").getAsString(), text(R.id.tv_count).replace(",", ""));
        assertEquals(today.get("customerNumSum").getAsString(), text(R.id.tv_client).replace(",", ""));
        assertEquals(today.get("memberNumSum").getAsString(), text(R.id.tv_vip).replace(",", ""));
        assertEquals(today.get("grossProfitSum").getAsLong(), number(text(R.id.tv_profit)));
        assertEquals(today.get("customerUnit").getAsLong(), number(text(R.id.tv_price)));
        assertEquals("今日实时销售数据", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        activity.findViewById(R.id.btn).performClick();
        // The tap masks the figures at once, before the flag is stored.
        assertEquals(HomeFragment.STAR, text(R.id.tv_total));
        assertEquals(HomeFragment.STAR, text(R.id.tv_price));
        // The flag is stored as the string "true", and the reopened screen must read it back.
        Host.waitFor(() -> "true".equals(cache().getAsString("isVisible")));
        open();
        // After reopening, the stored flag masks the counts as well.
        Host.waitFor(() -> activity.findViewById(R.id.btn) != null && HomeFragment.STAR.equals(text(R.id.tv_count)));
        assertEquals(HomeFragment.STAR, text(R.id.tv_client));
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PopFragment);
    }

    @Test
    public void aRecreatedScreenKeepsOneHomeAndOneDrawer() {
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                .setup().recreate().get();
        Host.waitFor(() -> true);
        // After recreation, each container still holds exactly one child and no duplicate
        // fragment.
        assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.content_frame)).getChildCount());
        assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.frame_holder)).getChildCount());
    }

    @Test
    public void theDrawerLogsOutToTheLoginScreen() {
        open();
        ((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        Host.click(activity.findViewById(R.id.frame_holder), "退出登录");
        Intent next = Host.next(activity);
        assertEquals(LoginFragment.class, next.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        // Logging out clears the cached auth token to an empty string.
        assertEquals("", UserCache.Singleton.INSTANCE.getUserCache().getAuthToken());
    }

    @Test
    public void sixDayChartsAreTheServersDaysWithTheirRatios() {
        JsonObject history = Host.ask("app/salesdatahistory/tbnowstatusinfohistory/getHistoryNearly6Day", "{}");
        open();
        Host.waitFor(() -> charts() != null);
        JsonObject r = history.getAsJsonObject("ratio");
        // Each row gives the chart title, the prefix of its ratio fields ("Yoy" and "Qoq" are
        // appended), and the day field it plots.
        String[][] rows = {{"销售总额", "sales", "salesTotalSumHistory"}, {"客单价", "customerUnit", "customerUnitHistory"},
                {"订单总量", "order", "orderNumSumHistory"}, {"客户数量", "customer", "customerNumSumHistory"}, {"会员数量", "member", "memberNumSumHistory"}};
        for (int i = 0; i < rows.length; i++) {
            // Builds the expected string in the same form charts() produces, prefixing each ratio
            // with its label.
            StringBuilder s = new StringBuilder(rows[i][0] + "|月度同比 " + ratio(rows[i][1] + "Yoy", r) + "|月度环比 " + ratio(rows[i][1] + "Qoq", r));
            for (JsonElement d : history.getAsJsonArray("historySales")) {
                JsonObject day = d.getAsJsonObject();
                // The cast to float matches Entry.getY, so a value such as 1234 prints as "1234.0"
                // on both sides.
                s.append('|').append((float) day.get(rows[i][2]).getAsLong()).append('@').append(day.get("dateConcat").getAsString());
            }
            assertEquals(s.toString(), charts().get(i));
        }
        // The server must send six days, one point each on every chart.
        assertEquals(6, history.getAsJsonArray("historySales").size());
    }

    @Test
    public void theChartIsKeptInRoomAndShownWhenTheServerFails() {
        open();
        Host.waitFor(() -> charts() != null);
        List<String> shown = charts();
        JsonObject sent = Host.ask("app/salesdatahistory/tbnowstatusinfohistory/getHistoryNearly6Day", "{}");
        // The day/value pairs saved in Room must equal those the server sends.
        assertEquals(sales(sent), sales(JsonParser.parseString(cached()).getAsJsonObject()));

        // With server calls failing, the reopened screen must draw the same rows from the Room
        // copy.
        Host.server().failNext(10);
        open();
        Host.waitFor(() -> charts() != null);
        assertEquals(shown, charts());
        // failNext(0) stops any failures that are still pending.
        Host.server().failNext(0);
    }
}
