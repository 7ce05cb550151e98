/*
 * Opens the date pickers that IBaseDateDelegate's registerMenu attaches to a toolbar and checks
 * what each one posts. The day calendar fills CalenderViewModel with a start and end date. The
 * month picker fills MonthViewModel and the screen title with a year and month. Each picker opens
 * on its own FragmentParentActivity hosting an empty Fragment, through the toolbar's menu item 0.
 */
package cn.torrelin.partner.ui.calender;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.biz.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.model.FilterData;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.base.IBaseActivity;
import cn.torrelin.partner.ui.base.IBaseDateDelegate;
import cn.torrelin.partner.ui.base.IBaseFragment;

import static org.junit.Assert.assertEquals;

/** The calendar and month pickers of another version, opened where IBaseDateDelegate.registerMenu places them. */
@RunWith(RobolectricTestRunner.class)
public class DatePickersTest {
    /**
     * A minimal delegate: setTime does nothing, and both registerMenu overloads forward to
     * DefaultImpls so the shared menu wiring runs.
     */
    private final IBaseDateDelegate delegate = new IBaseDateDelegate() {
        public void setTime(String startTime, String endTime) {
        }

        public void registerMenu(Toolbar toolbar, IBaseActivity<?> activity, IBaseFragment<?> fragment) {
            DefaultImpls.registerMenu(this, toolbar, activity, fragment);
        }

        public void registerMenu(Toolbar toolbar, BaseActivity activity, boolean isMonth) {
            DefaultImpls.registerMenu(this, toolbar, activity, isMonth);
        }
    };

    private FragmentParentActivity open(boolean isMonth) {
        // An empty Fragment is enough because only the host activity's toolbar is used.
        FragmentParentActivity activity = Host.host(Fragment.class, true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // isMonth picks the day calendar when false and the month picker when true.
        delegate.registerMenu(toolbar, activity, isMonth);
        toolbar.getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> activity.findViewById(R.id.btn_ok) != null);
        return activity;
    }

    @Test
    public void calendarPostsThePickedRangeAndMonthPickerThePickedMonth() {
        Host.start();
        FragmentParentActivity activity = open(false);
        // The 8th and 9th of last month exist in every month and always lie before today.
        LocalDate start = LocalDate.now().minusMonths(1).withDayOfMonth(8), end = start.plusDays(1);
        Host.pickDay(activity.getWindow().getDecorView(), start);
        Host.pickDay(activity.getWindow().getDecorView(), end);
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        // The view model is registered on the activity, so this reads the value the picker left
        // there.
        FilterData range = activity.registerViewModel(CalenderViewModel.class, false).getDate().getValue();
        assertEquals(start + " " + end, range.getStartTime() + " " + range.getEndTime());

        FragmentParentActivity months = open(true);
        RecyclerView years = months.findViewById(R.id.list);
        years.scrollToPosition(9);
        ShadowLooper.idleMainLooper();
        ArrayList<View> cells = new ArrayList<>();
        years.findViewsWithText(cells, "3", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings, so "13" or "30" would be found too; only cells
        // reading exactly "3" are kept.
        cells.removeIf(v -> !"3".contentEquals(((TextView) v).getText()));
        ((View) cells.get(0).getParent().getParent()).performClick();
        // The tap above went to the text view's grandparent, which the test treats as the month
        // cell, and btn_ok confirms it.
        months.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        // With current year Y, the picked month is stored as "(Y-1)-3" and shown in the title with
        // the same year and month.
        assertEquals((LocalDate.now().getYear() - 1) + "-3", months.registerViewModel(MonthViewModel.class, false).getTime().getValue());
        assertEquals((LocalDate.now().getYear() - 1) + "年3月", ((TextView) months.findViewById(R.id.title_)).getText().toString());
    }
}
