/*
 * A single process-wide map ties each key to one LiveData, reached through get(). Every caller
 * using the same key shares that instance.
 */
package cn.torrelin.partner.http;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide message bus: one sticky MutableLiveData per key. Senders on any thread use postValue.
 */
public final class LiveDataBus {
    private static final LiveDataBus BUS = new LiveDataBus();
    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return BUS;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> data = bus.get(key);
        // The first call for a key creates its LiveData. type only sets T and is not checked, so
        // every later caller gets the same object whatever class it passes.
        if (data == null) bus.put(key, data = new MutableLiveData<>());
        return (MutableLiveData<T>) data;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    /**
     * The next with(key) after this creates a new LiveData. Observers of the old one get no
     * further values sent through the bus.
     */
    public synchronized void removeKey(String key) {
        bus.remove(key);
    }
}
