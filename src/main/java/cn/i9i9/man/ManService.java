/*
 * Holds the analytics keys, the device constants and the upload token. init builds the instance,
 * registers page tracking and asks the upload manager to check the network and start. The other
 * classes read the static instance and do nothing while it is null. A device UUID kept in shared
 * preferences gives the same id across launches.
 */
package cn.i9i9.man;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Entry of the behaviour analytics: holds keys, device constants and the upload token. init also
 * starts page tracking and the upload schedule; getInstance throws before init.
 */
public final class ManService {
    /**
     * Volatile, so threads that check it see an instance set by init on another thread.
     */
    static volatile ManService instance;
    public final String app_key;
    public final String app_secret;
    private final Application context;
    private final boolean debug;
    private final String uuid;
    private final Constants constants;
    private AuthEntity authEntity;

    private ManService(Application context, String key, String secret, boolean debug) {
        this.context = context;
        this.app_key = key;
        this.app_secret = secret;
        this.debug = debug;
        SharedPreferences sp = context.getSharedPreferences("man", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        // Created and saved only when none is stored, so later launches reuse it.
        if (id == null) sp.edit().putString("uuid", id = UUID.randomUUID().toString()).apply();
        uuid = id;
        constants = new Constants(context, uuid);
    }

    public static synchronized void init(Application application, String key, String secret, boolean debug) {
        // A repeat init replaces the instance and its constants, but the lifecycle callback is
        // registered only on the first call, so pages are not tracked twice.
        boolean first = instance == null;
        instance = new ManService(application, key, secret, debug);
        if (first) application.registerActivityLifecycleCallbacks(new PageLifecycleCallback());
        UploadManager.getInstance().checkNetworkOrStart();
    }

    public static ManService getInstance() {
        // Throws before init; code that may run earlier reads the instance field and checks for
        // null.
        if (instance == null) throw new IllegalStateException("ManService.init not called");
        return instance;
    }

    public void setAliAppKey(String key) {
        constants.app_id = key;
    }

    public void setAppName(String name) {
        constants.app_name = name;
    }

    public Constants getConstants() {
        return constants;
    }

    public AuthEntity getAuthEntity() {
        return authEntity;
    }

    public void setAuthEntity(AuthEntity authEntity) {
        this.authEntity = authEntity;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * False: every page is tracked, not only classes annotated with ManPage.
     */
    public boolean isAnnotationPresent() {
        // Always false, so the fragment observer tracks pages that lack ManPage.
        return false;
    }

    public Context getContext() {
        return context;
    }
}
