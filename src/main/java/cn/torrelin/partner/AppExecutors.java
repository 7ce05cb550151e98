/*
 * Shared executors: one background thread runs disk tasks one at a time, in the order given, and a
 * main-thread executor posts tasks to the main looper.
 */
package cn.torrelin.partner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * App-wide executors: one thread for database and disk work, the main thread for UI work.
 */
public class AppExecutors {
    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each task is posted to the main looper and runs after work already queued there.
     */
    private final Executor mainThread = handler::post;

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public static class Singleton {
        /**
         * Created when Singleton is first used and shared by all callers.
         */
        public static final AppExecutors appExecutors = new AppExecutors();

        public static AppExecutors getAppExecutors() {
            return appExecutors;
        }
    }
}
