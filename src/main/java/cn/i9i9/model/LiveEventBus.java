package cn.i9i9.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Message bus of the React Native layer: post from any thread, observers get the value on the main
 * thread. An observer gets only what is posted after it starts observing, and one observer may
 * observe for several screens at once.
 */
public final class LiveEventBus {
    private static final LiveEventBus BUS = new LiveEventBus();
    private final Map<String, Observable<Object>> bus = new HashMap<>();

    public static LiveEventBus get() {
        return BUS;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> with(String key, Class<T> type) {
        Observable<Object> data = bus.get(key);
        if (data == null) bus.put(key, data = new Observable<>());
        return (Observable<T>) data;
    }

    public static class Observable<T> extends MutableLiveData<T> {
        private int version;

        public void post(T value) {
            postValue(value);
        }

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        /** Each call observes through its own wrapper, which skips the value held from before. */
        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, new Observer<T>() {
                private int seen = version;

                @Override
                public void onChanged(T value) {
                    if (version == seen) return;
                    seen = version;
                    observer.onChanged(value);
                }
            });
        }
    }
}
