// Stand-in for the Aliyun push SDK (not served here); push cannot be had here, so the channel and
// alias state is kept in memory and every call succeeds. A click or dismissal reported for a
// message goes back, as an "opened" or "removed" event, to the app's receiver (MessageReceiver.ACTION)
// and to the push intent service when one is set.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import java.util.LinkedHashSet;
import java.util.Set;

public class CloudPushService {
    boolean channelOn = true;
    final Set<String> aliases = new LinkedHashSet<>();
    private Context context;
    private Class<?> intentService;

    public synchronized void register(Context context, CommonCallback callback) {
        this.context = context.getApplicationContext();
        callback.onSuccess("success");
    }

    public void setPushIntentService(Class<?> service) {
        intentService = service;
    }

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
        if (message != null) send(new Intent().putExtra("type", "opened").putExtra("title", message.getTitle())
                .putExtra("summary", message.getContent()).putExtra("extraMap", message.getContent()));
    }

    public void dismissMessage(CPushMessage message) {
        if (message != null) send(new Intent().putExtra("type", "removed").putExtra("messageId", message.getMessageId()));
    }

    private void send(Intent event) {
        if (context == null) return;
        context.sendBroadcast(new Intent(MessageReceiver.ACTION).setPackage(context.getPackageName()).putExtras(event));
        if (intentService != null) context.startService(new Intent(context, intentService).putExtras(event));
    }
}
