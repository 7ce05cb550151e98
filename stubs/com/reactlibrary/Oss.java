// Shared helpers of the aliyun-oss-react-native stand-in (npm-only, not served here): runs OSS SDK calls off the
// caller's thread and settles the Promise.
package com.reactlibrary;

import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Oss {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    static void run(Promise p, Callable<Object> work) {
        IO.execute(() -> {
            try {
                p.resolve(work.call());
            } catch (ServiceException e) {
                p.reject(e.getErrorCode(), e.getMessage(), e);
            } catch (Exception e) {
                p.reject(e);
            }
        });
    }

    static HashMap<String, Object> map(ReadableMap m) {
        return m == null ? new HashMap<>() : m.toHashMap();
    }

    static ObjectMetadata meta(Map<String, Object> headers) {
        ObjectMetadata m = new ObjectMetadata();
        for (Map.Entry<String, Object> e : headers.entrySet()) m.setHeader(e.getKey(), String.valueOf(e.getValue()));
        return m;
    }

    static String path(String fileOrUri) {
        return fileOrUri.startsWith("file://") ? fileOrUri.substring(7) : fileOrUri;
    }

    static void progress(ReactContext ctx, String event, long current, long total) {
        try {
            WritableMap m = Arguments.createMap();
            m.putDouble("currentSize", current);
            m.putDouble("totalSize", total);
            ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, m);
        } catch (Throwable ignored) {
            // No running JS context: progress is dropped, the transfer goes on.
        }
    }
}
