/*
 * Starts LaunchActivity in a native-graphics Robolectric run against the API host named by the
 * host system property, and lets background work reach the screen. It then renders the launcher
 * into a 480x800 bitmap and lays the latest showing dialog over a dim layer. It prints the visible
 * texts of both and saves the image as target/start.png, asserting nothing.
 */
package cn.torrelin.partner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import cn.torrelin.partner.ui.launch.LaunchActivity;

/**
 * The host's part of the app's start (build/start.sh): with the API host setting pointing at the
 * server stand-in (-Dhost=...), starts the launcher as the system would, lets it run, prints the
 * texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // commit writes at once, so the setting is there before the launcher reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config_file", Context.MODE_PRIVATE).edit()
                .putString("HOST", System.getProperty("host", "http://127.0.0.1:8080/")).commit();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Fifty rounds of idling plus 20 ms sleeps give background replies about a second to
        // arrive.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, 480, 800);
        System.out.println("Screen: " + Host.texts(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Black at alpha 0x99, about 60%, dims the screen under the dialog.
            canvas.drawColor(0x99000000);
            View view = dialog.getWindow().getDecorView();
            view.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            // The dialog is 440 wide with 20 px on each side and centred vertically, so a 300-high
            // dialog starts at (800-300)/2 = 250.
            canvas.translate(20, (800 - view.getMeasuredHeight()) / 2f);
            draw(view, canvas, 440, view.getMeasuredHeight());
            System.out.println("Dialog: " + Host.texts(view));
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Measures to exactly this size and draws at the canvas's current translation.
     */
    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(canvas);
    }
}
