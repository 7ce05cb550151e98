/*
 * Opens DepotsFragment for a logged-in test user and waits for its adapter to hold 12 stores
 * before each test. The tests read the rendered texts in order and scroll so the closed store
 * comes on screen. They also pull up at the end of the list to request a next page, and open
 * DepotVerifyFragment to read the stores in its dialog.
 */
package cn.torrelin.partner.ui.user;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DepotsFragmentTest {
    /** The company user: all 12 stores, one of them (S0007) closed. */
    private FragmentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        Host.start();
        Host.logIn("13800000001");
        activity = Host.open(DepotsFragment.class);
        list = activity.findViewById(R.id.list);
        // The wait is on the adapter's data, since the first page arrives asynchronously after the
        // fragment opens.
        Host.waitFor(() -> rows() == 12);
    }

    private int rows() {
        // Counts the adapter's data items rather than the laid-out rows, so stores that are off
        // screen still count.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void listsTheStoresWithTheirStateAndPagingEnds() {
        List<String> texts = Host.texts(activity);
        // Texts come in view order, so each store's state and then its name directly follow its
        // code.
        assertEquals("运营中", texts.get(texts.indexOf("S0001") + 1));
        assertEquals("静安寺店", texts.get(texts.indexOf("S0001") + 2));
        list.scrollToPosition(6);
        Host.waitFor(() -> Host.texts(activity).contains("S0007"));
        texts = Host.texts(activity);
        assertEquals("已关闭", texts.get(texts.indexOf("S0007") + 1));

        DepotsFragment f = Host.fragment(activity);
        list.scrollToPosition(11);
        Host.waitFor(() -> !list.canScrollVertically(1));
        // Pulling up from y 300 to 50 at the end of the list asks for more. The page becomes 2
        // while the rows stay at 12, so that extra page added no stores.
        Host.drag(activity.findViewById(R.id.refreshLayout), 100, 300, 100, 50);
        Host.waitFor(() -> Host.loaded(f.mViewModel.getDepotMores()));
        assertEquals(2, f.mViewModel.getPage());
        assertEquals(12, rows());
    }

    @Test
    public void theVerifySheetListsTheStores() {
        new DepotVerifyFragment().show(activity.getSupportFragmentManager(), "depot");
        // The sheet shows each store as its code and name joined by a space.
        Host.waitFor(() -> Host.dialogTexts().contains("S0001 静安寺店"));
        assertTrue(Host.dialogTexts().contains("S0002 徐家汇店"));
    }
}
