/*
 * Hosts the React Native screen "index" and relays native input to JavaScript. Data URIs from the
 * launch intent or from new intents are wrapped as JSON like {"url": "..."} and passed to
 * onChanged, the same path taken by messages posted on the "openMessage" bus key; onChanged emits
 * them to JS as "notify1" events, first waiting for the React context if it does not exist yet. A
 * receiver registered in onCreate and unregistered in onDestroy turns two kinds of scanner
 * broadcasts into "barcode" events. On some device models the screen also shows over the lock
 * screen and turns the display on.
 */
package cn.torrelin.partner.ui.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import cn.torrelin.partner.R;
import cn.torrelin.partner.app.PartnerApp;
import cn.torrelin.partner.http.LiveDataBus;
import cn.torrelin.partner.util.GsonUtil;
import cn.torrelin.partner.util.LogUtil;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gyf.immersionbar.ImmersionBar;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import expo.modules.ReactActivityDelegateWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactActivity extends com.facebook.react.ReactActivity implements Observer<String> {
    /**
     * The receiver reads different extras for each of these two actions, so a new action needs its
     * own branch in ScanDataReceiver.
     */
    private static String ACTION_DJ = "com.android.server.scannerservice.broadcast";
    private static String ACTION_YOUBOXUN = "android.intent.ACTION_DECODE_DATA";
    private ScanDataReceiver receiver;

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The custom delegate is wrapped rather than returned directly, and its root view is
        // replaced with the gesture-handler root view.
        return new ReactActivityDelegateWrapper(this,
                new ReactActivityDelegateImpl(this,getMainComponentName()) {
                    @Override
                    protected ReactRootView createRootView() {
                        RNGestureHandlerEnabledRootView rootView = new RNGestureHandlerEnabledRootView(ReactActivity.this);
                        rootView.setTag("rootview");
                        return rootView;
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, splash background and status bar are set before super.onCreate so they apply from
        // the first frame.
        setTheme(R.style.AppTheme_React);
        getWindow().setBackgroundDrawableResource(R.drawable.splash_bg);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        super.onCreate(savedInstanceState);
        // Applies only when the model name contains one of these markers. API 27 and later use the
        // activity methods, and older versions fall back to the window flags.
        if (Build.MODEL.contains("DT50") || Build.MODEL.contains("AUTOID") || Build.MODEL.contains("CRUISE")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        // Bound to this activity's lifecycle, so bus messages reach onChanged only while the
        // activity is started.
        LiveDataBus.get().with("openMessage",String.class).observe(this,this);
        if (receiver == null) {
            // 接收广播
            receiver = new ScanDataReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DJ);
        filter.addAction(ACTION_YOUBOXUN);
        // The maximum priority only affects ordered broadcasts, where this receiver is asked
        // first.
        filter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(receiver, filter);
        setScanMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() != null && getIntent().getData()!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("url", getIntent().getData().toString());
            onChanged(GsonUtil.toJson(map));
            LogUtil.print("===>>1 "+getIntent().getData().toString());
            // Replacing the intent with an empty one stops the same URI from being sent again on
            // every later onStart.
            setIntent(new Intent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an already running instance take the same path as in onStart.
        if (intent != null && intent.getData()!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("url", intent.getData().toString());
            onChanged(GsonUtil.toJson(map));
            LogUtil.print("===>>3 "+intent.getData().toString());
            // Cleared here too, so the following onStart does not resend the URI.
            setIntent(new Intent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            this.unregisterReceiver(receiver);
        LiveDataBus.get().with("openMessage",String.class).removeObserver(this);
        // The bus entry is dropped only after this observer is detached.
        LiveDataBus.get().removeKey("openMessage");
    }

    @Override
    public void onChanged(String msg) {
        ReactApplication application = PartnerApp.getApplication();
        // If the React context has not started being created, or has none yet, the emit waits for
        // the context-initialized listener and then a further 4000 ms. Otherwise it goes out after
        // 500 ms.
        if (!application.getReactNativeHost().getReactInstanceManager().hasStartedCreatingInitialContext() ||
                application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext() == null) {
            application.getReactNativeHost().getReactInstanceManager().addReactInstanceEventListener(context ->
                    sendNotify(application,msg,4000));
        } else {
            sendNotify(application,msg,500);
        }
    }

    private void sendNotify(ReactApplication application,String msg,int dy) {
        // Posting on the decor view runs the emit on the UI thread after dy milliseconds. The
        // React context is looked up when the task runs, not when it is scheduled.
        getWindow().getDecorView().postDelayed(() -> {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("notify", msg);
                    application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("notify1", writableMap);
                },
                dy);
    }

    /**
     * Emits right away on the current React context with no waiting; the scanner receiver uses
     * this.
     */
    protected void sendEvent(String eventName, WritableMap params) {
        ReactApplication application = PartnerApp.getApplication();
        application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    public void setScanMode(){
        if(Build.MODEL.contains("DT50")){
        }
    }

    /**
     * JS must register its root component under this exact name.
     */
    @Override
    protected String getMainComponentName() {
        return "index";
    }

    class ScanDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches send the scanned text under both "data" and "barcode". The "type"
            // field is an int taken from a byte extra (default 0) here, and a string in the other
            // branch. Exceptions are caught and printed so that one bad broadcast does not escape
            // onReceive.
            if (ACTION_YOUBOXUN.equals(intent.getAction())) {
                // 获取条形码数据
                try {
                    byte barCodeType = intent.getByteExtra("barcodeType", (byte) 0);
                    String barCodeData = intent.getStringExtra("barcode_string");
                    WritableMap map = Arguments.createMap();
                    map.putString("data", barCodeData);
                    map.putString("barcode", barCodeData);
                    map.putInt("type", barCodeType);
                    sendEvent("barcode", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ACTION_DJ.equals(intent.getAction())){
                try {
                    String barCodeType = intent.getStringExtra("codetype");
                    String barCodeString = intent.getStringExtra("scannerdata");

                    WritableMap map = Arguments.createMap();
                    map.putString("data", barCodeString);
                    map.putString("barcode", barCodeString);
                    map.putString("type", barCodeType);
                    sendEvent("barcode", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
