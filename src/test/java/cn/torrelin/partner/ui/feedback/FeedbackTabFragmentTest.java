/*
 * Exercises the feedback tab screen, which lists pending and done tasks for the depots chosen in
 * the toolbar chooser. Setup clears the cached depot, so each test starts with nothing chosen and
 * the list shows its prompt. choose() drives the chooser fragment tagged "depot". list() and ids()
 * read the adapters of the two FeedbackFragment pages, with index 0 as pending and 1 as done. The
 * tests cover filtering and counts, opening a row's detail, a page whose view is rebuilt, the end
 * of paging, and a search limited to the chosen store.
 */
package cn.torrelin.partner.ui.feedback;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.model.OrderFeedbackEntity;
import cn.torrelin.partner.util.UserCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTabFragmentTest {
    private FragmentActivity tabs;

    @Before
    public void setUp() {
        Host.start().resetTasks();
        // With no depot cached, the pending list shows its "choose a store first" prompt instead
        // of loading.
        UserCache.Singleton.INSTANCE.getUserCache().setDepot(null);
        Host.login("13800000001");
        tabs = Host.open(FeedbackTabFragment.class);
    }

    private void menu(int id) {
        ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** The depot chooser from the toolbar: the Shanghai stores checked, then the chips of the others removed. */
    private void choose(String... others) {
        // Menu item 1 opens the depot chooser, which is added as a fragment tagged "depot".
        menu(1);
        Host.waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("depot") != null);
        Fragment chooser = tabs.getSupportFragmentManager().findFragmentByTag("depot");
        Host.waitFor(() -> chooser.getView() != null && Host.find(chooser.getView(), "上海") != null);
        ((View) Host.find(chooser.requireView(), "上海").getParent()).findViewById(R.id.checkbox).performClick();
        for (String chip : others) Host.click(chooser.requireView(), chip);
        ((Toolbar) chooser.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
    }

    /** The list of a tab (0 pending, 1 done). */
    private RecyclerView list(int tab) {
        List<Fragment> pages = new ArrayList<>(Host.<FeedbackTabFragment>fragment(tabs).getChildFragmentManager().getFragments());
        // Only FeedbackFragment pages are kept, in manager order, so the tab index picks the right
        // page.
        pages.removeIf(f -> !(f instanceof FeedbackFragment));
        return pages.get(tab).requireView().findViewById(R.id.list);
    }

    private static List<String> ids(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The adapter's data holds OrderFeedbackEntity rows, read here as their ids in display
        // order.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(((OrderFeedbackEntity) o).getId());
        return out;
    }

    @Test
    public void tabsListTheChosenStoresPendingAndDoneTasksAndARowOpensItsDetail() {
        assertTrue(Host.texts(list(0)).contains("暂无数据，请先选择门店"));
        // Removing two of the three stores leaves one chosen, which has FB0001 and FB0002 pending
        // and nothing done.
        choose("S0002-徐家汇店", "S0003-陆家嘴店");
        Host.waitFor(() -> Host.texts(tabs).contains("待反馈订单 (2)") && Host.texts(tabs).contains("已反馈订单 (0)"));
        assertEquals(Arrays.asList("FB0001", "FB0002"), ids(list(0)));

        // Now only the other store is left. It has a single done task, FB0003, and nothing
        // pending.
        choose("S0001-静安寺店", "S0003-陆家嘴店");
        Host.waitFor(() -> Host.texts(tabs).contains("已反馈订单 (1)"));
        assertEquals(Arrays.asList("FB0003"), ids(list(1)));
        assertTrue(ids(list(0)).isEmpty());
        Host.click(list(1), "葡萄酒货架陈列");
        Intent detail = Host.next(tabs);
        assertEquals(FeedbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the task id under KEY_ID and the store name under KEY_DATA.
        assertEquals("FB0003|徐家汇店", detail.getStringExtra("KEY_ID") + "|" + detail.getStringExtra("KEY_DATA"));
    }

    @Test
    public void aRebuiltPageUpdatesItsNewListOnly() {
        choose("S0002-徐家汇店", "S0003-陆家嘴店");
        RecyclerView old = list(0);
        Host.waitFor(() -> ids(old).size() == 2);
        // As a pager does with a page past its limit: the page's view goes and comes back, the page stays.
        FeedbackFragment pending = FragmentManager.findFragment(old);
        // Detaching and attaching destroys and recreates the page's view while keeping the
        // fragment. The new RecyclerView loads again on its own.
        pending.getParentFragmentManager().beginTransaction().detach(pending).commitNow();
        pending.getParentFragmentManager().beginTransaction().attach(pending).commitNow();
        Host.waitFor(() -> ids(pending.requireView().findViewById(R.id.list)).size() == 2);
        choose("S0001-静安寺店", "S0003-陆家嘴店");
        Host.waitFor(() -> ids(pending.requireView().findViewById(R.id.list)).isEmpty());
        // After the next choice only the recreated list empties. The old view keeps its last data,
        // so updates do not go to a view that has been replaced.
        assertEquals(Arrays.asList("FB0001", "FB0002"), ids(old));
    }

    @Test
    public void pagingEndsAfterTheLastTask() {
        choose("S0002-徐家汇店", "S0003-陆家嘴店");
        RecyclerView list = list(0);
        Host.waitFor(() -> ids(list).size() == 2);
        FeedbackFragment pending = FragmentManager.findFragment(list);
        // A drag up from y 300 to y 50 on the list's container asks for the next page. The test
        // waits until that load has finished.
        Host.drag((View) list.getParent(), 100, 300, 100, 50);
        Host.waitFor(() -> Host.loaded(pending.mViewModel.getDataMore()));
        Host.drag((View) list.getParent(), 100, 300, 100, 50);
        // The second drag sends no new request: the last body still asks for page 2, so paging
        // stopped once a page came back with no more tasks.
        assertEquals(2, Host.server().lastBody("store/feedback/queryOrderList").get("page").getAsInt());
        assertEquals(Arrays.asList("FB0001", "FB0002"), ids(list));
    }

    @Test
    public void searchCoversTheChosenStoreOnly() {
        // Menu item 2 opens search. With no store chosen it only shows the toast asking for one
        // store.
        menu(2);
        assertEquals("请选择一个门店", ShadowToast.getTextOfLatestToast());
        choose("S0002-徐家汇店", "S0003-陆家嘴店");
        Host.waitFor(() -> ids(list(0)).size() == 2);
        menu(2);
        FragmentActivity search = Host.start(Host.next(tabs));
        search(search, "陈列");
        RecyclerView found = search.findViewById(R.id.list);
        Host.waitFor(() -> ids(found).size() == 1);
        assertEquals("FB0001", ids(found).get(0));
        search(search, "价签");
        Host.waitFor(() -> Host.texts(found).contains("暂无数据"));
        assertTrue(ids(found).isEmpty());
    }

    private static void search(FragmentActivity a, String key) {
        EditText edit = a.findViewById(R.id.edit_search);
        edit.setText(key);
        // Only the key-up of Enter is dispatched, and that alone runs the search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
