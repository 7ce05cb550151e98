/*
 * Tests of the feedback task detail screen. They cover a done task's order, resources, schedule
 * and reviews with a photo preview, and a pending task's exception report and relief. They also
 * check that closing the screen early raises no Rx error, and that the photo samples and tip pages
 * open the right example pages. start() opens the screen with the extras the task lists use and
 * waits until the task is loaded, so every test reads a filled screen. host() puts a single
 * fragment into FragmentParentActivity when a test needs it outside the detail screen.
 */
package cn.torrelin.partner.ui.feedback;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import stub.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailActivityTest {
    private Server server;

    @Before
    public void setUp() {
        server = Host.start();
        // The task state is reset before login, so the count of exception uploads in
        // reportAnExceptionFromTheServersTreeThenRelieveIt starts from it.
        server.resetTasks();
        Host.login("13800000003");
    }

    /** As the task lists open it: the task id and the stores' names. */
    static ActivityController<FeedbackDetailActivity> start(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class)
                .putExtra("KEY_ID", id).putExtra("KEY_DATA", "静安一店");
        ActivityController<FeedbackDetailActivity> screen = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup();
        // getItem() stays null until the task arrives, and callers read the screen only after
        // that.
        Host.waitFor(() -> screen.get().getItem() != null);
        return screen;
    }

    static FeedbackDetailActivity open(String id) {
        return start(id).get();
    }

    @Test
    public void detailShowsTheOrderResourcesScheduleAndReviewsAndPreviewsAPhoto() {
        FeedbackDetailActivity activity = open("FB0003");
        RecyclerView audits = activity.findViewById(R.id.recyclerView);
        Host.waitFor(() -> audits.findViewHolderForAdapterPosition(0) != null);
        List<String> texts = Host.texts(activity);
        for (String t : new String[]{"PO202400003", "酒柜二层", "关联商品", "张裕 解百纳 干红 750ml", "通过", "陈列合格"})
            assertTrue(t + " in " + texts, texts.contains(t));
        // One text must be a date range written as yyyy.MM.dd-yyyy.MM.dd.
        assertTrue(String.join("|", texts), texts.stream().anyMatch(t -> t.matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d")));
        // The done task FB0003 shows no bottom bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());

        audits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreviewFragment);
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The preview receives the photo's file path with a query string after it.
        assertTrue(preview.requireArguments().getString("KEY_KEY1").contains("/partner-files/feedback/FB0003/1.jpg?"));
    }

    @Test
    public void reportAnExceptionFromTheServersTreeThenRelieveIt() {
        ActivityController<FeedbackDetailActivity> screen = start("FB0001");
        FeedbackDetailActivity activity = screen.get();
        activity.findViewById(R.id.btnExUpload).performClick();
        Host.waitFor(() -> Host.dialogTexts().contains("确定"));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's two wheels hold the exception types and the details of the selected type,
        // in the order the server's tree gives them.
        List<NumberPicker> wheels = Host.views(picker, NumberPicker.class);
        assertEquals(Arrays.asList("陈列异常", "商品异常", "门店异常"), Arrays.asList(wheels.get(0).getDisplayedValues()));
        assertEquals(Arrays.asList("位置被占用", "物料缺失"), Arrays.asList(wheels.get(1).getDisplayedValues()));
        // Value 1 on the detail wheel selects 物料缺失, which the upload reports as DISPLAY_MATERIAL
        // under DISPLAY.
        wheels.get(1).setValue(1);
        Host.click(picker, "确定");
        Host.waitFor(() -> server.exceptionUploads().size() == 1);
        JsonObject report = server.exceptionUploads().get(0);
        assertEquals("FEEDBACK_EXCEPTION|FB0001|DISPLAY|DISPLAY_MATERIAL", report.get("operatorType").getAsString() + "|"
                + report.get("feedbackId").getAsString() + "|" + report.get("exceptionCode").getAsString() + "|" + report.get("exceptionDetailCode").getAsString());

        // The reloaded task carries the exception: the dialog to relieve it comes up. Back in it goes back once.
        Host.waitFor(() -> Host.dialogTexts().contains("陈列异常 - 物料缺失"));
        // A one-element array lets the anonymous callback increase a count the test can read
        // afterwards.
        int[] backs = {0};
        activity.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backs[0]++;
            }
        });
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Sending a full down and up press must reach the activity's back handling exactly once,
        // not once per event.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs[0]);

        // Rotated, the dialog the screen had still names the exception and relieves this task.
        screen.recreate();
        DialogFragment restored = (DialogFragment) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeedbackRelieveExceptionDialogFragment).findFirst().get();
        assertTrue(Host.texts(restored.requireDialog().getWindow().getDecorView()).contains("陈列异常 - 物料缺失"));
        Host.click(restored.requireDialog().getWindow().getDecorView(), "解除异常");
        Host.waitFor(() -> server.exceptionUploads().size() == 2);
        JsonObject relieve = server.exceptionUploads().get(1);
        // feedbackId is read as a JSON element, so its string form keeps the quotes.
        assertEquals("REMOVE_EXCEPTION|\"FB0001\"", relieve.get("operatorType").getAsString() + "|" + relieve.get("feedbackId"));
        // After the relief is sent, the dialog fragment is removed.
        Host.waitFor(() -> !restored.isAdded());
    }

    @Test
    public void leavingBeforeThePicturesShowRaisesNoError() {
        List<Throwable> errors = new ArrayList<>();
        TestScheduler main = new TestScheduler();
        // Rx errors that reach the global handler are collected instead of thrown, so the test can
        // assert that none occurred.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Network work runs at once on the calling thread, so every response is ready before the
        // screens close.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Main-thread work is queued on a TestScheduler and runs only at triggerActions(), after
        // both screens are destroyed.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> main);
        try {
            // A pending task's samples, a done task's picture and reviews: the screens close before any shows.
            ActivityController<FeedbackDetailActivity> pending = start("FB0001"), done = start("FB0003");
            RecyclerView audits = done.get().findViewById(R.id.recyclerView);
            Host.waitFor(() -> pending.get().getSupportFragmentManager().findFragmentByTag("FeedbackSampleFragment") != null);
            FeedbackSampleFragment sample = (FeedbackSampleFragment) pending.get().getSupportFragmentManager().findFragmentByTag("FeedbackSampleFragment");
            RecyclerView samples = sample.requireDialog().findViewById(R.id.recyclerView);
            // Both the reviews list and the samples dialog must have bound a row before the
            // screens close.
            Host.waitFor(() -> audits.findViewHolderForAdapterPosition(0) != null && samples.findViewHolderForAdapterPosition(0) != null);
            pending.pause().stop().destroy();
            done.pause().stop().destroy();
            // The held main-thread work now runs against destroyed screens; any error it causes
            // lands in the errors list.
            main.triggerActions();
        } finally {
            // The Rx hooks are reset in finally so that a failure here does not leave them set for
            // other tests.
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void pendingTaskShowsItsPhotoSamplesAndTheTipsOpenTheExamplePages() {
        FeedbackDetailActivity activity = open("FB0001");
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FeedbackSampleFragment") != null);
        FeedbackSampleFragment sample = (FeedbackSampleFragment) activity.getSupportFragmentManager().findFragmentByTag("FeedbackSampleFragment");
        // The pending task FB0001 has a single sample image.
        assertEquals(Collections.singletonList("examples/endcap.jpg"), sample.adapter.getList());

        // TipsFragment is hosted on its own with a null task id.
        FragmentParentActivity tips = host(TipsFragment.class, null);
        RecyclerView rows = tips.findViewById(R.id.list);
        Host.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        // The second tip row opens its example page with the tip's title as EXTRA_TITLE.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = Shadows.shadowOf(tips).getNextStartedActivity();
        assertEquals(server.baseUrl() + "businessExample/example_b.html", page.getDataString());
        assertEquals("收银双屏拍照示例", page.getStringExtra(Intent.EXTRA_TITLE));

        FragmentParentActivity detail = host(FeedbackDetailFragment.class, "FB0001");
        detail.findViewById(R.id.tips).performClick();
        // The tips button on the detail fragment opens the examples index page.
        assertEquals(server.baseUrl() + "businessExample/index.html", Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
    }

    private static FragmentParentActivity host(Class<?> fragment, String id) {
        // The fragment class and the task id travel as extras, as the app passes them to
        // FragmentParentActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, fragment).putExtra("KEY_ID", id);
        return Robolectric.buildActivity(FragmentParentActivity.class, intent).setup().get();
    }
}
