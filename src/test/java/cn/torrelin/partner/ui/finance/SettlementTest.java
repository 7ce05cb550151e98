/*
 * Checks the finance overview and its two detail screens against what the stub server computes.
 * openOverview logs in and hosts FinanceFragment, waiting for the formatted total. openDetail
 * follows an overview button to a FragmentParentActivity and waits for its lists. assertDetail
 * replays the screen's last request body through Host.ask and compares every label and amount with
 * the lists. The tests cover the overview values and six-day charts, choosing stores, a custom
 * date range, and the week, month and year presets.
 */
package cn.torrelin.partner.ui.finance;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.biz.util.PriceUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest {
    /**
     * The common path prefix of the settlement endpoints. Suffixes are appended for the overview,
     * the settlement detail and delivery.
     */
    private static final String SETTLE = "app/salesdatahistory/tbsettle/";
    /**
     * The screens treat the day two days before today as the last settled day, so default ranges
     * end on it.
     */
    private final LocalDate settled = LocalDate.now().minusDays(2);
    private FragmentParentActivity overview;

    @Before
    public void setUp() {
        Host.start();
    }

    private void openOverview(String phone) {
        Host.login(phone);
        overview = Host.host(FinanceFragment.class, false);
        // The total only starts with the currency sign once the overview data has arrived and been
        // formatted.
        Host.waitFor(() -> text(overview, R.id.total).startsWith("￥"));
    }

    private static String text(Object in, int id) {
        // Accepts either a root view or the activity, and reads the TextView with the given id
        // inside it.
        View v = in instanceof View ? (View) in : ((FragmentParentActivity) in).findViewById(id);
        return ((TextView) (in instanceof View ? v.findViewById(id) : v)).getText().toString();
    }

    private static String rmb(JsonObject o, String key) {
        // Amounts arrive as longs, and PriceUtil.formatRMB turns them into the displayed text.
        return PriceUtil.formatRMB(o.get(key).getAsLong());
    }

    /** Opens a detail screen the way the overview does: the intent its button starts. */
    private FragmentParentActivity openDetail(int button) {
        overview.findViewById(button).performClick();
        Intent intent = Shadows.shadowOf(overview).getNextStartedActivity();
        // The default of true in the lookup means the check passes only if the intent really
        // carries KEY_TOOLBAR set to false.
        assertFalse(intent.getBooleanExtra(FragmentParentActivity.KEY_TOOLBAR, true));
        FragmentParentActivity detail = Robolectric.buildActivity(FragmentParentActivity.class, intent).setup().get();
        // The category table's header alone is four cells, so more than four texts means at least
        // one data row has been bound.
        Host.waitFor(() -> detail.findViewById(R.id.list2) != null && Host.texts(detail.findViewById(R.id.list2)).size() > 4);
        return detail;
    }

    /** The detail lists show what the server computes for the body the screen sent last. */
    private void assertDetail(FragmentParentActivity detail, String path) {
        // The body is replayed, so the expected values come from the same request the screen
        // actually sent, whatever range or stores it held.
        JsonObject d = Host.ask(path, Host.server().lastBody(path).toString());
        List<String> rows = new ArrayList<>(Arrays.asList("销售总额", rmb(d, "salesSum")));
        // The delivery detail shows only sales and the delivery fee. The settlement detail shows
        // six label and value pairs and then the category table.
        if (path.endsWith("deliveryData")) rows.addAll(Arrays.asList("配送费", rmb(d, "deliveryCostSum")));
        else rows.addAll(Arrays.asList("充值返利", rmb(d, "recharge"), "合计毛利", rmb(d, "summation"), "总毛利额", rmb(d, "grossProfitSum"),
                "1919补贴", rmb(d, "subsidy"), "店铺营销费用", rmb(d, "marketingCosts")));
        Host.waitFor(() -> rows.equals(Host.texts(detail.findViewById(R.id.list1))));
        if (path.endsWith("deliveryData")) return;
        List<String> table = new ArrayList<>(Arrays.asList("商品品类", "销售额", "毛利额", "毛利率"));
        // Each category adds four cells after the header: name, sales, gross profit and percent.
        // For example, two categories make twelve cells.
        for (JsonElement e : d.getAsJsonArray("clearingList")) {
            JsonObject c = e.getAsJsonObject();
            table.addAll(Arrays.asList(c.get("commodityClass").getAsString(), rmb(c, "sales"), rmb(c, "grossProfit"),
                    PriceUtil.getPercent(c.get("profitPercent").getAsFloat())));
        }
        assertEquals(table, Host.texts(detail.findViewById(R.id.list2)));
    }

    /** The date range of the last request the server had on this path. */
    private static String sent(String path) {
        JsonObject body = Host.server().lastBody(path);
        // Joined like the toolbar label, so the two can be compared directly.
        return body.get("startTime").getAsString() + "至" + body.get("endTime").getAsString();
    }

    private static View calendar(FragmentParentActivity detail) {
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> detail.findViewById(R.id.calendarView) != null && detail.findViewById(R.id.calendarView).isShown());
        return detail.getWindow().getDecorView();
    }

    @Test
    public void overviewShowsTheLastSettledDayAndItsSixDayCharts() {
        openOverview("13800000003");
        JsonObject d = Host.ask(SETTLE + "settlementPandect", "{}");
        JsonObject c = d.getAsJsonObject("clearingList"), dl = d.getAsJsonObject("dispatchList");
        // The date uses an unpadded day of the month with a zero-padded month.
        assertEquals(settled.format(DateTimeFormatter.ofPattern("yyyy年MM月d日")), text(overview, R.id.tv_date_1));
        assertEquals(rmb(c, "grossProfitAlcohol"), text(overview, R.id.total));
        assertEquals("酒及其他销售额: " + rmb(c, "salesAlcohol"), text(overview, R.id.sale));
        assertEquals("酒及其他毛利率: " + PriceUtil.getPercent(c.get("profitPercentAlcohol").getAsFloat()), text(overview, R.id.profit));
        // Three label and value pairs for smoke make six texts, which shows the list is bound.
        Host.waitFor(() -> Host.texts(overview.findViewById(R.id.list1)).size() == 6);
        assertEquals(Arrays.asList("烟销售额", rmb(c, "salesSmoke"), "烟毛利额", rmb(c, "grossProfitSmoke"), "烟毛利率",
                PriceUtil.getPercent(c.get("profitPercentSmoke").getAsFloat())), Host.texts(overview.findViewById(R.id.list1)));
        assertEquals(rmb(dl, "salesDelivery") + " " + rmb(dl, "deliveryCost"), text(overview, R.id.delivery_total) + " " + text(overview, R.id.delivery_sale));

        DataSet<?> line = (DataSet<?>) ((LineChart) overview.findViewById(R.id.line_chart)).getData().getDataSetByIndex(0);
        DataSet<?> bars = (DataSet<?>) ((BarChart) overview.findViewById(R.id.bar_chart)).getData().getDataSetByIndex(0);
        assertEquals(6, line.getEntryCount());
        for (int i = 0; i < 6; i++) {
            JsonObject day = d.getAsJsonArray("clearing6DayList").get(i).getAsJsonObject();
            // Entry i is dated settled minus (5 - i) days. Entry 0 is five days before the last
            // settled day and entry 5 is that day itself, as an ISO date string.
            assertEquals(settled.minusDays(5 - i).toString(), line.getEntryForIndex(i).getData());
            // The line plots the daily gross profit for alcohol and the bars plot daily smoke
            // sales, both compared exactly as floats.
            assertEquals((float) day.get("grossProfitAlcohol").getAsLong(), line.getEntryForIndex(i).getY(), 0f);
            assertEquals((float) day.get("salesSmoke").getAsLong(), bars.getEntryForIndex(i).getY(), 0f);
        }
    }

    @Test
    public void settlementDetailOfTheChosenStores() {
        openOverview("13800000001");
        FragmentParentActivity detail = openDetail(R.id.detail);
        assertEquals(settled + "至" + settled, text(detail, R.id.toolbar_date));
        // The first request has exactly two keys and no terminalCodes, because no store has been
        // chosen yet.
        assertEquals(0, Host.server().lastBody(SETTLE + "settlementDetail").size() - 2);
        assertDetail(detail, SETTLE + "settlementDetail");

        // Tapping the store text opens the chooser. Its first checkbox selects every store, and
        // menu item 0 confirms.
        detail.findViewById(R.id.text).performClick();
        Host.waitFor(() -> detail.findViewById(R.id.checkbox) != null);
        detail.findViewById(R.id.checkbox).performClick();
        Fragment chooser = detail.getSupportFragmentManager().findFragmentByTag("depot");
        ((Toolbar) chooser.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> Host.server().lastBody(SETTLE + "settlementDetail").has("terminalCodes"));
        // The codes are sent as one comma-separated string. Sets are compared, so the order does
        // not matter.
        assertEquals(new HashSet<>(Arrays.asList("S0001", "S0002", "S0003")),
                new HashSet<>(Arrays.asList(Host.server().lastBody(SETTLE + "settlementDetail").get("terminalCodes").getAsString().split(","))));
        // The title lists the chosen store names separated by spaces.
        assertEquals(new HashSet<>(Arrays.asList("静安寺店", "徐家汇店", "陆家嘴店")), new HashSet<>(Arrays.asList(text(detail, R.id.title).split(" +"))));
        assertDetail(detail, SETTLE + "settlementDetail");
    }

    @Test
    public void deliveryDetailOfACustomRange() {
        openOverview("13800000003");
        FragmentParentActivity detail = openDetail(R.id.text_2);
        assertDetail(detail, SETTLE + "deliveryData");
        View root = calendar(detail);
        // A range from twenty days to three days before the last settled day.
        LocalDate start = settled.minusDays(20), end = settled.minusDays(3);
        Host.pickDay(root, start);
        detail.findViewById(R.id.btn_ok).performClick();
        // With only the start picked, OK is refused with a toast about an incomplete period, and
        // the range does not change.
        assertEquals("没有选择完整的时间段", ShadowToast.getTextOfLatestToast());
        Host.pickDay(root, end);
        detail.findViewById(R.id.btn_ok).performClick();
        Host.waitFor(() -> text(detail, R.id.toolbar_date).equals(start + "至" + end));
        Host.waitFor(() -> (start + "至" + end).equals(sent(SETTLE + "deliveryData")));
        assertDetail(detail, SETTLE + "deliveryData");
    }

    @Test
    public void weekMonthAndYearPresetsEndOnTheLastSettledDay() {
        openOverview("13800000003");
        FragmentParentActivity detail = openDetail(R.id.detail);
        // Tabs 0, 1 and 2 are the week, month and year presets. For example, tab 0 gives settled
        // minus 7 days up to settled.
        LocalDate[] starts = {settled.minusDays(7), settled.minusMonths(1), settled.minusYears(1)};
        for (int tab = 0; tab < 3; tab++) {
            View root = calendar(detail);
            ((TabLayout) root.findViewById(R.id.tabs)).getTabAt(tab).select();
            String range = starts[tab] + "至" + settled;
            Host.waitFor(() -> text(detail, R.id.toolbar_date).equals(range));
            Host.waitFor(() -> range.equals(sent(SETTLE + "settlementDetail")));
            // Choosing a preset applies the range and closes the calendar, so the loop reopens it
            // for each tab.
            assertFalse(detail.findViewById(R.id.calendarView).isShown());
        }
        assertDetail(detail, SETTLE + "settlementDetail");
    }
}
