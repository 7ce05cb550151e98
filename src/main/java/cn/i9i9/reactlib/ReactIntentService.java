/*
 * Background service that, for each start Intent, runs PackageVersion.getPackageJson with the
 * application's host on IntentService's worker thread, one Intent at a time.
 */
package cn.i9i9.reactlib;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.facebook.react.ReactApplication;

public class ReactIntentService extends IntentService {


    /**
     * The system creates the service through this no-argument constructor, which names the worker
     * thread "react".
     */
    public ReactIntentService() {

        this("react");

    }

    public ReactIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PackageVersion.getPackageJson(getReactNativeHost(getApplication()), 0);
        LogUtil.print("======onHandleIntent");
    }

    private RNReactNativeHost getReactNativeHost(Application application) {
        // The Application must implement ReactApplication and return an RNReactNativeHost, or
        // these casts throw ClassCastException.
        return (RNReactNativeHost) ((ReactApplication) application).getReactNativeHost();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
