/*
 * Shows a React Native screen behind a loading view: the React root is created only after a bundle
 * is ready, and until then progress events drive the progress bar. onCreate starts version
 * handling through PackageVersion, then subscribes to "reload2". That handler builds a
 * gesture-enabled root view, starts the component named in the Intent and resumes the instance
 * manager. Because mReactInstanceManager stays null until that event, every lifecycle, key and
 * result hook checks it before forwarding to React. The activity also owns its host, built lazily
 * from the Intent's "ak", "sk" and "name" extras, and passes permission results to the module that
 * asked.
 */
package cn.i9i9.reactlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.i9i9.model.LiveEventBus;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.gyf.immersionbar.ImmersionBar;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.io.File;
import java.util.List;

import zlc.season.rxdownload4.Progress;

public class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private TextView closeBtn;
    private TextView textView;
    private ProgressBar progressBar;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;
    /**
     * Request code for the overlay settings screen; onActivityResult compares against it before
     * handing the result on to React.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImmersionBar.with(this).init();
        super.onCreate(savedInstanceState);
        // Starts PackageVersion's version handling with this activity's host; the loading view
        // stays until "reload2" arrives.
        PackageVersion.getPackageJsonWithProgress(getReactNativeHost(), 0);
        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
        // In debug builds, ask for the overlay permission if it is not granted yet.
        if (LogUtil.DEBUG && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(serviceIntent, OVERLAY_PERMISSION_REQ_CODE);
            }
        }
        // Loading layout with a progress bar, status text and a close button. While React is not
        // running, back does nothing, so the close button, which finishes the activity, is the way
        // out.
        setContentView(R.layout.loading);
        progressBar = super.findViewById(R.id.progress);
        textView = super.findViewById(R.id.text);
        closeBtn = super.findViewById(R.id.close);
        closeBtn.setOnClickListener(v -> finish());

        // Each "reload2" event, such as the one RNReactNativeHost.hasBundleFile posts when the
        // stored bundle's MD5 matches, replaces the loading view with a new React root.
        LiveEventBus.get().with("reload2", VersionEntity.class).observe(this, s -> {

            // ReactNativeHost creates the manager on first request, so this read also loads the
            // path that getJSBundleFile returns.
            mReactInstanceManager = getReactNativeHost().getReactInstanceManager();

            LogUtil.print("====> reload2 " + getReactNativeHost().getJSBundleFile());
            /**
             * Root view with gesture handler support
             */
            mReactRootView = new RNGestureHandlerEnabledRootView(ReactActivity.this);

            setContentView(mReactRootView);

            // The Intent's extras become the initial props of the JS component.
            mReactRootView.startReactApplication(
                    getReactInstanceManager(),
                    getReactNativeHost().getMainComponentName(),
                    getIntent().getExtras());
            // The back handler given here runs the activity's default back behaviour when JS does
            // not consume a press.
            mReactInstanceManager.onHostResume(ReactActivity.this, () -> invokeDefaultOnBackPressed());


        });

        LiveEventBus.get().with("jsLoaded", String.class).observe(this, s -> LogUtil.print("====> jsloading " + s));

        // The bar is made visible on the first progress event and then follows the percentage,
        // with the text showing the percent string.
        LiveEventBus.get().with("progress", Progress.class).observe(this, s -> {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The cast truncates fractions, so for example 42.9 displays as 42.
            progressBar.setProgress((int) s.percent());
            textView.setText("加载中 " + s.percentStr());
        });

    }


    /**
     * Deletes a file or a directory tree depth first, with children before their parent. The first
     * child that fails stops the walk and returns false, leaving the rest in place. A plain file
     * skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (null != dir && dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下

            for (int i = 0; children != null && i < children.length; i++) {

                boolean success = deleteDir(new File(dir, children[i]));

                if (!success) {
                    return false;
                }

            }

        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The manager is null until "reload2" has run, so before then there is no React instance
        // to pause.
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onHostPause(this);
        }

    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onHostResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Before React starts, the press is ignored. Afterwards React sees it first and calls
        // invokeDefaultOnBackPressed if JS does not handle it.
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Developer shortcuts apply only in debug builds and once React is running: the menu key
        // opens the dev menu, and a double tap of R reloads the JS.
        if (LogUtil.DEBUG) {
            if (mReactInstanceManager != null) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    getReactInstanceManager().showDevOptionsDialog();
                    return true;
                }
                if (Assertions.assertNotNull(mDoubleTapReloadRecognizer).didDoubleTapR(keyCode, getCurrentFocus())) {
                    getReactInstanceManager().getDevSupportManager().handleReloadJS();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on fast-forward also opens the dev menu under the same conditions.
        if (LogUtil.DEBUG && mReactInstanceManager != null) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
        // Results are still forwarded to React, so modules that started an activity receive its
        // answer.
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The host and its manager belong to this activity instance, so both are torn down here; a
        // new activity builds its own through getReactNativeHost.
        if (mReactInstanceManager != null) {
            getReactInstanceManager().onHostDestroy(this);
            getReactInstanceManager().destroy();
        }
    }

    private PermissionListener mPermissionListener;

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is kept, so a second request made before the first answer replaces it.
        mPermissionListener = listener;
        // Calls the platform Activity.requestPermissions; the answer arrives in
        // onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The module that asked hears the grant or denial; it answers true once it is done.
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (mReactInstanceManager != null) {

            getReactInstanceManager().onWindowFocusChange(hasFocus);

        }

    }

    RNReactNativeHost reactNativeHost;

    /**
     * Lazily builds one host per activity, and synchronized stops two concurrent first calls from
     * creating two hosts. Key, secret and component name are read from the current Intent's extras
     * on every call. The host adds RNGlobalPackage to the inherited package list and turns
     * developer support off whatever the debug flag says.
     */
    public synchronized RNReactNativeHost getReactNativeHost() {
        if (reactNativeHost == null) {
            reactNativeHost = new RNReactNativeHost(getApplication(), LogUtil.DEBUG, false) {
                @Override
                protected String getAppKey() {
                    return getIntent().getStringExtra("ak");
                }

                @Override
                protected String getAppSecret() {
                    return getIntent().getStringExtra("sk");
                }

                @Override
                protected String getMainComponentName() {
                    return getIntent().getStringExtra("name");
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    List<ReactPackage> packages = super.getPackages();
                    packages.add(new RNGlobalPackage());
                    return packages;
                }

                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }
            };
        }
        return reactNativeHost;
    }
}
