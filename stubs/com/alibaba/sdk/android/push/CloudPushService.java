// Stand-in for the Aliyun push SDK (not served here); push cannot be had here, so the channel and
// alias state is kept in memory and every call succeeds.
package com.alibaba.sdk.android.push;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import java.util.LinkedHashSet;
import java.util.Set;

public class CloudPushService {
    boolean channelOn = true;
    final Set<String> aliases = new LinkedHashSet<>();

    public synchronized void turnOnPushChannel(CommonCallback callback) {
        channelOn = true;
        callback.onSuccess("success");
    }

    public synchronized void turnOffPushChannel(CommonCallback callback) {
        channelOn = false;
        callback.onSuccess("success");
    }

    public synchronized void addAlias(String alias, CommonCallback callback) {
        aliases.add(alias);
        callback.onSuccess(alias);
    }

    public synchronized void removeAlias(String alias, CommonCallback callback) {
        aliases.remove(alias);
        callback.onSuccess(alias);
    }

    public void clearNotifications() {
    }

    public void clickMessage(CPushMessage message) {
    }

    public void dismissMessage(CPushMessage message) {
    }
}
