/*
 * Keeps a started, unbound service in the foreground by posting a low-importance notification.
 * onCreate registers the notification channel that onStartCommand later posts to, so the channel
 * id "1003" has to match in both places; onDestroy takes the notification down again.
 */
package org.quanoria.reactnative.baidumap.module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.quanoria.reactnative.baidumap.R;

public class LocationService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from Android O on, so older versions skip this and the builder's
        // channel id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getSystemService(NotificationManager.class)
                .createNotificationChannel(new NotificationChannel("1003", "后台定位", NotificationManager.IMPORTANCE_LOW));
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tapping the notification fires this intent at a service through
        // PendingIntent.getService, request code 1000; FLAG_UPDATE_CURRENT replaces the extras of
        // an existing pending intent with that code.
        Intent notificationIntent = new Intent();
        // 设置点击动作，这里使用过的第一个参数是ACTION的字符串，需要区分接收，这个字符串相当于一个ID 。
        notificationIntent.setAction("com.biz.app.click");
        notificationIntent.putExtra("message key", "message");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1003");
        notificationBuilder.setContentTitle("正在进行后台定位")
                .setSmallIcon(R.mipmap.icon_gcoding)             //设置小图标
                .setContentText("后台定位通知")
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())             //设置时间
                .setDefaults(Notification.DEFAULT_VIBRATE)       //默认振动
                .setPriority(Notification.PRIORITY_DEFAULT);     //设置优先级
        Notification notification = notificationBuilder.build();
        notification.contentIntent = PendingIntent.getService(this, 1000, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification id 1003 promotes the service to foreground.
        startForeground(1003,notification);
        // Returns whatever restart mode the base Service picks.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
