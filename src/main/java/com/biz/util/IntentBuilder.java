/*
 * Chains setters onto one Intent and then launches it from an activity. Each setter returns this
 * same builder, so every call changes the same Intent.
 */
package com.biz.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentBuilder {
    private final Intent intent = new Intent();

    public IntentBuilder setAction(String action) {
        intent.setAction(action);
        return this;
    }

    public IntentBuilder setData(Uri data) {
        intent.setData(data);
        return this;
    }

    public void startActivity(Activity activity) {
        activity.startActivity(intent);
    }
}
