/*
 * Hosts React Native content behind a loading overlay, and pins the font scale to 1 so the system
 * text size does not scale the UI. The overlay is removed when a "jsLoaded" event arrives on
 * LiveEventBus, posted either by RNDeviceInfoModule or by a five-second fallback.
 */
package cn.i9i9.reactlib;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.i9i9.model.LiveEventBus;

import com.facebook.react.ReactActivityDelegate;
import com.gyf.immersionbar.ImmersionBar;

public class RNActivity extends com.facebook.react.ReactActivity {

  private View progressView;
  /**
   * A fallback that posts jsLoaded itself, so the overlay goes away after 5 s even if JS never
   * signals.
   */
  private Runnable runnable = () -> LiveEventBus.get().with("jsLoaded", String.class)
          .post("jsLoaded");


  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegateImpl(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ImmersionBar.with(this)
            .init();
    ViewGroup decorView = getWindow().getDecorView().findViewById(android.R.id.content);
    progressView = getLayoutInflater().inflate(R.layout.loading_white_layout, decorView, false);

    // The overlay is added before super.onCreate, so it is in place before the React delegate
    // starts.
    decorView.addView(progressView);
    super.onCreate(savedInstanceState);
    ((RNReactNativeHost)getReactNativeHost()).startService(this);
    // The observer is tied to this activity's lifecycle. On the event it cancels the fallback and
    // removes the overlay, then makes the window background transparent 5 s later.
    LiveEventBus.get().with("jsLoaded", String.class)
            .observe(this, v -> {
              LogUtil.print("=================> js loaded");
              decorView.postDelayed(this::setBackground, 5000);
              decorView.removeCallbacks(runnable);
              decorView.removeView(progressView);
              progressView = null;

            });

    decorView.postDelayed(runnable, 5000);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Calling getResources applies the font-scale reset before the framework handles the new
    // configuration.
    if (newConfig.fontScale != 1) {
      getResources();
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override
  public Resources getResources() {

    Resources resources = super.getResources();
    // A non-default font scale is reset by applying a default Configuration, whose fontScale is 1,
    // to these resources.
    if(resources.getConfiguration().fontScale != 1) {
      Configuration configuration = new Configuration();
      configuration.setToDefaults();
      resources.updateConfiguration(configuration,resources.getDisplayMetrics());
    }
    return resources;
  }

  protected void setBackground() {
    getWindow().setBackgroundDrawableResource(R.color.transparent);
  }

  @Override
  protected void onStop() {

    super.onStop();
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
  }
}
