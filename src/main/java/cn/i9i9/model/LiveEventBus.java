package cn.i9i9.model;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Message bus of the React Native layer: post from any thread, observers get the value on the main
 * thread.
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
        public void post(T value) {
            postValue(value);
        }
    }
}
