package cn.torrelin.partner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.torrelin.partner.util.ACache;
import cn.torrelin.partner.util.UserCache;
import stub.server.Server;

/**
 * What the tests share: one server stand-in for the whole run (the app builds its Retrofit clients
 * once), the host setting pointing at it, and waiting for background work to reach the screen.
 */
public final class Host {
    private static Server server;

    public static synchronized Server server() {
        try {
            if (server == null) server = new Server(0).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Points the app at the server and forgets any login of an earlier test. */
    public static Server start() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Config_file", Context.MODE_PRIVATE).edit()
                .putString("HOST", server().baseUrl()).putBoolean("first1", false).commit();
        UserCache.Singleton.INSTANCE.getUserCache().setAuthToken("");
        ACache.get(app).remove("token");
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after a few seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 8000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The texts of the dialog shown last, or none. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Logs a seeded user in, as the launcher's auto login would find it: the token the app sends. */
    public static void login(String phone) {
        ACache.get(RuntimeEnvironment.getApplication()).put("token", server().issueToken(phone));
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** Clicks the visible text view under root that shows this text. */
    public static void click(View root, String text) {
        for (TextView v : views(root, TextView.class)) {
            if (v.isShown() && text.equals(v.getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }
}
