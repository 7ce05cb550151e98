package cn.torrelin.partner.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for printer port work, so opening, closing and sending keep their order.
 */
public class ThreadPool {
    private static ThreadPool instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPool getInstantiation() {
        if (instance == null) instance = new ThreadPool();
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
