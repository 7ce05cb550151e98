/*
 * Entry screen that requires privacy-policy consent before opening the React Native activity.
 * onCreate reads a stored consent flag. If consent was already given, it forwards at once.
 * Otherwise it shows a consent layout whose links open web pages and whose buttons either close
 * the task or store consent, start React initialization and forward. startMain copies any incoming
 * deep-link data onto the ReactActivity intent and finishes this screen. The React-context
 * callback also forwards through startMain.
 */
package cn.torrelin.partner.ui.react;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.torrelin.partner.R;
import cn.torrelin.partner.app.PartnerApp;
import cn.torrelin.partner.util.LogUtil;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gyf.immersionbar.ImmersionBar;

public class LaunchActivity extends AppCompatActivity implements ReactInstanceManager.ReactInstanceEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .barColorInt(Color.WHITE)
                .statusBarDarkFont(false)
                .init();
        // Consent is kept as the string "true" under "private" in the RNStorage preferences; a
        // missing or different value shows the consent layout.
        SharedPreferences sharedPreferences = getSharedPreferences("RNStorage", Activity.MODE_PRIVATE);
        if ("true".equals(sharedPreferences.getString("private", null))) {
            startMain();
        } else {
            setContentView(R.layout.launch_layout);
            findViewById(R.id.tv_private).setOnClickListener(view -> {
                startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "《隐私政策》").putExtra("uri", "https://static.example/parnter/html/userPrivacy.html"));
            });
            findViewById(R.id.tv_protical).setOnClickListener(view -> {
                startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "《用户协议》").putExtra("uri", "https://static.example/parnter/html/userProtocol.html"));
            });

            findViewById(R.id.btn_cancel).setOnClickListener(view -> {
                // Closes this activity and every activity below it in the same task, leaving the
                // app without storing consent.
                ActivityCompat.finishAffinity(this);
            });

            findViewById(R.id.btn_ok).setOnClickListener(view -> {
                // apply() writes in the background; consent is recorded before React
                // initialization starts and the main screen opens.
                sharedPreferences.edit().putString("private", "true").apply();
                PartnerApp.getApplication().initReact(null);
                startMain();
            });
        }
    }

    private void startMain() {
        Intent intent = new Intent(this, ReactActivity.class);
        // Copying the data URI lets a deep link that opened this screen reach ReactActivity.
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
            PartnerApp.getApplication();
            LogUtil.print("===>>0 " + getIntent().getData().toString());
        }

        startActivity(intent);
        // Finishing removes this screen from the back stack.
        finish();
    }

    private void sendNotify(ReactApplication application, String s, int time) {
        View v = getWindow().getDecorView();
        // Posting to the decor view runs the emit on the UI thread after time milliseconds. JS
        // listeners get a "notify1" event carrying the string under "notify". The emit assumes a
        // current React context exists when the delay ends.
        v.postDelayed(() -> {

            WritableMap params = Arguments.createMap();
            params.putString("notify", s);
            ReactInstanceManager reactInstanceManager = application.getReactNativeHost().getReactInstanceManager();
            reactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("notify1", params);

        }, time);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        LogUtil.print("===> started rn");
        startMain();
    }
}
