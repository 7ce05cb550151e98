/*
 * Wraps Alipay SDK calls: it switches the SDK between sandbox and online environments, and starts
 * an account-authorization task that passes a URL to the SDK and reports back through the caller's
 * callback.
 */
package cn.torrelin.partner.ui.react;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.OpenAuthTask;

import java.util.HashMap;
import java.util.Map;

class AlipayUtils {

    //授权
    public static void openAuthScheme(Activity context, String url, OpenAuthTask.Callback callback) {
        // The auth URL reaches the SDK under the "url" key of this map.
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        OpenAuthTask task = new OpenAuthTask(context);
        task.execute("partner", OpenAuthTask.BizType.AccountAuth, params, callback, true);

    }

    /**
     * Unboxes isSandbox, so a null argument throws NullPointerException instead of choosing an
     * environment.
     */
    public static void setAlipaySandbox(Boolean isSandbox) {
        if (isSandbox) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        } else {
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        }
    }

    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }
}
