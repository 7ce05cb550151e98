/*
 * Started service that receives the click and delete PendingIntents built for custom notifications
 * and reports each action to the Aliyun push SDK so it can record the tap or dismissal.
 */
package cn.torrelin.partner.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;

public class NotificationService extends Service {
    public static final String ACTION_CLICK = "com.biz.app.click";
    public static final String ACTION_DELETE = "com.biz.app.delete";

    public static final String TAG = "NotificationService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Intents with any other action are ignored.
        if (action.equals(ACTION_CLICK)) {
            // The key must match the extra name used when the PendingIntent was built.
            CPushMessage message = intent.getParcelableExtra("message key");
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            pushService.clickMessage(message);
        } else if (action.equals(ACTION_DELETE)) {
            CPushMessage message = intent.getParcelableExtra("message key");
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            pushService.dismissMessage(message);
        }
        // Not sticky, so after the process is killed the service is not restarted with a null
        // intent, which getAction above would dereference.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
