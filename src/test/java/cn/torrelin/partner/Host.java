package cn.torrelin.partner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
        waitFor(8000, condition);
    }

    public static void waitFor(long ms, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + ms;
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

    /** A promise as JS holds it: what it was resolved with, or the message it was rejected with. */
    public static final class Result implements Promise {
        public Object value;
        public String error;

        public void resolve(Object v) { value = v; }
        public void reject(String code, String message) { error = message; }
        public void reject(String code, Throwable t) { error = t.getMessage(); }
        public void reject(String code, String message, Throwable t) { error = message; }
        public void reject(Throwable t) { error = t.getMessage(); }
        public void reject(Throwable t, WritableMap user) { error = t.getMessage(); }
        public void reject(String code, WritableMap user) { error = code; }
        public void reject(String code, Throwable t, WritableMap user) { error = t.getMessage(); }
        public void reject(String code, String message, WritableMap user) { error = message; }
        public void reject(String code, String message, Throwable t, WritableMap user) { error = message; }
        public void reject(String message) { error = message; }
    }

    /** RN's native maps need the JS bridge's library: maps made for JS are plain Java ones here. */
    @Implements(Arguments.class)
    public static class JavaArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }
}
