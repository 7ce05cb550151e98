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
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.launch.LaunchActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.i9i9.model.LiveEventBus;
import cn.torrelin.partner.app.PartnerApp;
import cn.torrelin.partner.http.LiveDataBus;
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
        // AndroidX's ViewModel factory and the analytics service keep the first Application; each test has a new one.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(cn.i9i9.man.ManService.class, "instance", null);
        return server;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, or fails after a few seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(8000, condition);
    }

    public static void waitFor(long ms, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + ms;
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

    private static String token;

    /** Logs this seeded user in as the app keeps a login: the session token in ACache "token". */
    public static void login(String phone) {
        token = server().issueToken(phone);
        ACache.get(RuntimeEnvironment.getApplication()).put("token", token);
    }

    /** What the server answers the logged-in user on this API path for this JSON body: the reply's data. */
    public static JsonObject ask(String path, String json) {
        Request r = new Request.Builder().url(server().baseUrl() + path).header(Server.TOKEN_HEADER, token)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (okhttp3.Response res = new OkHttpClient().newCall(r).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject().getAsJsonObject("data");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen hosted as FragmentParentActivity.startActivity(context, cls) hosts it. */
    public static FragmentActivity open(Class<? extends Fragment> cls) {
        return host(cls, true);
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
        click(a.getWindow().getDecorView(), text);
        ShadowLooper.idleMainLooper();
    }

    /** The host opening a screen as FragmentParentActivity.startActivity(context, screen, toolbar) does. */
    public static FragmentParentActivity host(Class<? extends Fragment> screen, boolean toolbar) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentParentActivity.class)
                .putExtra(FragmentParentActivity.KEY_FRAGMENT, screen).putExtra(FragmentParentActivity.KEY_TOOLBAR, toolbar);
        return Robolectric.buildActivity(FragmentParentActivity.class, intent).setup().get();
    }

    /** Taps a day of the calendar under root; a day of another month is reached through the year layout. */
    public static void pickDay(View root, java.time.LocalDate day) {
        String month = day.getYear() + "年" + day.getMonthValue() + "月";
        if (exact(root, day.toString()).isEmpty()) {
            root.findViewById(R.id.tv_month_day).performClick();
            for (int i = 0; i < 5 && exact(root, month).isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                ViewPager years = (ViewPager) exact(root, "1月").get(0).getParent().getParent();
                years.setCurrentItem(years.getCurrentItem() - 1, false);
            }
            exact(root, month).get(0).performClick();
            ShadowLooper.idleMainLooper();
        }
        exact(root, day.toString()).get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown views whose text or content description is exactly this, or ends with it after a year. */
    private static List<View> exact(View root, String s) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, s, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        out.removeIf(v -> !String.valueOf(v.getContentDescription() != null ? v.getContentDescription() : ((TextView) v).getText()).matches("(\\d+年)?" + s));
        return out;
    }

    /** The first shown view whose text or content description is exactly this, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a screen's request has come back successfully. */
    public static boolean loaded(LiveData<? extends Resource<?>> data) {
        return data.getValue() != null && data.getValue().getStatus() == Status.SUCCESS;
    }

    /** Taps the view find() gives, once it shows: the tap goes to it or to the nearest ancestor that takes clicks. */
    public static void click(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The text shown right after the label (a figure's value under its title). */
    public static String after(View root, String label) {
        List<String> texts = texts(root);
        int i = texts.indexOf(label);
        return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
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
}
