package com.biz.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities; BaseActivity adds each one on create and removes it on destroy.
 */
public class ActivityStackManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity still open.
     */
    public static void finish() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
