/*
 * Checks today's sales screen hosted in FragmentParentActivity: the summary figures in R.id.list
 * and a line chart with one point per channel, both from the server stub. setUp waits until the
 * chart has data and the order total has replaced its "-" placeholder, so every test starts from
 * loaded figures. The helpers read a figure by its title, the chart's first data set and its
 * x-axis labels. They apply a filter by opening a panel, tapping one entry and confirming.
 */
package cn.torrelin.partner.ui.balance;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.widget.chart.PointLineChart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaleFragmentTest {
    private FragmentParentActivity activity;
    private PointLineChart chart;

    @Before
    public void setUp() {
        Host.start();
        Host.login("13800000001");
        activity = Host.host(SaleFragment.class, true);
        chart = activity.findViewById(R.id.chart);
        Host.waitFor(() -> chart.getData() != null && !"-".equals(figure("订单总量")));
    }

    private String figure(String title) {
        return Host.after(activity.findViewById(R.id.list), title);
    }

    private long orders() {
        // The figure is shown with thousands separators, e.g. "1,234" parses as 1234.
        return Long.parseLong(figure("订单总量").replace(",", ""));
    }

    private List<Entry> points() {
        return ((LineDataSet) chart.getLineData().getDataSetByIndex(0)).getValues();
    }

    private String label(int i) {
        return chart.getXAxis().getValueFormatter().getFormattedValue(i);
    }

    private static long sum(List<Entry> points) {
        long sum = 0;
        // Each Y is truncated to long before adding, so the sum matches the total only while the
        // points hold whole order counts.
        for (Entry e : points) sum += (long) e.getY();
        return sum;
    }

    /** Picks one entry in a filter panel (the tab at layoutId opens it) and confirms. */
    private void filter(int layoutId, String entry) {
        activity.findViewById(layoutId).performClick();
        View panel = activity.findViewById(R.id.content_frame);
        Host.click(panel, entry);
        Host.find(panel, "确定").performClick();
    }

    @Test
    public void todayFiguresAndTheChannelChartAreTheServersOrders() {
        assertTrue(Host.texts(activity).contains("今日实时数据"));
        assertTrue(orders() > 0);
        assertEquals(orders(), sum(points()));
        // Each point carries a text in its data field that the screen also shows, starting with
        // that point's x label.
        assertTrue(Host.texts(activity).contains(points().get(0).getData().toString()));
        assertTrue(points().get(0).getData().toString().startsWith(label(0) + " 订单数 "));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 switches the chart's metric, so the text's prefix changes while the label stays.
        assertTrue(points().get(0).getData().toString().startsWith(label(0) + " 客单价 ￥"));
    }

    @Test
    public void aChannelNarrowsTheFiguresAndTheChart() {
        long delivery = 0;
        // The delivery channel's count is read before filtering, to compare with the narrowed
        // total afterwards.
        for (int i = 0; i < points().size(); i++) if ("外卖配送".equals(label(i))) delivery = (long) points().get(i).getY();
        long all = orders();
        filter(R.id.layout_channel, "外卖配送");
        // A changed total together with a single point shows that both the figures and the chart
        // have reloaded.
        Host.waitFor(() -> orders() != all && points().size() == 1);
        assertEquals(delivery, orders());
        assertEquals("外卖配送", label(0));
        assertTrue(Host.texts(activity).contains("外卖配送"));
    }

    @Test
    public void aRecreatedViewsChannelTabOpensItsPanel() {
        Fragment screen = Host.fragment(activity);
        // Detach and attach with commitNow rebuild the fragment's view at once, so the click below
        // reaches the new view's listener.
        activity.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        activity.findViewById(R.id.layout_channel).performClick();
        assertTrue(activity.findViewById(R.id.tv_channel).isSelected());
    }

    @Test
    public void aTypeAndAttributeWithoutOrdersEmptyTheFiguresAndTheChart() {
        filter(R.id.layout_type, "卷烟");
        filter(R.id.layout_attr, "促销");
        // The figures and the chart come from two requests, so wait for both.
        Host.waitFor(() -> chart.getData() == null && "0".equals(figure("订单总量")));
        assertEquals(View.GONE, activity.findViewById(R.id.cardview).getVisibility());
    }
}
