/*
 * The application class. onCreate only records the instance for static access. The React Native
 * host is built lazily and keeps this app's own package list. initReact starts loading the JS
 * bundle, and initSDK registers the push SDK and creates the notification channels. Until
 * initReact and initSDK are called, neither React Native nor push is running.
 */
package cn.torrelin.partner.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import cn.i9i9.reactlib.RNReactNativeHost;
import cn.torrelin.partner.BuildConfig;
import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.react.RNGlobalModule;
import cn.torrelin.partner.ui.react.RNPrint2Module;
import cn.torrelin.partner.ui.react.RNPrintModule;
import cn.torrelin.partner.util.LogUtil;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.quanoria.reactnative.baidumap.BaiduMapPackage;

/**
 * The application. Start-up only records the instance; React Native and the SDKs start later,
 * through initReact and initSDK.
 */
public class PartnerApp extends Application implements ReactApplication {
    /**
     * Null until onCreate runs; the Ext.kt helpers read it.
     */
    private static PartnerApp application;
    private RNReactNativeHost reactNativeHost;

    public static PartnerApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * The bundle service knows the app by its application id; the main component is "index". The
     * library's packages come with the app's own modules.
     */
    @Override
    public synchronized RNReactNativeHost getReactNativeHost() {
        // Synchronized lazy creation, so all callers share one host.
        if (reactNativeHost == null) {
            reactNativeHost = new RNReactNativeHost(this, BuildConfig.DEBUG) {
                @Override
                protected String getAppKey() {
                    // The application id is the key that the bundle service knows the app by.
                    return BuildConfig.APPLICATION_ID;
                }

                @Override
                protected String getAppSecret() {
                    return "";
                }

                @Override
                protected String getMainComponentName() {
                    return "index";
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    // The list returned by super must allow add. The map package and an inline
                    // package with the global and two print modules join the library's packages.
                    List<ReactPackage> packages = super.getPackages();
                    packages.add(new BaiduMapPackage());
                    packages.add(new ReactPackage() {
                        @Override
                        public List<NativeModule> createNativeModules(ReactApplicationContext context) {
                            return Arrays.<NativeModule>asList(new RNGlobalModule(context),
                                    new RNPrintModule(context), new RNPrint2Module(context));
                        }

                        @Override
                        public List<ViewManager> createViewManagers(ReactApplicationContext context) {
                            return Collections.emptyList();
                        }
                    });
                    return packages;
                }
            };
        }
        return reactNativeHost;
    }

    /**
     * Starts loading the JS bundle in the background; listener, if any, hears when it is ready.
     */
    public void initReact(ReactInstanceManager.ReactInstanceEventListener listener) {
        ReactInstanceManager manager = getReactNativeHost().getReactInstanceManager();
        // The listener is added before loading starts, so it is there when the context is ready.
        if (listener != null) manager.addReactInstanceEventListener(listener);
        // Starts loading only once; a later call just adds its listener.
        if (!manager.hasStartedCreatingInitialContext()) manager.createReactContextInBackground();
    }

    /**
     * After the user's consent: the push SDK, which hands messages to AliyunReceiver and
     * MessageIntentService, and the notification channels that push messages use.
     */
    public void initSDK() {
        CloudPushService push = PushServiceFactory.getCloudPushService();
        // Sets which service gets push messages before registering.
        push.setPushIntentService(MessageIntentService.class);
        push.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // Registration replies come back through this callback and are only logged.
                LogUtil.print("push registered " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.print("push register failed " + errorCode + " " + errorMessage);
            }
        });
        // Channels exist only from API 26, so on older devices setup stops after registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Channel "1001" with default importance.
        nm.createNotificationChannel(new NotificationChannel("1001", "消息", NotificationManager.IMPORTANCE_DEFAULT));
        // Channel "1002" with high importance and a sound from a raw resource, referenced through
        // an android.resource URI.
        NotificationChannel order = new NotificationChannel("1002", "取消订单", NotificationManager.IMPORTANCE_HIGH);
        // Android keeps the first settings of a channel once it has been created, so a change to
        // the sound here does not reach devices that already have the channel.
        order.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.hwpush_msg),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        nm.createNotificationChannel(order);
    }
}
