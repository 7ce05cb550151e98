/*
 * Tests the notice list and its search against the stub server. They cover opening the list from
 * the user centre, pinned notices first, paging that stops at the end, and a notice marked read
 * when opened. They also cover retry after a failed load and how search keys are kept as history.
 * Each test starts the server and logs in one seeded phone. search() opens the toolbar's search
 * field if it is absent, types a key and sends Enter down and up. The tests then read the started
 * SearchNoteFragment screen through Host.next.
 */
package cn.torrelin.partner.ui.user;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.balance.ProductInfoFragment;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {
    /**
     * Counts the items in the list adapter's data rather than the views on screen, so rows that
     * were never drawn still count.
     */
    private static int rows(FragmentActivity a) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.list)).getAdapter()).getData().size();
    }

    private static FragmentActivity notices(String phone) {
        Host.logIn(phone);
        return Host.open(NoticeFragment.class);
    }

    /** The toolbar's search entry, a key typed, then the keyboard's search (Enter) key. */
    private static void search(FragmentActivity a, String key) {
        // The menu action with id 0 runs only when the search field is absent, so a second search
        // on the same screen reuses the open field.
        if (a.findViewById(R.id.edit_search) == null) a.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> a.findViewById(R.id.edit_search) != null);
        EditText edit = a.findViewById(R.id.edit_search);
        edit.setText(key);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void listFromTheUserCentrePinnedFirstAndPagingEnds() {
        Host.start();
        Host.logIn("13800000001");
        FragmentActivity center = Host.open(UserCenterFragment.class);
        Host.click(center, "公告信息");
        FragmentActivity a = Host.start(Host.next(center));
        Host.waitFor(() -> rows(a) == 5);
        List<String> texts = Host.texts(a);
        // Both pinned notices come before the unpinned one in the screen's texts, with 订单反馈拍照规范
        // ahead of the delivery notice.
        assertTrue(texts.indexOf("置顶 订单反馈拍照规范") < texts.indexOf("置顶 关于春节期间配送安排的通知"));
        assertTrue(texts.indexOf("置顶 关于春节期间配送安排的通知") < texts.indexOf("结算系统升级公告"));

        NoticeFragment f = Host.fragment(a);
        RecyclerView list = a.findViewById(R.id.list);
        // The list is scrolled to the last of its five rows. The refresh layout is then dragged
        // upward from 300 to 50 to ask for the next page; the count staying at 5 shows nothing
        // more came.
        list.scrollToPosition(4);
        Host.waitFor(() -> !list.canScrollVertically(1));
        Host.drag(a.findViewById(R.id.refreshLayout), 100, 300, 100, 50);
        Host.waitFor(() -> Host.loaded(f.mViewModel.getNoticeMores()));
        assertEquals(5, rows(a));
        Host.drag(a.findViewById(R.id.refreshLayout), 100, 300, 100, 50);
        // A second drag at the end leaves the view model reporting page 2.
        assertEquals(2, f.mViewModel.getPage());
    }

    @Test
    public void openingANoticeShowsItAndMarksItReadOnTheServer() {
        Server server = Host.start();
        FragmentActivity a = notices("13800000002");
        // The unread count is read before the click, so the detail check can expect exactly one
        // fewer.
        int unread = server.unreadNotices("13800000002");
        Host.click(a, "结算系统升级公告");
        Intent detail = Host.next(a);
        assertEquals(NoticeDetailFragment.class, detail.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        List<String> texts = Host.texts(a);
        // The text three places after the title is the row's read state. It already reads 已读
        // before the detail screen is started, while the server count drops only once that screen
        // runs.
        assertEquals("已读", texts.get(texts.indexOf("结算系统升级公告") + 3));

        FragmentActivity shown = Host.start(detail);
        Host.waitFor(() -> server.unreadNotices("13800000002") == unread - 1);
        assertTrue(Host.texts(shown).contains("结算系统将于本周日00:00-04:00升级，期间结算数据暂停更新。"));
    }

    @Test
    public void failedLoadOffersRetryAndPullToRefreshLoadsAgain() {
        Server server = Host.start();
        Host.logIn("13800000004");
        // The first load fails and shows the retry text; dragging the refresh layout downward from
        // 100 to 500 loads again and brings all five rows.
        server.failNext(1);
        FragmentActivity a = Host.open(NoticeFragment.class);
        Host.waitFor(() -> Host.texts(a).contains("加载失败，点击重试"));
        Host.drag(a.findViewById(R.id.refreshLayout), 100, 100, 100, 500);
        Host.waitFor(() -> rows(a) == 5);
    }

    @Test
    public void searchListsMatchingNoticesAndKeepsTheKey() {
        Host.start();
        FragmentActivity a = notices("13800000001");
        search(a, "公告");
        Intent result = Host.next(a);
        assertEquals(SearchNoteFragment.class, result.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        FragmentActivity found = Host.start(result);
        Host.waitFor(() -> rows(found) == 1);
        assertTrue(Host.texts(found).contains("结算系统升级公告"));

        // Back on the list screen the key now appears under 历史记录. With the field cleared, tapping
        // that history entry starts a search whose KEY_KEY extra is the stored key.
        Host.waitFor(() -> Host.texts(a).contains("历史记录"));
        a.<EditText>findViewById(R.id.edit_search).setText("");
        Host.click(a, "公告");
        assertEquals("公告", Host.next(a).getStringExtra("KEY_KEY"));
    }

    @Test
    public void aNoticeKeySearchedAgainForProductsIsKeptUnderProducts() {
        Host.start();
        FragmentActivity a = notices("13800000001");
        // Both keys go into the notice history. The products screen, after its own search for 公告,
        // shows a history without 结算, so the two screens keep separate histories.
        search(a, "结算");
        search(a, "公告");
        Host.waitFor(() -> Host.texts(a).containsAll(List.of("历史记录", "结算")));
        FragmentActivity products = Host.open(ProductInfoFragment.class);
        search(products, "公告");
        Host.waitFor(() -> Host.texts(products).contains("历史记录"));
        assertFalse(Host.texts(products).contains("结算"));
    }

    @Test
    public void emptySearchIsNotSavedAndAKeyThatMatchesNothingListsNothing() {
        Host.start();
        FragmentActivity a = notices("13800000002");
        search(a, "");
        // After a second of main-looper time an empty key has started no screen and saved no
        // history.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(a).peekNextStartedActivity());
        assertFalse(Host.texts(a).contains("历史记录"));

        // A key that matches nothing still opens the results screen, whose list has zero rows once
        // loading ends.
        search(a, "没有这条");
        SearchNoteFragment f = Host.fragment(Host.start(Host.next(a)));
        Host.waitFor(() -> Host.loaded(f.mViewModel.getNotices()));
        assertEquals(0, rows(f.getBaseActivity()));
    }
}
