/*
 * Accepts broadcasts but ignores them, since onReceive has an empty body.
 */
package cn.torrelin.partner.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
