package cn.torrelin.partner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import cn.i9i9.model.LiveEventBus;
import cn.torrelin.partner.app.PartnerApp;
import cn.torrelin.partner.http.LiveDataBus;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.launch.LaunchActivity;
import cn.torrelin.partner.util.ACache;
import cn.torrelin.partner.util.UserCache;
import cn.torrelin.partner.vo.Resource;
import cn.torrelin.partner.vo.Status;
import stub.rn.ShadowReactContext;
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

    /** Points the app at the server and forgets any login and bus message of an earlier test. */
    public static Server start() {
        Context app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.<Map<?, ?>>getField(LiveEventBus.get(), "bus").clear();
        ReflectionHelpers.<Map<?, ?>>getField(LiveDataBus.get(), "bus").clear();
        app.getSharedPreferences("Config_file", Context.MODE_PRIVATE).edit()
                .putString("HOST", server().baseUrl()).putBoolean("first1", false).commit();
        UserCache.Singleton.INSTANCE.getUserCache().setAuthToken("");
        ACache.get(app).remove("token");
        return server;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, or fails after a few seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 8000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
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

    /** The JS context of the app's React Native host, once it is up. */
    public static ReactContext rn() {
        ReactInstanceManager m = PartnerApp.getApplication().getReactNativeHost().getReactInstanceManager();
        waitFor(() -> m.getCurrentReactContext() != null);
        return m.getCurrentReactContext();
    }

    /** What Java sent to JS through the context, e.g. {"barcode", map} for each event. */
    public static List<Object[]> jsCalls(ReactContext context) {
        return ((ShadowReactContext) Shadow.extract(context)).jsCalls;
    }

    /** The native module JS knows by this name. */
    public static NativeModule module(ReactContext context, String name) {
        return ((ShadowReactContext) Shadow.extract(context)).module(name);
    }

    /**
     * Calls a native module's method as JS does through the bridge: the module by its JS name, and a Promise last that
     * records how it settles, e.g. ["resolve", value] or ["reject", code, message]; empty while unsettled.
     */
    public static List<Object> js(ReactContext context, String module, String method, Object... args) {
        NativeModule m = module(context, module);
        List<Object> settled = new CopyOnWriteArrayList<>();
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class}, (p, x, a) -> {
            settled.add(x.getName());
            settled.addAll(Arrays.asList(a));
            return null;
        });
        for (Method x : m.getClass().getMethods()) {
            if (!x.getName().equals(method) || !x.isAnnotationPresent(ReactMethod.class)) continue;
            Object[] all = Arrays.copyOf(args, x.getParameterCount());
            if (all.length > 0 && x.getParameterTypes()[all.length - 1] == Promise.class) all[all.length - 1] = promise;
            try {
                x.invoke(m, all);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return settled;
    }

    /** A start of the launcher with this user's token kept from an earlier login: what it opens next. */
    public static Intent logIn(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ACache.get(app).put("token", server().issueToken(phone));
        return next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
    }

    /** The intent an activity starts next, once it does. */
    public static Intent next(Activity from) {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static FragmentActivity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (FragmentActivity) Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen hosted as FragmentParentActivity.startActivity(context, cls) hosts it. */
    public static FragmentActivity open(Class<? extends Fragment> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, cls).putExtra(FragmentParentActivity.KEY_TOOLBAR, true));
    }

    /** The fragment a FragmentParentActivity hosts. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity a) {
        Class<?> c = (Class<?>) a.getIntent().getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT);
        return (T) a.getSupportFragmentManager().findFragmentByTag(c.getName());
    }

    /** A finger put down at the first point, moved through the others in small steps, lifted at the last. */
    public static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            for (int k = 1; k <= 10; k++) {
                float x = xy[i - 2] + (xy[i] - xy[i - 2]) * k / 10, y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * k / 10;
                v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        ShadowLooper.idleMainLooper();
    }

    /** Draws cells (0..8, row by row) of a 3x3 lock pattern across the view. */
    public static void pattern(View v, int... cells) {
        float[] xy = new float[cells.length * 2];
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            xy[2 * i] = w * (cells[i] % 3 + 0.5f);
            xy[2 * i + 1] = h * (cells[i] / 3 + 0.5f);
        }
        drag(v, xy);
    }

    /** Clicks the clickable view around the shown text (a row, a button), once the text is on screen. */
    public static void click(Activity a, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
        View v = found[0];
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Whether a screen's request has come back successfully. */
    public static boolean loaded(LiveData<? extends Resource<?>> data) {
        return data.getValue() != null && data.getValue().getStatus() == Status.SUCCESS;
    }
}
