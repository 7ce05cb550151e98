/*
 * Times a fragment's visible spans and sends one page record when the fragment is destroyed. The
 * first resume creates a ManPageEntity, which starts the clock. Each pause adds the open span to
 * its duration, and a later resume restarts the clock. Destroy closes any open span, queues a page
 * record with the total and the page's properties, and clears the entity.
 */
package cn.i9i9.man;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Times a fragment from resume to pause and sends a page record when it is destroyed.
 */
public class FragmentLifecycleObserver implements LifecycleEventObserver {
    private ManPageEntity entity;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (ManService.instance == null) return;
        if (event == Lifecycle.Event.ON_RESUME) {
            // A later resume only restarts the clock, so time while paused is not counted.
            if (entity == null) {
                ManPage page = source.getClass().getAnnotation(ManPage.class);
                // If a ManPage annotation is required and missing, no entity is made, and the
                // pause and destroy branches then do nothing.
                if (page == null && ManService.instance.isAnnotationPresent()) return;
                // Uses name, else the string resource if nameRes is positive, else ""; an empty
                // result falls back to the simple class name.
                String name = page == null ? "" : !TextUtils.isEmpty(page.name()) ? page.name()
                        : page.nameRes() > 0 ? ManService.instance.getContext().getString(page.nameRes()) : "";
                entity = new ManPageEntity(TextUtils.isEmpty(name) ? source.getClass().getSimpleName() : name);
            } else entity.refreshTime();
        } else if (entity != null && event == Lifecycle.Event.ON_PAUSE) {
            // E.g. resume at 0 and pause at 3000 gives 3000; resume at 10000 and pause at 12000
            // gives 5000.
            entity.refreshDuration();
        } else if (entity != null && event == Lifecycle.Event.ON_DESTROY) {
            // After a pause the start is 0, so this adds nothing and the total above stays 5000.
            entity.refreshDuration();
            new PageHitBuilder().setPageName(entity.referPage).setDuration(entity.duration)
                    .setProperties(getPageProperties(source)).send();
            entity = null;
        }
    }

    /**
     * Result of the page's method annotated with PageProperties, or null.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getPageProperties(Object page) {
        // getDeclaredMethods covers only this class's own methods, not inherited ones. If invoking
        // a method throws, the loop goes on to the next annotated method.
        for (Method m : page.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(PageProperties.class)) {
                try {
                    m.setAccessible(true);
                    return (Map<String, String>) m.invoke(page);
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }
}
