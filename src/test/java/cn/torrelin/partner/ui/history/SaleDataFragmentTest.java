/*
 * Tests the sales analysis screen against the stub server, reached both from the history screen's
 * popup and by hosting it directly. assertFigures sends the server the last request body the
 * screen posted and compares the answer with the two grids on screen, so no figure is hard-coded.
 * The first test checks the default request: yesterday as the only day and no store filter. The
 * second picks stores and a 31-day range, then checks the request body and the figures again.
 */
package cn.torrelin.partner.ui.history;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.balance.SaleHistoryFragment;
import cn.torrelin.partner.ui.base.FragmentParentActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SaleDataFragmentTest {
    /**
     * This endpoint is both what the screen calls and what the tests re-ask for expected figures.
     */
    private static final String PATH = "app/salesdatahistory/analysisSales/getAnalysisSales";
    private final LocalDate yesterday = LocalDate.now().minusDays(1);

    @Before
    public void setUp() {
        Host.start();
        Host.login("13800000001");
    }

    /** The two grids show what the server computes for the body the screen sent last. */
    private static void assertFigures(FragmentParentActivity a) {
        // The server is asked with the exact body the screen sent last, so its answer is what the
        // screen should show now.
        JsonObject d = Host.ask(PATH, Host.server().lastBody(PATH).toString());
        // Counts use "%,d" grouping (12345 is shown as "12,345") and percentages are compared as
        // the server's strings; "连单率" and "提篮数" each appear twice, once as a grid title and once
        // as an item label.
        List<String> want = Arrays.asList("连单率", "连单数", String.format("%,d", d.get("evenOrderNum").getAsLong()),
                "订单数", String.format("%,d", d.get("orderNum").getAsLong()), "连单率", d.get("evenOrderPercent").getAsString(),
                "提篮数", "商品件数", String.format("%,d", d.get("goodsNum").getAsLong()),
                "客户数", String.format("%,d", d.get("customerNum").getAsLong()), "提篮数", d.get("handlePercent").getAsString());
        // The figures load asynchronously, so the comparison is retried until it matches.
        Host.waitFor(() -> {
            List<String> t = Host.texts(a.findViewById(android.R.id.content));
            // Matching runs from the first "连单率" to the end of the screen's texts, so the toolbar
            // and date before it are ignored, but any extra text after the grids fails the match.
            return t.indexOf("连单率") >= 0 && want.equals(t.subList(t.indexOf("连单率"), t.size()));
        });
    }

    @Test
    public void historyPopupOpensYesterdaysAnalysisOfAllStores() {
        Host.logIn("13800000001");
        FragmentParentActivity history = Host.host(SaleHistoryFragment.class, true);
        ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().getItem(1).getActionView().performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listview);
        // performItemClick needs a view, so one is built from the adapter for position 3, the
        // entry that opens the analysis.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        FragmentParentActivity a = (FragmentParentActivity) Host.start(Shadows.shadowOf(history).getNextStartedActivity());
        assertEquals(SaleDataFragment.class, Host.fragment(a).getClass());
        Host.waitFor(() -> Host.texts(a).contains("提篮数"));
        // The date label joins two ISO dates (LocalDate.toString) with "至"; a single day gives the
        // same date on both sides.
        assertEquals(yesterday + "至" + yesterday, ((TextView) a.findViewById(R.id.toolbar_date)).getText().toString());
        // With no store chosen, the body has no terminalCodes key at all, rather than an empty
        // value.
        assertEquals(null, Host.server().lastBody(PATH).get("terminalCodes"));
        assertEquals(yesterday.toString(), Host.server().lastBody(PATH).get("startTime").getAsString());
        assertFigures(a);
    }

    @Test
    public void chosenStoresAndRangeNarrowTheAnalysis() {
        FragmentParentActivity a = Host.host(SaleDataFragment.class, true);
        Host.waitFor(() -> Host.texts(a).contains("提篮数"));
        // Tapping the store text opens the chooser; findViewById returns the first checkbox it
        // finds, and menu item id 0 confirms the choice.
        a.findViewById(R.id.text).performClick();
        Host.waitFor(() -> a.findViewById(R.id.checkbox) != null);
        a.findViewById(R.id.checkbox).performClick();
        Fragment chooser = a.getSupportFragmentManager().findFragmentByTag("depot");
        ((Toolbar) chooser.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        // The wait ends only once a request with the store filter has been sent.
        Host.waitFor(() -> Host.server().lastBody(PATH).has("terminalCodes"));

        // start is 30 days before yesterday, so the picked range is 31 days long with both ends
        // included.
        LocalDate start = yesterday.minusDays(30);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> a.findViewById(R.id.calendarView) != null && a.findViewById(R.id.calendarView).isShown());
        Host.pickDay(a.getWindow().getDecorView(), start);
        Host.pickDay(a.getWindow().getDecorView(), yesterday);
        a.findViewById(R.id.btn_ok).performClick();
        // A startTime equal to start shows the range request, not the earlier one, was the last
        // sent.
        Host.waitFor(() -> start.toString().equals(Host.server().lastBody(PATH).get("startTime").getAsString()));
        // The codes arrive as one comma-separated string; they are compared as sets so their order
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList("S0001", "S0002", "S0003")),
                new HashSet<>(Arrays.asList(Host.server().lastBody(PATH).get("terminalCodes").getAsString().split(","))));
        assertFigures(a);
    }
}
