package cn.i9i9.reactlib;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

/**
 * Delegate for the React Native library's ReactActivity, not the ReactActivity in this package.
 */
public class ReactActivityDelegateImpl extends ReactActivityDelegate {
    public ReactActivityDelegateImpl(com.facebook.react.ReactActivity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Bundle getLaunchOptions() {
        // Initial props are passed only when the intent has "url". All extras then go to JS;
        // otherwise there are no launch options.
        if (getPlainActivity().getIntent().hasExtra("url")) {
            return getPlainActivity().getIntent().getExtras();
        }
        return null;
    }

    /**
     * Returns an instance of {@link ReactRootView} that will wrap our React Native application.
     * The {@link RNGestureHandlerEnabledRootView} wraps the root view in order to use react-native-gesture-handler.
     *
     * @return Instance of {@link ReactRootView} that will hold the React Native stuff.
     */
    @Override
    protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(getPlainActivity());
    }

    /**
     * Get the main component's name that was set in {@code AppRegistry.registerComponent()} called
     * on the Javascript side.
     *
     * @return {@link String} The name of the React component, should be used to differentiate
     * different modules managed by react-native.
     */
    @Override
    public String getMainComponentName() {
        // The host must be an RNReactNativeHost; any other host makes this cast throw
        // ClassCastException.
        return ((RNReactNativeHost)getReactNativeHost()).getMainComponentName();
    }
}
