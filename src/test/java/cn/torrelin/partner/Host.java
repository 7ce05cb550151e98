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

import cn.i9i9.model.LiveEventBus;
import cn.torrelin.partner.app.PartnerApp;
import cn.torrelin.partner.http.LiveDataBus;
import cn.torrelin.partner.util.ACache;
import cn.torrelin.partner.util.UserCache;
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
