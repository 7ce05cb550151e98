/*
 * Receives Aliyun push callbacks, logs each one, and turns some of them into app events. A data
 * message is parsed into a MessageType; when that yields an object, a custom-layout notification
 * is posted, and the raw message is then emitted to React Native as a "notify" event. Opened
 * notifications, and notifications whose extras have type "grab", are posted on the LiveDataBus
 * "openMessage" channel. Taps and swipes on the custom notifications reach NotificationService
 * through PendingIntents.
 */
package cn.torrelin.partner.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.torrelin.partner.R;
import cn.torrelin.partner.http.LiveDataBus;
import cn.torrelin.partner.model.MessageType;
import cn.torrelin.partner.util.GsonUtil;
import cn.torrelin.partner.util.LogUtil;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AliyunReceiver extends MessageReceiver {

    public void onHandleCall(Context context, Intent intent) {
        LogUtil.print("onHandleCall=====" );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.print("onReceive=====" );
        // The base receiver dispatches the broadcast to the typed callbacks below, so dropping
        // this call would silence all of them.
        super.onReceive(context, intent);
    }

    @Override
    public void onNotificationOpened(Context context, String s, String s1, String s2, int i) {
        LogUtil.print("onNotificationOpened==2===" + s + s1+s2 );
        // Publishes the third string argument to openMessage observers before the base class
        // finishes handling the open.
        LiveDataBus.get().with("openMessage").postValue(s2);
        super.onNotificationOpened(context, s, s1, s2, i);
    }

    @Override
    protected void onNotificationOpened(Context context, String s, String s1, String s2) {
        LogUtil.print("onNotificationOpened=====" + s + s1+s2 );
    }

    @Override
    protected void onNotificationRemoved(Context context, String s) {
        LogUtil.print("onNotificationRemoved=====" + s );
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtil.print("onMessage=====" );
        ReactApplication mReactApplication = PartnerApp.getApplication();
        if(cPushMessage!=null){
            try {
                // If parsing throws, control jumps to the empty catch, so neither the notification
                // nor the React event follows.
                MessageType model = GsonUtil.fromJson(cPushMessage.getContent(), MessageType.class);
                // A null result skips only the notification; the React event below is still
                // emitted.
                if(model!=null){
                    buildNotification(context, cPushMessage,model);
                }
               WritableMap params = Arguments.createMap();
                params.putString("notify", GsonUtil.toRAWJson(cPushMessage));
                // Sends the whole message as JSON to JS listeners of "notify"; this needs a
                // current React context, and any exception is swallowed.
                mReactApplication.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("notify", params);
                LogUtil.print("====="+GsonUtil.toJson(cPushMessage));
            }catch (Exception err){

            }
        }

    }

    @Override
    protected void onNotification(Context context, String s, String s1, Map<String, String> map) {
        LogUtil.print("onNotification=====" + s + s1+ GsonUtil.toJson(map));
        // Only extras whose type equals "grab", ignoring case, are forwarded as JSON on the
        // openMessage channel.
        if(map.containsKey("type") && map.get("type").equalsIgnoreCase("grab")){
            LiveDataBus.get().with("openMessage").postValue(GsonUtil.toJson(map));
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        LogUtil.print("onNotificationReceivedInApp=====" + s + s1+GsonUtil.toJson(map));
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        LogUtil.print("onNotificationClickedWithNoAction=====" + s + s1+s2 );
    }

    public void buildNotification(Context context, CPushMessage cPushMessage,MessageType cPushContent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri uri = null;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.hwpush_layout);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.title, cPushMessage.getTitle());
        // The current time is appended, so content "hello" at 14:05 shows as "hello 14:05".
        remoteViews.setTextViewText(R.id.text, cPushMessage.getContent() + new SimpleDateFormat(" HH:mm").format(new Date()));

        // Default channel is 1001; CANCEL_ORDER gives 1002 plus the hwpush_msg sound; NEW_MESSAGE
        // resets to 1001, so content with both tokens ends on 1001 but keeps the sound.
        String channel_id = "1001";
        if(cPushContent.getContent().contains("CANCEL_ORDER")){
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.hwpush_msg);
            channel_id = "1002";
        }

        if(cPushContent.getContent().contains("NEW_MESSAGE")){
            channel_id = "1001";
        }

        Notification customizeNf = new NotificationCompat.Builder(context,channel_id)
                .setContent(remoteViews)
                .setContentTitle(cPushMessage.getTitle())
                .setContentText(cPushMessage.getContent())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(uri)
                .setCategory(Notification.CATEGORY_REMINDER)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .build();
        customizeNf.contentIntent = buildClickContent(context, cPushMessage);
        customizeNf.deleteIntent = buildDeleteContent(context, cPushMessage);

        // The message's hashCode is the notification id, so a repeated id replaces the earlier
        // notification.
        nm.notify(cPushMessage.hashCode(), customizeNf);
    }
    public PendingIntent buildClickContent(Context context, CPushMessage message) {
        Intent intent = new Intent(context, NotificationService.class);

        intent.setAction(NotificationService.ACTION_CLICK);
        intent.putExtra("message key", message);
        // Every click intent shares this action and request code 1000, so they resolve to one
        // PendingIntent whose extras FLAG_UPDATE_CURRENT overwrites with the latest message.
        return PendingIntent.getService(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public PendingIntent buildDeleteContent(Context context, CPushMessage message) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(NotificationService.ACTION_DELETE);
        intent.putExtra("message key", message);
        // The delete action and request code 1001 keep this apart from the click PendingIntent.
        return PendingIntent.getService(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }
}
