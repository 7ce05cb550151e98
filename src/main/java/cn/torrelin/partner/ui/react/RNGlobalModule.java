/*
 * Bridges general app services to JavaScript as the React Native module "RNGlobal". These cover
 * opening URLs, RSA encryption and decryption, caching the logged-in user, MD5 hashing, barcode
 * reading from image files, SDK start-up, push alias binding and an authorization flow. RSA work
 * is handed to the mini-app runner's RNGlobalModule, which receives the same promise. The push
 * alias methods settle their promise inside the push service callback, not in the calling method.
 * Most other methods resolve or reject the promise directly inside a try block.
 */
package cn.torrelin.partner.ui.react;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.torrelin.partner.app.PartnerApp;
import cn.torrelin.partner.model.UserLoginResult;
import cn.torrelin.partner.util.GsonUtil;
import cn.torrelin.partner.util.LogUtil;
import cn.torrelin.partner.util.StringUtils;
import cn.torrelin.partner.util.UserCache;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ut.device.UTDevice;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Map;

public class RNGlobalModule extends ReactContextBaseJavaModule {

    public RNGlobalModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNGlobal";
    }

    @ReactMethod
    public void startUrl(String url, Promise promise) {
        // No activity, or none that takes the URL, rejects the promise.
        try {
            getCurrentActivity().startActivity(new Intent().setData(Uri.parse(url)));
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // RSA with a base64 key, as the mini-app runner's module of the same name does it.
    @ReactMethod
    public void encrypt(String data, String key, Promise promise) throws Exception {
        new cn.i9i9.reactlib.RNGlobalModule(getReactApplicationContext()).encrypt(data, key, promise);
    }

    /**
     * Builds a fresh library module for each call and passes the caller's promise, so that module
     * settles it.
     */
    @ReactMethod
    public void decrypt(String data, String privateKey, Promise promise) throws Exception {
        new cn.i9i9.reactlib.RNGlobalModule(getReactApplicationContext()).decrypt(data, privateKey, promise);
    }

    @ReactMethod
    public void getGlobal(Callback onSuccessBack, Callback onErrorBack) {
    }

    /**
     * Resolves an empty string every time; the catch only covers the declared view exception type.
     */
    @ReactMethod
    public void globalPromise(Promise promise) {
        try {
            promise.resolve("");
        } catch (IllegalViewOperationException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void exitPromise(Promise promise) {
    }

    @ReactMethod
    public void exit(Callback onSuccessBack, Callback onErrorBack) {
    }

    /**
     * An empty or null JSON string rejects with NullPointerException. Otherwise the string is
     * parsed with Gson into UserLoginResult and stored on the UserCache singleton, where native
     * code can read the logged-in user.
     */
    @ReactMethod
    public void setUserInfo(String userJson, Promise promise) {
        try {
            if (!TextUtils.isEmpty(userJson)) {
                UserLoginResult user = GsonUtil.fromJson(userJson, UserLoginResult.class);
                UserCache.Singleton.INSTANCE.getUserCache().setResult(user);
                promise.resolve("");
            } else {
                promise.reject(new NullPointerException());
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void openNativeRoute(String routePath, Promise promise) {
        try {
            if (TextUtils.isEmpty(routePath)) {
                promise.reject(new NullPointerException());
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Works like the image scan in RNDeviceInfos, except the text must pass StringUtils.isNotBlank
     * rather than TextUtils.isEmpty. A missing file or no readable code rejects with
     * NullPointerException.
     */
    @ReactMethod
    public void readerBarcode(String path, Promise promise) {
        try {
            File file = new File(path);
            if (file.exists()) {
                Result result = parseQRCodeBitmap(path);
                if (result != null && (StringUtils.isNotBlank(result.getText()))) {
                    promise.resolve(result.getText());
                } else {
                    promise.reject(new NullPointerException());
                }
            } else {
                promise.reject(new NullPointerException());
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    private Result parseQRCodeBitmap(final String path) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Integer division picks a sample size that brings the height near 400 pixels. For
        // example, 2000 / 400 = 5, and BitmapFactory rounds that down to a power of two, 4.
        // Heights under 400 give 0, which is forced to 1.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        //开始对图像资源解码
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        MultiFormatReader reader = new MultiFormatReader();
        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
        }
        return result;
    }

    @ReactMethod
    public void md5(String content, Promise promise) {
        try {
            promise.resolve(toMD5(content));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset, which is UTF-8 on Android, and
     * returns 32 lowercase hex characters. If MD5 is unavailable, the caught exception leaves the
     * buffer empty and an empty string is returned.
     */
    public static String toMD5(String content) {
        StringBuffer hexString = new StringBuffer("");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            byte[] b = md.digest();
            for (int i = 0; i < b.length; i++) {
                // Adds 256 to negative signed bytes and left-pads values under 16. For example,
                // byte -1 becomes 255 and prints "ff", and byte 10 prints "0a".
                int v = b[i];
                if (v < 0) v += 256;
                if (v < 0x10) hexString.append("0");
                hexString.append(Integer.toHexString(v));
            }
        } catch (NoSuchAlgorithmException n) {
        }
        return hexString.toString();
    }

    /**
     * Starts the app's third-party SDKs through PartnerApp.initSDK; JS calls this once it is ready
     * for them.
     */
    @ReactMethod
    public void init(Promise promise) {
        try {
            LogUtil.print("init SDK=====>");
            PartnerApp.getApplication().initSDK();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Turns the push channel on first, ignoring its outcome, and then binds the alias. An empty or
     * null alias is replaced by the UTDevice utdid. The promise is settled only by the addAlias
     * callback: it resolves with the success string, or rejects with the error code and message
     * pair.
     */
    @ReactMethod
    public void addAlias(String alias, Promise promise) {
        try {
            PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });
            PushServiceFactory.getCloudPushService().addAlias(TextUtils.isEmpty(alias) ? UTDevice.getUtdid(getReactApplicationContext()) : alias, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.print(s);
                    promise.resolve(s);
                }

                @Override
                public void onFailed(String s, String s1) {
                    LogUtil.print(s + s1);
                    promise.reject(s, s1);
                }
            });
        } catch (Exception e) {
            promise.reject(e);
        }

    }

    /**
     * Clears shown notifications, then starts removing the alias, falling back to the utdid as
     * addAlias does so both target the same alias. turnOffPushChannel is called right after
     * removeAlias returns, independent of its callback, which alone settles the promise.
     */
    @ReactMethod
    public void removeAlias(String alias, Promise promise) {
        try {
            LogUtil.print("removeAlias: " + alias);
            PushServiceFactory.getCloudPushService().clearNotifications();
            PushServiceFactory.getCloudPushService().removeAlias(TextUtils.isEmpty(alias) ? UTDevice.getUtdid(getReactApplicationContext()) : alias, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.print(s);
                    promise.resolve(s);
                }

                @Override
                public void onFailed(String s, String s1) {
                    LogUtil.print(s + s1);
                    promise.reject(s, s1);
                }
            });
            PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Passes the sandbox flag straight to AlipayUtils; there is no promise, so JS gets no
     * confirmation.
     */
    @ReactMethod
    public void setAlipaySandbox(Boolean sandbox) {
        AlipayUtils.setAlipaySandbox(sandbox);
    }

    /**
     * Launches the auth scheme from the current activity. The callback resolves with the result
     * map converted for JS only when resultStatus is 9000; any other status rejects with an
     * exception carrying memo as its message.
     */
    @ReactMethod
    public void authWithInfo(String authInfo, Promise promise) {
        try {
            AlipayUtils.openAuthScheme(getCurrentActivity(), authInfo, (resultStatus, memo, result) -> {
                if (resultStatus == 9000) {
                    promise.resolve(getWritableMap(result));
                } else {
                    promise.reject(new Exception(memo));
                }
            });
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Copies each string entry into a new WritableMap so the result can cross the bridge.
     */
    private WritableMap getWritableMap(Map<String, String> map) {
        WritableMap writableMap = Arguments.createMap();
        for (Map.Entry<String, String> stringObjectEntry : map.entrySet()) {
            writableMap.putString(stringObjectEntry.getKey(), stringObjectEntry.getValue());
        }
        return writableMap;
    }

    /**
     * Reads each Bundle value with an empty-string default, so a missing or null value, or one
     * that is not a string, arrives in JS as "".
     */
    private WritableMap getWritableMap(Bundle bundle) {
        WritableMap map = Arguments.createMap();
        for (String key : bundle.keySet()) {
            map.putString(key, bundle.getString(key, ""));
        }
        return map;
    }
}
