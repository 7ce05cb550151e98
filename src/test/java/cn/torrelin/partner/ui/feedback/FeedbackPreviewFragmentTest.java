/*
 * Drives the feedback capture screen end to end under Robolectric against the stub server. open()
 * goes from a pending task's detail through its feedback button into the FeedbackPreviewFragment
 * hosted by FragmentParentActivity, then waits until the fragment has an address from the shadowed
 * GPS fix. takePhoto() runs the real CameraActivity on the intent the fragment started and hands
 * its result back. This grows the adapter's items the same way the camera would. The tests then
 * submit through the toolbar and check the upload body and the stored object bytes, the nine-item
 * limit with removal, upload failure online and offline, and the video pager with its deletes.
 */
package cn.torrelin.partner.ui.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.torrelin.partner.Host;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import com.google.gson.JsonObject;
import com.torrelin.videowatermark.CameraActivity;
import stub.server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPreviewFragmentTest {
    private Server server;
    private FeedbackDetailActivity detail;
    private FragmentParentActivity activity;
    private FeedbackPreviewFragment fragment;
    /**
     * The camera request intent from the last takePhoto(). Later results are delivered against it,
     * and its "text" extra holds the watermark the fragment asked for.
     */
    private Intent camera;

    @Before
    public void setUp() {
        server = Host.start();
        // Each test starts from the same task states, because the first test moves FB0001 to done.
        server.resetTasks();
        Host.login("13800000003");
        Context app = RuntimeEnvironment.getApplication();
        // Granted up front, so the camera screen and the location lookup run without a permission
        // request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A fixed last-known GPS fix with the provider enabled. open() waits for a non-empty
        // address, and the fragment builds that address from this fix.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** As the feedback button of a pending task's detail opens the screen. */
    private void open(String task) {
        // FeedbackDetailActivityTest.open builds the task's detail screen. The next activity it
        // starts after the click is the feedback screen, which is then built from that exact
        // intent.
        detail = FeedbackDetailActivityTest.open(task);
        detail.findViewById(R.id.btnFeedback).performClick();
        activity = Robolectric.buildActivity(FragmentParentActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        fragment = (FeedbackPreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_holder);
        Host.waitFor(() -> !fragment.getAddress().isEmpty());
    }

    private RecyclerView.ViewHolder cell(int position) {
        RecyclerView grid = activity.findViewById(R.id.list);
        // The grid binds its rows lazily, so the holder for a position can still be null just
        // after a change. Waiting avoids that.
        Host.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** Taps the add cell, takes the picture in the camera screen it opens and hands its result back; the picture's path. */
    private String takePhoto() {
        // The add cell sits one past the last image. With no images it is position 0; with eight
        // it is position 8.
        cell(fragment.adapter.getAdapterItemCount()).itemView.performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // 2082 is the request code the fragment uses for a photo; the video request in the last
        // test uses 2083.
        assertEquals(2082, request.requestCode);
        this.camera = request.intent;
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        camera.findViewById(R.id.mCapture).performClick();
        // The done button only appears once the capture has been processed, so clicking it earlier
        // would return no picture.
        Host.waitFor(() -> camera.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());
        Intent result = Shadows.shadowOf(camera).getResultIntent();
        // Delivers the camera's result to the screen the way the framework would. The fragment
        // reads the file path from the "data" extra, and the method returns that same path.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return result.getStringExtra("data");
    }

    /**
     * Menu item 1 on the screen's toolbar is the submit action.
     */
    private void submit() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
    }

    @Test
    public void watermarkedPhotoIsUploadedAndTheTaskMovesToDone() throws Exception {
        open("FB0001");
        String path = takePhoto();
        // The watermark text has the store line, then the shooting-location line with the resolved
        // address, then three newlines. It only matches because open() waited for the address.
        assertEquals("所属门店:静安一店\n拍摄位置:" + fragment.getAddress() + "\n\n\n", camera.getStringExtra("text"));
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The text band at the bottom left is not the camera's plain frame.
        assertNotEquals(picture.getPixel(2, 2), picture.getPixel(2, picture.getHeight() - 3));
        assertEquals(1, fragment.adapter.getImages().size());

        submit();
        // The screen finishes only after a successful upload, so waiting on isFinishing also waits
        // for the upload.
        Host.waitFor(activity::isFinishing);
        JsonObject upload = server.feedbackUploads().get(0);
        assertEquals("FB0001", upload.get("id").getAsString());
        // The first content entry's path is the object key. It equals the local file name, and the
        // stored bytes must equal the file's bytes, so nothing re-encodes the picture after
        // capture.
        String key = upload.getAsJsonArray("content").get(0).getAsJsonObject().get("path").getAsString();
        assertEquals(new File(path).getName(), key);
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), server.ossObject(key));
        // The detail screen below reloads: the task is done and lists the photo for review.
        Host.waitFor(() -> "UPLOADED".equals(detail.getItem().getUploadState()));
        Host.waitFor(() -> Host.texts(detail).contains("审核中"));
    }

    @Test
    public void atMostNineItemsAndEachCanBeRemoved() throws Exception {
        open("FB0001");
        String first = takePhoto();
        // Adds eight copies named _1 to _8 next to the first photo, making nine items. Each copy
        // is delivered against the saved camera request instead of running the camera again.
        for (int i = 1; i < 9; i++) {
            File copy = new File(first.replace(".jpg", "_" + i + ".jpg"));
            Files.copy(new File(first).toPath(), copy.toPath());
            Shadows.shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", copy.getPath()));
        }
        // Nine items: the add cell is gone.
        assertEquals(9, fragment.adapter.getItemCount());
        // Position 8 holds the ninth photo, not view type 3 (the add cell type), so the add cell
        // is hidden at the limit.
        assertNotEquals(3, fragment.adapter.getItemViewType(8));
        // Removes position 8, the _8 copy. The count drops to eight, the add cell comes back at
        // position 8, and the copy is deleted from disk.
        cell(8).itemView.findViewById(R.id.remove).performClick();
        assertEquals(8, fragment.adapter.getAdapterItemCount());
        assertEquals(3, fragment.adapter.getItemViewType(8));
        assertFalse(new File(first.replace(".jpg", "_8.jpg")).exists());
    }

    @Test
    public void failedUploadShowsAnErrorAndTheTaskStaysPending() {
        open("FB0001");
        takePhoto();
        // The stub fails requests while failNext is set. It is cleared to 0 as soon as the error
        // shows, so later server calls in the test succeed.
        server.failNext(100);
        submit();
        Host.waitFor(() -> Host.dialogTexts().contains("上传失败"));
        server.failNext(0);
        assertTrue(server.feedbackUploads().isEmpty());
        assertFalse(activity.isFinishing());
        // The photo stays in the list after the failure, ready for another try.
        assertEquals(1, fragment.adapter.getImages().size());

        // Offline, the failed photo is not retried and not dropped: the same error shows.
        ShadowDialog.getLatestDialog().dismiss();
        // A null active network makes the device look offline for the second submit.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.failNext(100);
        submit();
        // Waits for any dialog, then checks that it carries the same upload-failure text and that
        // still nothing reached the server.
        Host.waitFor(() -> Host.dialogTexts().size() > 0);
        server.failNext(0);
        assertTrue(Host.dialogTexts().contains("上传失败"));
        assertTrue(server.feedbackUploads().isEmpty());
    }

    @Test
    public void recordedVideoPlaysInThePagerWhichDeletesIt() throws Exception {
        // FB0002 has no items yet, so cell 0 is the add cell. Tapping it shows a chooser dialog
        // instead of starting the camera directly.
        open("FB0002");
        cell(0).itemView.performClick();
        Host.waitFor(() -> Host.dialogTexts().contains("视频"));
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视频");
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2083, request.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        // Robolectric's MediaPlayer shadow needs media info for a data source before it can
        // prepare it. An empty MediaInfo for every source lets the recorded file play in the
        // camera preview.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        camera.findViewById(R.id.mCapture).performClick();
        // The first capture tap starts recording and the second, six idle seconds later, stops it.
        // Two more idle seconds let the preview's videoView appear.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        camera.findViewById(R.id.mCapture).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.videoView).getVisibility());
        camera.findViewById(R.id.done).performClick();
        String video = Shadows.shadowOf(camera).getResultIntent().getStringExtra("data");
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());
        // Video cells show a play icon over the thumbnail.
        assertEquals(View.VISIBLE, cell(0).itemView.findViewById(R.id.play).getVisibility());
        // A copy of the recording is delivered as a second video, so the pager has two pages.
        File second = new File(video.replace(".mp4", "_2.mp4"));
        Files.copy(new File(video).toPath(), second.toPath());
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", second.getPath()));

        cell(0).itemView.performClick();
        // Tapping an item opens the pager activity. Its title reads position over count, so "1/2"
        // is the first of two.
        FeedbackPreviewPagerActivity pager = Robolectric.buildActivity(FeedbackPreviewPagerActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        Toolbar bar = pager.findViewById(R.id.toolbar);
        assertEquals("1/2", bar.getTitle().toString());
        // The first fragment of the pager is page 0, the video that is played below.
        FeedbackPreviewPagerChildFragment page = (FeedbackPreviewPagerChildFragment) pager.getSupportFragmentManager().getFragments().get(0);
        // Played, then swiped away from: the video pauses.
        page.requireView().findViewById(R.id.exo_play).performClick();
        assertTrue(page.getVideoTextureView().getPlayer().getPlayWhenReady());
        ((ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // Moving the pager to page 1 must set page 0's player to not play when ready.
        assertFalse(page.getVideoTextureView().getPlayer().getPlayWhenReady());
        // Menu item 0 deletes the current page. Each delete is reflected in the fragment's
        // adapter: two items become one and the title becomes "1/1", then none. Both files are
        // gone from disk.
        bar.getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> fragment.adapter.getAdapterItemCount() == 1);
        assertEquals("1/1", bar.getTitle().toString());
        bar.getMenu().performIdentifierAction(0, 0);
        Host.waitFor(() -> fragment.adapter.getAdapterItemCount() == 0);
        assertFalse(new File(video).exists() || second.exists());
    }
}
