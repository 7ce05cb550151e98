// Stand-in for the Aliyun push SDK's service variant of the receiver (not served here); push cannot be had here.
// Intents are dispatched as by MessageReceiver.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class AliyunMessageIntentService extends IntentService {
    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final AliyunMessageIntentService s = this;
        new MessageReceiver() {
            @Override protected void onNotificationOpened(Context c, String t, String m, String x) { s.onNotificationOpened(c, t, m, x); }
            @Override protected void onNotificationRemoved(Context c, String id) { s.onNotificationRemoved(c, id); }
            @Override protected void onMessage(Context c, CPushMessage m) { s.onMessage(c, m); }
            @Override protected void onNotification(Context c, String t, String m, Map<String, String> x) { s.onNotification(c, t, m, x); }
            @Override protected void onNotificationReceivedInApp(Context c, String t, String m, Map<String, String> x, int o, String a, String u) { s.onNotificationReceivedInApp(c, t, m, x, o, a, u); }
            @Override protected void onNotificationClickedWithNoAction(Context c, String t, String m, String x) { s.onNotificationClickedWithNoAction(c, t, m, x); }
        }.onReceive(this, intent);
    }

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
