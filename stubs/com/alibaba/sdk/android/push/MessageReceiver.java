// Stand-in for the Aliyun push SDK's receiver (not served here); push cannot be had here. A received intent (action
// ACTION, to which the app's manifest subscribes its receiver) is dispatched by its "type" extra (message, notification, opened, clicked, removed, inApp) with the extras title,
// summary, content, messageId, extraMap (JSON object text), openType, openActivity and openUrl.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String t = intent.getStringExtra("title"), s = intent.getStringExtra("summary"), x = intent.getStringExtra("extraMap");
        int open = intent.getIntExtra("openType", 0);
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "message": onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), t, intent.getStringExtra("content"))); break;
            case "notification": onNotification(context, t, s, map(x)); break;
            case "opened": onNotificationOpened(context, t, s, x, open); break;
            case "clicked": onNotificationClickedWithNoAction(context, t, s, x); break;
            case "removed": onNotificationRemoved(context, intent.getStringExtra("messageId")); break;
            case "inApp": onNotificationReceivedInApp(context, t, s, map(x), open, intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl")); break;
            default:
        }
    }

    private static Map<String, String> map(String json) {
        Map<String, String> m = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String n = k.next();
                m.put(n, o.optString(n));
            }
        } catch (Exception ignored) {
            // No or bad extraMap: empty map.
        }
        return m;
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap, int openType) {
        onNotificationOpened(context, title, summary, extraMap);
    }

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
