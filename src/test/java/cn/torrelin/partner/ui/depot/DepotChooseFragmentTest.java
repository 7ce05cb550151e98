/*
 * Tests of the depot chooser opened over the sales figures: ticking a province lists its depots as
 * chips, the confirm action narrows the order total and the title to those depots, removing a chip
 * unticks the province, a tap on a sticky header opens that province, and a depot picked in search
 * closes the chooser. Each test starts from setUp's logged-in sales screen with a loaded order
 * total, and the chooser is found by its "depot" tag.
 */
package cn.torrelin.partner.ui.depot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.http.LiveDataBus;
import cn.torrelin.partner.model.DepotEntity;
import cn.torrelin.partner.ui.balance.SaleFragment;
import cn.torrelin.partner.ui.base.FragmentParentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DepotChooseFragmentTest {
    private FragmentParentActivity activity;

    @Before
    public void setUp() {
        Host.start();
        // The search result travels on the "searchDepots" key. Clearing it first means the wait in
        // aDepotFoundBySearchClosesTheChooser can only see a value set during that test.
        LiveDataBus.get().removeKey("searchDepots");
        Host.login("13800000001");
        activity = Host.host(SaleFragment.class, true);
        // The order total starts as "-", so the tests wait for a loaded figure to compare against
        // later.
        Host.waitFor(() -> !"-".equals(orders()));
    }

    private String orders() {
        return Host.after(activity.findViewById(R.id.list), "订单总量");
    }

    private Fragment chooser() {
        return activity.getSupportFragmentManager().findFragmentByTag("depot");
    }

    /** Opens the chooser from the depot row and waits for the province tree. */
    private View open() {
        Host.click(activity.findViewById(R.id.frame_holder), "选择");
        // The chooser is ready only when the fragment exists, has a view and shows the 上海 province
        // row.
        Host.waitFor(() -> chooser() != null && chooser().getView() != null && Host.find(chooser().getView(), "上海") != null);
        return chooser().getView();
    }

    private static void check(View chooser, String province) {
        ((View) Host.find(chooser, province).getParent()).findViewById(R.id.checkbox).performClick();
    }

    @Test
    public void aProvinceChosenNarrowsTheFiguresToItsDepots() {
        String all = orders();
        View chooser = open();
        assertTrue(Host.texts(chooser).containsAll(Arrays.asList("上海", "江苏", "北京")));
        check(chooser, "上海");
        Host.waitFor(() -> Host.texts(chooser).containsAll(Arrays.asList("S0001-静安寺店", "S0002-徐家汇店", "S0003-陆家嘴店")));
        ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);

        // Confirming hides the chooser rather than removing it, and the total reloads for the
        // chosen depots.
        Host.waitFor(() -> !all.equals(orders()) && chooser().isHidden());
        String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        assertTrue(title.contains("静安寺店") && title.contains("徐家汇店") && title.contains("陆家嘴店"));
        // The figures carry thousands separators, which are removed before comparing. The narrowed
        // total must be strictly smaller.
        assertTrue(Long.parseLong(orders().replace(",", "")) < Long.parseLong(all.replace(",", "")));
    }

    @Test
    public void removingAChipUnchecksItsProvince() {
        View chooser = open();
        check(chooser, "上海");
        // Tapping a chip removes only that depot. The province's other depots stay, but its box is
        // no longer ticked.
        Host.click(chooser, "S0001-静安寺店");
        Host.waitFor(() -> Host.find(chooser, "S0001-静安寺店") == null);
        assertTrue(Host.texts(chooser).contains("S0002-徐家汇店"));
        assertFalse(((CheckBox) ((View) Host.find(chooser, "上海").getParent()).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void aTapOnAProvincesStickyHeaderOpensIt() {
        View chooser = open();
        RecyclerView list = chooser.findViewById(R.id.list);
        // The first row starts below the list's top padding, leaving a gap where the header is
        // drawn. The tap point is 10px in from the left padding and halfway down that gap.
        int top = list.getChildAt(0).getTop(), x = list.getPaddingLeft() + 10, y = (list.getPaddingTop() + top) / 2;
        // The gap must exist, or the tap would land on a row instead of the header.
        assertTrue(top > list.getPaddingTop());
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // A drag that starts and ends at the same point acts as a tap.
        Host.drag(list, x, y, x, y);
        // 上海市 appears only once the province has opened.
        Host.waitFor(() -> Host.find(chooser, "上海市") != null);
    }

    @Test
    public void aDepotFoundBySearchClosesTheChooser() {
        // The chooser is opened through its companion method, not from the depot row.
        DepotChooseFragment.Companion.startFragment(activity, true);
        Host.waitFor(() -> chooser() != null && chooser().getView() != null && Host.find(chooser().getView(), "上海") != null);
        chooser().getView().findViewById(R.id.searchbar).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DepotSearchActivity.class.getName(), intent.getComponent().getClassName());

        DepotSearchActivity search = Robolectric.buildActivity(DepotSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edit)).setText("s0006");
        Host.click(search.findViewById(R.id.recyclerView), "观前街店");
        // Picking a result finishes the search screen, and the depot reaches the chooser through
        // the LiveDataBus key.
        assertTrue(search.isFinishing());
        Host.waitFor(() -> LiveDataBus.get().with("searchDepots").getValue() != null);
        assertEquals("S0006", ((DepotEntity) LiveDataBus.get().with("searchDepots").getValue()).getCode());
        // Unlike a confirmed province, a searched depot removes the chooser altogether.
        Host.waitFor(() -> chooser() == null);
        assertNull(chooser());
    }
}
