/*
 * Tracks how long activities are shown and reports it through PageHitBuilder. Entries live in the
 * shared map held by ManService's constants and are keyed by hash codes: one keyed by the
 * Application records the first page resumed, and one per tracked activity is keyed by that
 * activity. Resume creates an entry or calls refreshTime on it, pause calls refreshDuration, and
 * destroy sends a page hit with the entry's duration and removes it. An app-level exit is sent on
 * destroy when no resume followed the last pause.
 */
package cn.i9i9.man;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PageLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public static final String KEY_ALIPAGE_KEY = "KEY_ALIPAGE_KEY";
    /**
     * One flag for all activities: it reflects whichever of resume or pause ran last, so false on
     * destroy means no activity was resumed after the latest pause.
     */
    private boolean isShow;//当前生命周期中是否有onResume方法回调

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        isShow = true;
        // The app-level entry is created once, from the first activity resumed, whether or not
        // annotation mode is on, and it stays until an exit is sent.
        if (!ManService.getInstance().getConstants().map.containsKey(activity.getApplication().hashCode())) {
            ManService.getInstance().getConstants().map.put(activity.getApplication().hashCode(),
                    new ManPageEntity(getPageName(activity)));
        }
        if (!isNeedSend(activity)) {
            return;
        }
        // Keys are per instance, so a recreated activity gets a new entry, while resuming the same
        // instance reuses its entry.
        Integer key = activity.hashCode();
        ManPageEntity entity = ManService.getInstance().getConstants().map.get(key);
        if (entity == null) {
            ManService.getInstance().getConstants().map.put(key, new ManPageEntity(getPageName(activity)));
        } else {
            entity.refreshTime();
            ManService.getInstance().getConstants().map.put(key, entity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isShow = false;
        Integer key = activity.hashCode();
        ManPageEntity entity = ManService.getInstance().getConstants().map.get(key);
        // Activities that were never given an entry on resume are ignored.
        if (entity == null) {
            return;
        }
        entity.refreshDuration();
        ManService.getInstance().getConstants().map.put(key, entity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int key = activity.getApplication().hashCode();
        // Requires both that no resume followed the last pause and that an app entry exists;
        // removing the entry afterwards means each app entry sends at most one exit.
        if (!isShow && ManService.getInstance().getConstants().map.containsKey(key)) {
            ManPageEntity entity = ManService.getInstance().getConstants().map.get(key);
            entity.refreshDuration();
            new PageHitBuilder().exit(entity.referPage, entity.duration);
            ManService.getInstance().getConstants().map.remove(key);
        }
        Integer activityKey = activity.hashCode();
        ManPageEntity entity = ManService.getInstance().getConstants().map.get(activityKey);
        // Untracked activities, and those skipped in annotation mode, send nothing.
        if (entity == null || !isNeedSend(activity)) {
            return;
        }
        Map<String, String> p = new HashMap<>();
        // Properties passed in by the previous page are added first, so values from
        // getPageProperties with the same key override them.
        if (activity.getIntent().hasExtra(PageLifecycleCallback.KEY_ALIPAGE_KEY)) {
            p.putAll((Map) activity.getIntent().getSerializableExtra(PageLifecycleCallback.KEY_ALIPAGE_KEY));//上个页面的参数
        }
        Map<String, String> mp = FragmentLifecycleObserver.getPageProperties(activity);
        if (mp != null) {
            p.putAll(mp);
        }
        new PageHitBuilder()
                .setPageName(entity.referPage)
                .setDuration(entity.duration)
                .setProperties(p)
                .send();
        // Removing the entry means each activity instance is reported once.
        ManService.getInstance().getConstants().map.remove(activityKey);
    }

    private String getPageName(Object activity) {
        String pageName = activity.getClass().getSimpleName();
        if (activity.getClass().isAnnotationPresent(ManPage.class)) {
            ManPage page = activity.getClass().getAnnotation(ManPage.class);
            if (!TextUtils.isEmpty(page.name())) {//优先name
                pageName = page.name();
            } else if (page.nameRes() > 0) {
                pageName = ManService.getInstance().getContext().getString(page.nameRes());
            }
        }
        return pageName;
    }

    private boolean isNeedSend(Object context) {
        boolean annotationPresent = ManService.getInstance().isAnnotationPresent();
        if (!annotationPresent) {//全局模式直接记录
            return true;
        }
        //注解模式 并且 被注解修饰
        if (!ManService.getInstance().isAnnotationPresent() || !context.getClass().isAnnotationPresent(ManPage.class)) {
            return false;
        }
        return true;
    }
}
