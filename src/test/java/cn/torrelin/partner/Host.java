package cn.torrelin.partner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import cn.torrelin.partner.ui.base.FragmentParentActivity;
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
}
