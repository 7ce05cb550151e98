/*
 * Tests of the year-on-year and month-on-month analysis screens. They check the periods each
 * screen sends to its history endpoint, the five comparison rows and bar chart derived from the
 * server's answer, and how the calendar keeps the prior period as long as the current one. open()
 * hosts a screen and waits for its rows, calendar() and pick() drive the period dialog, and
 * assertRows() rebuilds the expected row texts from the same request body the screen last sent.
 */
package cn.torrelin.partner.ui.depot;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.biz.util.PriceUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PeriodComparisonTest {
    /**
     * This is the path prefix shared by both comparison endpoints; the screen's kind is appended
     * to it.
     */
    private static final String HIST = "app/salesdatahistory/tbnowstatusinfohistory/";
    /**
     * Each entry names the current, prior and percent keys of one row. A fourth token marks a
     * money row, whose change is formatted as RMB.
     */
    private static final String[] ROWS = {"salesTotalSum priorSalesTotalSum salesPercent ￥", "orderNumSum priorOrderNumSum orderPercent",
            "customerNumSum priorCustomerNumSum customerPercent", "memberNumSum priorMemberNumSum memberPercent",
            "customerUnit priorCustomerUnit customerUnitPercent ￥"};
    /**
     * The date is fixed when the test is created, so all expected periods are counted back from
     * it.
     */
    private final LocalDate today = LocalDate.now();
    private FragmentParentActivity activity;

    @Before
    public void setUp() {
        Host.start();
        Host.login("13800000003");
    }

    private void open(Class<? extends AnalysisFragment> screen) {
        activity = Host.host(screen, true);
        // The screen is ready once all five comparison rows exist.
        Host.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.layout1)).getChildCount() == 5);
    }

    /** Opens the calendar and picks the current period. */
    private View calendar(LocalDate start, LocalDate end) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> activity.findViewById(R.id.calendarView) != null);
        View root = activity.getWindow().getDecorView();
        Host.pickDay(root, start);
        Host.pickDay(root, end);
        return root;
    }

    /** Picks the current period and the prior period's start in the calendar; the prior end follows. */
    private void pick(LocalDate start, LocalDate end, LocalDate priorStart) {
        // Only the prior start is picked; the prior end is set from the current period's length.
        Host.pickDay(calendar(start, end), priorStart);
        activity.findViewById(R.id.btn_ok).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row shows its figure's change and the change in percent as the server computed them for the body sent. */
    private JsonObject assertRows(String path, String kind) {
        // The server is asked again with the exact body the screen sent, so the expected figures
        // match what the screen was given.
        JsonObject d = Host.ask(path, Host.server().lastBody(path).toString());
        ViewGroup rows = activity.findViewById(R.id.layout1);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String[] k = ROWS[i].split(" ");
            // Worked example: a current value of 1200 and a prior value of 1000 give a diff of 200
            // and "增长 200". A current value of 950 gives "下降 50", with money rows formatted by
            // formatRMB.
            long diff = d.get(k[0]).getAsLong() - d.get(k[1]).getAsLong();
            String way = diff >= 0 ? "增长 " : "下降 ";
            expected.add(way + (k.length > 3 ? PriceUtil.formatRMB(Math.abs(diff)) : Math.abs(diff)));
            JsonElement p = d.get(k[2]);
            // A null percent shows only the kind and "*". Otherwise it shows the kind, the
            // direction and the absolute percentage.
            expected.add(p.isJsonNull() ? kind + " *" : kind + way + PriceUtil.getPercent(Math.abs(p.getAsFloat())));
        }
        List<String> shown = new ArrayList<>();
        Host.waitFor(() -> {
            // The list is rebuilt from scratch on every check, so earlier checks leave no entries
            // behind.
            shown.clear();
            // Each row contributes its count text and then its percentage text, in the same order
            // as the expected list.
            for (int i = 0; i < 5; i++) shown.addAll(Arrays.asList(text(rows.getChildAt(i), R.id.tv_count), text(rows.getChildAt(i), R.id.tv_profit)));
            return expected.equals(shown);
        });
        return d;
    }

    @Test
    public void yearOnYearComparesThisMonthWithTheSameDaysLastYear() {
        open(YearOnYearFragment.class);
        // The default period runs from the 1st of yesterday's month to yesterday. The prior period
        // covers the same days a year earlier: if yesterday is the 9th, it runs from the 1st to
        // the 9th. If today is the 1st, the whole previous month is used.
        LocalDate end = today.minusDays(1), start = end.withDayOfMonth(1);
        JsonObject body = Host.server().lastBody(HIST + "yearOnYear");
        assertEquals(start + " " + end + " " + start.minusYears(1) + " " + start.minusYears(1).plusDays(end.getDayOfMonth() - 1),
                body.get("currentPeriodStart").getAsString() + " " + body.get("currentPeriodEnd").getAsString() + " "
                        + body.get("priorPeriodStart").getAsString() + " " + body.get("priorPeriodEnd").getAsString());
        JsonObject d = assertRows(HIST + "yearOnYear", "同比");
        BarDataSet bars = (BarDataSet) ((BarChart) activity.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        // Entry 0 is the prior bar and entry 1 the current bar, and both must match exactly.
        assertEquals((float) d.get("priorSalesTotalSum").getAsLong(), bars.getEntryForIndex(0).getY(), 0f);
        assertEquals((float) d.get("salesTotalSum").getAsLong(), bars.getEntryForIndex(1).getY(), 0f);
        // The legend: 上期 in the prior bar's colour, 本期 in the current one's.
        assertEquals("上期 本期", text(activity.findViewById(android.R.id.content), R.id.text_y) + " " + text(activity.findViewById(android.R.id.content), R.id.text_o));
        // Each legend text takes the colour of the bar it names.
        assertEquals(bars.getColor(0), ((TextView) activity.findViewById(R.id.text_y)).getCurrentTextColor());
        assertEquals(bars.getColor(1), ((TextView) activity.findViewById(R.id.text_o)).getCurrentTextColor());
    }

    @Test
    public void monthOnMonthSendsThePickedPeriodsToItsOwnEndpoint() {
        open(MonthOnMonthFragment.class);
        // The current period covers 10 days, from 20 to 11 days ago, so the prior period starting
        // 40 days ago ends 9 days later.
        LocalDate start = today.minusDays(20), end = today.minusDays(11), prior = today.minusDays(40);
        pick(start, end, prior);
        // Opening the screen already sent a request, so the test waits for the one that carries
        // the picked start.
        Host.waitFor(() -> start.toString().equals(Host.server().lastBody(HIST + "monthOnMonth").get("currentPeriodStart").getAsString()));
        JsonObject body = Host.server().lastBody(HIST + "monthOnMonth");
        assertEquals(end + " " + prior + " " + prior.plusDays(9), body.get("currentPeriodEnd").getAsString() + " "
                + body.get("priorPeriodStart").getAsString() + " " + body.get("priorPeriodEnd").getAsString());
        assertRows(HIST + "monthOnMonth", "环比");
        // The label shows the prior start with a zero-padded month and day. Only the part before 至
        // is compared.
        assertEquals("上期：" + prior.getYear() + "年" + String.format("%02d月%02d日", prior.getMonthValue(), prior.getDayOfMonth()),
                text(activity.findViewById(android.R.id.content), R.id.tv_last).split("至")[0]);
    }

    @Test
    public void aRefusedEndLeavesThePriorPeriodTheAcceptedLength() {
        open(MonthOnMonthFragment.class);
        LocalDate start = today.minusDays(20), end = today.minusDays(11), prior = today.minusDays(40);
        View root = calendar(start, end);
        // After a valid period is set, picking an end before the start is refused and the accepted
        // 10-day period stays.
        root.findViewById(R.id.edit_end).performClick();
        Host.pickDay(root, start.minusDays(1));
        root.findViewById(R.id.edit_start_2).performClick();
        Host.pickDay(root, prior);
        // The prior end still follows the 10-day length, not the refused end.
        assertEquals(prior.plusDays(9).toString(), text(root, R.id.edit_end_2));
    }

    @Test
    public void priorPeriodWithoutSalesShowsNoPercentage() {
        open(YearOnYearFragment.class);
        LocalDate start = today.minusDays(400);
        // The period is a 5-day window about 400 days back, compared with one 470 days back.
        pick(start, start.plusDays(4), today.minusDays(470));
        Host.waitFor(() -> start.toString().equals(Host.server().lastBody(HIST + "yearOnYear").get("currentPeriodStart").getAsString()));
        // The first tv_profit under layout1 is the sales row, shown as "同比 *" when its percent is
        // null.
        Host.waitFor(() -> text(activity.findViewById(R.id.layout1), R.id.tv_profit).equals("同比 *"));
        assertRows(HIST + "yearOnYear", "同比");
        // A missing percentage is shown in grey.
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.tv_profit)).getCurrentTextColor());
    }
}
