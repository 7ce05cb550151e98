/*
 * Checks the today's-orders screen, a TabFragment whose child fragments each hold one order list:
 * sales on tab 0 and deliveries on tab 1. Each list is compared with the stub's answer to
 * getNowOrder for that tab's type, 1 or 2, and an optional list of depot codes. The second test
 * picks a province in the chooser fragment tagged "depot". It then checks that both tabs reload
 * with only that province's depots.
 */
package cn.torrelin.partner.ui.balance;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.model.OrderEntity;
import cn.torrelin.partner.ui.base.FragmentParentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {
    private FragmentParentActivity activity;

    @Before
    public void setUp() {
        Host.start();
        Host.login("13800000001");
        activity = Host.host(TabFragment.class, true);
    }

    private View page(int i) {
        // Tab pages are read from the child fragment manager by index, with index 0 being the sale
        // tab.
        return Host.<TabFragment>fragment(activity).getChildFragmentManager().getFragments().get(i).getView();
    }

    @SuppressWarnings("unchecked")
    private List<OrderEntity> rows(int i) {
        return ((BaseQuickAdapter<OrderEntity, ?>) ((RecyclerView) page(i).findViewById(R.id.list)).getAdapter()).getData();
    }

    private static JsonObject orders(String type, String depots) {
        // type is spliced in unquoted as a number; depots is a comma-separated code list, and an
        // empty string means no depot filter.
        return Host.ask("app/salesdataother/tborder/getNowOrder", "{\"page\":1,\"rows\":20,\"type\":" + type + ",\"terminalCodes\":\"" + depots + "\"}");
    }

    @Test
    public void saleAndDeliveryOrdersOfTodayExpandToTheirGoods() {
        JsonArray sale = orders("1", "").getAsJsonArray("rows");
        Host.waitFor(() -> rows(0).size() == sale.size());
        JsonObject first = sale.get(0).getAsJsonObject();
        assertEquals(first.get("orderNo").getAsString(), rows(0).get(0).getOrderNo());
        View row = ((RecyclerView) page(0).findViewById(R.id.list)).getLayoutManager().findViewByPosition(0);
        // The goods block stays hidden until the row is tapped, and its goods may arrive later,
        // hence the wait below.
        assertEquals(View.GONE, row.findViewById(R.id.child).getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.child).getVisibility());
        String goods = first.getAsJsonArray("goodsList").get(0).getAsJsonObject().get("goodsName").getAsString();
        Host.waitFor(() -> Host.texts(row).contains(goods));
        assertTrue(Host.texts(row).contains("订单号：" + first.get("orderNo").getAsString()));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        JsonArray delivery = orders("2", "").getAsJsonArray("rows");
        Host.waitFor(() -> rows(1).size() == delivery.size());
        for (OrderEntity o : rows(1)) assertEquals(2, (int) o.getOrderType());
        assertTrue(Host.texts(page(1)).contains("配送费"));
    }

    @Test
    public void aProvinceChosenNarrowsBothTabsToItsDepots() {
        // The list must first hold orders outside the province, otherwise narrowing would prove
        // nothing.
        Host.waitFor(() -> rows(0).size() > 0 && !rows(0).stream().allMatch(o -> o.getTerminalName().endsWith("街口店")));
        Host.click(activity.findViewById(R.id.frame_holder), "选择");
        // A one-slot array lets the lambda store the fragment it finds, since lambdas capture only
        // effectively final locals.
        Fragment[] f = new Fragment[1];
        Host.waitFor(() -> (f[0] = activity.getSupportFragmentManager().findFragmentByTag("depot")) != null
                && f[0].getView() != null && Host.find(f[0].getView(), "江苏") != null);
        // Next, the checkbox in the province row's parent view is ticked.
        Fragment chooser = f[0];
        ((View) Host.find(chooser.getView(), "江苏").getParent()).findViewById(R.id.checkbox).performClick();
        // Once one of the province's depots is listed, menu item 0 of the chooser's toolbar
        // confirms the choice.
        Host.waitFor(() -> Host.find(chooser.getView(), "S0006-观前街店") != null);
        ((Toolbar) chooser.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);

        List<String> jiangsu = Arrays.asList("新街口店", "河西店", "观前街店", "园区店");
        for (int i = 0; i < 2; i++) {
            // tab and n are per-pass copies for the lambda; the test expects these four codes to
            // be the depots named above.
            int tab = i, n = orders("" + (i + 1), "S0004,S0005,S0006,S0007").getAsJsonArray("rows").size();
            Host.waitFor(() -> rows(tab).size() == n && rows(tab).stream().allMatch(o -> jiangsu.contains(o.getTerminalName())));
        }
    }
}
