/*
 * Builds the React launch options from the host activity's intent, but only when it carries a
 * "url" extra. Otherwise it returns null and the app starts without initial props.
 */
package cn.torrelin.partner.ui.react;

import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateImpl extends ReactActivityDelegate {

    public ReactActivityDelegateImpl(com.facebook.react.ReactActivity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }

    @Override
    protected Bundle getLaunchOptions() {
        if (getPlainActivity().getIntent().hasExtra("url")) {
            Bundle bundle = new Bundle();
            bundle.putAll(getPlainActivity().getIntent().getExtras());
            getPlainActivity().getIntent().getExtras().clear();
            return getPlainActivity().getIntent().getExtras();
        }
        return null;
    }
}
