/*
 * Exercises the current-products list hosted in FragmentParentActivity against the server stub.
 * Each test compares what the list shows with the stub's answer to the same request, built by
 * goods() as page 1 of 20 rows plus filter fields, so expected counts are min(20, records).
 * Filters go through the class and attribute panels. Paging pulls the refresh layout at the list's
 * end. Search goes through the toolbar, which starts a separate SearchProductInfoFragment screen
 * whose list is read the same way.
 */
package cn.torrelin.partner.ui.balance;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.model.GoodsDetailEntity;
import cn.torrelin.partner.dao.UserInfo;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.util.UserCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoFragmentTest {
    /**
     * Hosts ProductInfoFragment and is rebuilt before every test, after the logged-in user is
     * cached.
     */
    private FragmentParentActivity activity;

    @Before
    public void setUp() {
        Host.start();
        Host.login("13800000001");
        UserCache.Singleton.INSTANCE.getUserCache().setUserInfo(new Gson().fromJson(Host.ask("app/userservice/login/userInfo", "{}"), UserInfo.class));
        activity = Host.host(ProductInfoFragment.class, true);
    }

    @SuppressWarnings("unchecked")
    private static List<GoodsDetailEntity> rows(FragmentActivity a) {
        // Reads the adapter's backing list rather than the views, so rows that are off screen
        // still count.
        return ((BaseQuickAdapter<GoodsDetailEntity, ?>) ((RecyclerView) a.findViewById(R.id.list)).getAdapter()).getData();
    }

    private static JsonObject goods(String extra) {
        // extra is spliced in before the closing brace, so it must start with a comma, e.g.
        // ",\"commodityAttrCode\":\"A03\"".
        return Host.ask("app/salesdataother/tbcommodity/getNowCommodity", "{\"page\":1,\"rows\":20" + extra + "}");
    }

    private void filter(int layoutId, String entry) {
        // Clicking the tab opens the panel in R.id.content_frame; the entry is then tapped and the
        // confirm button applies it.
        activity.findViewById(layoutId).performClick();
        View panel = activity.findViewById(R.id.content_frame);
        Host.click(panel, entry);
        Host.find(panel, "确定").performClick();
    }

    /** The toolbar's search, a key typed and Enter: the search screen it opens. */
    private FragmentActivity search(String key) {
        // Triggers the toolbar's menu item with id 0; its search input is added later, hence the
        // wait.
        activity.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> activity.findViewById(R.id.edit_search) != null);
        EditText edit = activity.findViewById(R.id.edit_search);
        edit.setText(key);
        // Enter is sent as a full press, down then up.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent intent = Host.next(activity);
        assertEquals(SearchProductInfoFragment.class, intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        return Host.start(intent);
    }

    @Test
    public void rowsShowTodaysSalesStockAndPricesOnExpanding() {
        JsonObject first = goods("").getAsJsonArray("rows").get(0).getAsJsonObject();
        Host.waitFor(() -> rows(activity).size() == 20);
        View row = ((RecyclerView) activity.findViewById(R.id.list)).getLayoutManager().findViewByPosition(0);
        List<String> texts = Host.texts(row);
        for (String k : new String[]{"name", "terminalName", "commoditySales", "commodityStockYesterday", "commodityStockNow"})
            assertTrue(k, texts.contains(first.get(k).getAsString()));
        // layout1 holds the row's details and stays hidden until the row is tapped.
        assertEquals(View.GONE, row.findViewById(R.id.layout1).getVisibility());
        row.performClick();
        assertTrue(Host.texts(row).contains("商品属性：" + first.get("commodityAttrName").getAsString()));
        assertTrue(Host.texts(row).contains("昨日库存：" + first.get("commodityStockYesterday").getAsString()));
        assertTrue(Host.texts(row).stream().anyMatch(t -> t.startsWith("零售价：￥")));
    }

    @Test
    public void pagingLoadsEveryProductAndThenStops() {
        long all = goods("").get("records").getAsLong();
        RecyclerView list = activity.findViewById(R.id.list);
        Host.waitFor(() -> rows(activity).size() == 20);
        // Each pass scrolls to the last row, waits until the list cannot scroll further down, then
        // drags the refresh layout up from y 300 to 50 to load more. If each page brings 20, 45
        // records give 20, 40, then 45 rows.
        while (rows(activity).size() < all) {
            int n = rows(activity).size();
            list.scrollToPosition(n - 1);
            Host.waitFor(() -> !list.canScrollVertically(1));
            Host.drag(activity.findViewById(R.id.refreshLayout), 100, 300, 100, 50);
            Host.waitFor(() -> rows(activity).size() > n);
        }
        assertEquals(all, rows(activity).size());
        // A filter restarts from the first page, so the list drops back to at most 20 rows.
        filter(R.id.layout_type, "白酒");
        Host.waitFor(() -> rows(activity).size() == Math.min(20, goods(",\"commodityClassCode\":\"C01\"").get("records").getAsLong()));
    }

    @Test
    public void classAndAttributeFiltersNarrowTheList() {
        Host.waitFor(() -> rows(activity).size() == 20);
        filter(R.id.layout_type, "白酒");
        long liquor = goods(",\"commodityClassCode\":\"C01\"").get("records").getAsLong();
        // The first row's name is checked too, because the row count alone could match before the
        // filtered page arrives.
        Host.waitFor(() -> rows(activity).size() == Math.min(20, liquor) && rows(activity).get(0).getName().contains("五粮液"));
        filter(R.id.layout_attr, "促销");
        long promo = goods(",\"commodityClassCode\":\"C01\",\"commodityAttrCode\":\"A03\"").get("records").getAsLong();
        Host.waitFor(() -> rows(activity).size() == Math.min(20, promo));
        for (GoodsDetailEntity g : rows(activity)) assertEquals("促销", g.getCommodityAttrName());
        // Resetting the class keeps the attribute filter, so the expected count uses only the
        // attribute code, and the class tab shows its default title again.
        filter(R.id.layout_type, "重置");
        long allPromo = goods(",\"commodityAttrCode\":\"A03\"").get("records").getAsLong();
        Host.waitFor(() -> rows(activity).size() == Math.min(20, allPromo) && Host.texts(activity).contains("商品品类"));
    }

    @Test
    public void searchByNameOrCodeListsMatchesAndKeepsTheKey() {
        FragmentActivity found = search("五粮液");
        long n = goods(",\"commodityCodeOrName\":\"五粮液\"").get("records").getAsLong();
        // n > 0 keeps the wait from passing when the stub has no match, so the per-row check below
        // never runs on an empty list.
        Host.waitFor(() -> rows(found).size() == Math.min(20, n) && n > 0);
        for (GoodsDetailEntity g : rows(found)) assertTrue(g.getName().contains("五粮液"));
        Host.waitFor(() -> Host.texts(activity).containsAll(java.util.Arrays.asList("历史记录", "五粮液")));

        // Cleared so the code search does not append to the previous key.
        activity.<EditText>findViewById(R.id.edit_search).setText("");
        FragmentActivity byCode = search("6901001");
        Host.waitFor(() -> rows(byCode).size() > 0);
        for (GoodsDetailEntity g : rows(byCode)) assertEquals("五粮液 52度 500ml", g.getName());
    }

    @Test
    public void aSearchWithoutMatchListsNothing() {
        SearchProductInfoFragment f = Host.fragment(search("没有这种酒"));
        // Waiting for the view model's data keeps an empty list from being read before the request
        // has finished.
        Host.waitFor(() -> Host.loaded(f.mViewModel.getData()));
        assertEquals(0, rows(f.getBaseActivity()).size());
    }
}
