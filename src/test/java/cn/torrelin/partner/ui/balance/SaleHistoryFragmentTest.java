/*
 * Checks the sales history screen. A date range picked in the toolbar's calendar, plus an optional
 * channel, drives two requests under HIST: one for the summary figures and one for the per-channel
 * chart. Tests compare the toolbar's date text and the start and end sent in each request's last
 * body. They also compare the shown figures with the stub's answers. The range rules are checked
 * through the calendar itself: at most 62 days, nothing after yesterday, and an end picked before
 * the start.
 */
package cn.torrelin.partner.ui.balance;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.biz.util.PriceUtil;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.widget.chart.PointLineChart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaleHistoryFragmentTest {
    private static final String HIST = "app/salesdatahistory/tbnowstatusinfohistory/";
    /**
     * The screen's default range is yesterday to yesterday, and every test date is an offset from
     * it.
     */
    private final LocalDate yesterday = LocalDate.now().minusDays(1);
    private FragmentParentActivity activity;
    private PointLineChart chart;

    @Before
    public void setUp() {
        Host.start();
        Host.login("13800000001");
        activity = Host.host(SaleHistoryFragment.class, true);
        chart = activity.findViewById(R.id.chart);
        Host.waitFor(() -> chart.getData() != null && !"-".equals(figure("订单总量")));
    }

    private String figure(String title) {
        return Host.after(activity.findViewById(R.id.list), title);
    }

    private long chartSum() {
        long sum = 0;
        for (Entry e : ((LineDataSet) chart.getLineData().getDataSetByIndex(0)).getValues()) sum += (long) e.getY();
        return sum;
    }

    private String date() {
        return ((TextView) activity.findViewById(R.id.toolbar_date)).getText().toString();
    }

    private static String sent(String path) {
        JsonObject b = Host.server().lastBody(HIST + path);
        // Rebuilds the range in the toolbar's format so it can be compared directly with date().
        return b.get("startTime").getAsString() + "至" + b.get("endTime").getAsString();
    }

    /** Opens the calendar from the toolbar. */
    private View calendar() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> activity.findViewById(R.id.calendarView) != null && activity.findViewById(R.id.calendarView).isShown());
        // pickDay searches from the window's decor view, which holds the calendar.
        return activity.getWindow().getDecorView();
    }

    /** Opens the calendar, taps the days and confirms. */
    private void pick(LocalDate... days) {
        View root = calendar();
        for (LocalDate d : days) Host.pickDay(root, d);
        activity.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void aPickedRangeShowsTheServersFiguresAndChart() {
        assertEquals(yesterday + "至" + yesterday, date());
        // start is 10 days and end 3 days before today, an 8-day range.
        LocalDate start = yesterday.minusDays(9), end = yesterday.minusDays(2);
        String range = start + "至" + end;
        pick(start, end);
        // The toolbar and both requests must carry the range before the figures are compared.
        Host.waitFor(() -> range.equals(date()) && range.equals(sent("getHistoryOrderData")) && range.equals(sent("getHistoryChannel")));
        // The stub is asked again with the screen's own last body, so the expected numbers come
        // from the exact request the screen made.
        JsonObject d = Host.ask(HIST + "getHistoryOrderData", Host.server().lastBody(HIST + "getHistoryOrderData").toString());
        // The total is shown with thousands separators, e.g. 12345 becomes "12,345".
        String orders = String.format("%,d", d.get("orderNumSumHistory").getAsLong());
        Host.waitFor(() -> orders.equals(figure("订单总量")) && chartSum() == d.get("orderNumSumHistory").getAsLong());
        assertEquals(PriceUtil.formatRMB(d.get("customerUnitHistory").getAsLong()), figure("客单价"));
        assertEquals(PriceUtil.formatRMB(d.get("salesTotalSumHistory").getAsLong()),
                ((TextView) activity.findViewById(R.id.list).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void rangesOverSixtyTwoDaysOrAfterYesterdayAreRefused() {
        // yesterday minus 62 days through yesterday covers 63 days, one over the limit, so the
        // span toast appears and confirming raises a second toast instead of applying the range.
        pick(yesterday.minusDays(62), yesterday);
        assertTrue(ShadowToast.showedToast("时间跨度不能大于62天"));
        assertEquals("没有选择完整的时间段", ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        root.findViewById(R.id.edit_start).performClick();
        // A day after yesterday is ignored, so the start field keeps its earlier value.
        Host.pickDay(root, yesterday.plusDays(1));
        assertEquals(yesterday.minusDays(62).toString(), ((TextView) root.findViewById(R.id.edit_start)).getText().toString());
        // yesterday minus 61 days through yesterday is exactly 62 days, which is accepted and
        // sent.
        Host.pickDay(root, yesterday.minusDays(61));
        Host.pickDay(root, yesterday);
        root.findViewById(R.id.btn_ok).performClick();
        String range = yesterday.minusDays(61) + "至" + yesterday;
        Host.waitFor(() -> range.equals(sent("getHistoryOrderData")));
    }

    @Test
    public void anEndPickedBeforeTheStartIsKept() {
        View root = calendar();
        // Picking the end first must not raise the span toast, and a start picked afterwards still
        // completes the range.
        root.findViewById(R.id.edit_end).performClick();
        Host.pickDay(root, yesterday);
        assertFalse(ShadowToast.showedToast("时间跨度不能大于62天"));
        root.findViewById(R.id.edit_start).performClick();
        Host.pickDay(root, yesterday.minusDays(3));
        root.findViewById(R.id.btn_ok).performClick();
        String range = yesterday.minusDays(3) + "至" + yesterday;
        Host.waitFor(() -> range.equals(sent("getHistoryOrderData")));
    }

    @Test
    public void aChannelNarrowsTheFiguresAndIsSentWithTheChart() {
        activity.findViewById(R.id.layout_channel).performClick();
        View panel = activity.findViewById(R.id.content_frame);
        Host.click(panel, "外卖配送");
        Host.find(panel, "确定").performClick();
        // channelCode appears in the chart request only once a channel is chosen, and a single
        // entry shows the chart was narrowed.
        Host.waitFor(() -> Host.server().lastBody(HIST + "getHistoryChannel").has("channelCode")
                && ((LineDataSet) chart.getLineData().getDataSetByIndex(0)).getEntryCount() == 1);
        assertEquals("外卖配送", chart.getXAxis().getValueFormatter().getFormattedValue(0));
        // With one channel left, the total equals that channel's chart value.
        Host.waitFor(() -> String.format("%,d", chartSum()).equals(figure("订单总量")));
    }

    @Test
    public void aRangeWithoutOrdersShowsZerosAndNoChart() {
        // The test expects no orders two years back, so the figures fall to zero and the chart is
        // cleared.
        LocalDate day = yesterday.minusYears(2);
        pick(day, day.plusDays(3));
        Host.waitFor(() -> chart.getData() == null && "0".equals(figure("订单总量")));
        assertEquals(View.GONE, activity.findViewById(R.id.cardview).getVisibility());
    }
}
