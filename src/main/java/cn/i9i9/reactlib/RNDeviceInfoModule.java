/*
 * Exposes native helpers to JavaScript as the "RNDeviceInfos" module. It provides startup
 * constants, a device id, opening ReactActivity with string parameters, AES hex output, closing
 * the current activity, presigned OSS URLs and barcode reading from an image file. Every
 * @ReactMethod settles its Promise, rejecting with the caught exception on failure. getConstants
 * and appLoad both post "jsLoaded", which RNActivity uses to remove its loading overlay.
 */
package cn.i9i9.reactlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import cn.i9i9.model.LiveEventBus;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.ObjectURLPresigner;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ut.device.UTDevice;
import cn.torrelin.partner.ui.react.AesCryptographer;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RNDeviceInfoModule extends ReactContextBaseJavaModule {

    public RNDeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Reading the constants also posts jsLoaded, which ends RNActivity's loading overlay.
        LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
        final Map<String, Object> constants = new HashMap<>();
        // A new CommonParameter is built on each call. deviceId and mac are always empty here, and
        // a null or empty appVersion or osVersion becomes "".
        CommonParameter cp = new CommonParameter(getReactApplicationContext());
        constants.put("debug",  LogUtil.DEBUG ? "debug" : "release");

        constants.put("deviceId", "");
        constants.put("appVersion", TextUtils.isEmpty(cp.appVersion) ? "" : cp.appVersion);
        constants.put("mac", "");
        constants.put("osVersion", TextUtils.isEmpty(cp.osVersion) ? "" : cp.osVersion);
        return constants;
    }

    @ReactMethod
    public void appLoad(Promise promise) {
        LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
        promise.resolve("");
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        try {
            // The id comes from UTDevice.getUtdid, not from CommonParameter's Android ID.
            promise.resolve(UTDevice.getUtdid(getReactApplicationContext()));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 启动 rn 界面
     *
     * @param params
     * @param promise
     */
    @ReactMethod
    public void startRN(ReadableMap params, Promise promise) {
        try {
            Bundle toRnParams = new Bundle();
            // Falls back to the application context when no activity is current. The intent is
            // started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
            Context activity = getCurrentActivity() == null ? getReactApplicationContext() : getCurrentActivity();
            Intent intent = new Intent(activity, ReactActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String field;
            ReadableMapKeySetIterator iterator = params.keySetIterator();
            while (iterator.hasNextKey()) {
                field = iterator.nextKey();
                // Every value is read as a string, so a non-string entry makes getString throw and
                // the promise is rejected.
                toRnParams.putString(field, params.getString(field));
            }

            intent.putExtras(toRnParams);

            getReactApplicationContext().startActivity(intent);

            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }


    @ReactMethod
    public void AES(ReadableMap params, Promise promise) {
        try {
            String data = params.getString("data");
            String key = params.getString("key");
            String iv = params.getString("iv");

            AesCryptographer aesCryptographer = new AesCryptographer();

            StringBuffer sb = new StringBuffer("");
            byte[] buf = aesCryptographer.encrypt(data, key, iv);
            for (int i = 0; i < buf.length; i++) {
                // Hex-encodes each encrypted byte: negative values are shifted into 0..255, and
                // values below 16 get a leading zero. For example, byte -1 becomes 255, giving
                // "ff", and byte 10 gives "0a".
                int v = buf[i];
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }

            promise.resolve(sb.toString());
        } catch (Exception e) {
            promise.reject(e);
        }
    }


    @ReactMethod
    public void dismiss(Promise promise) {
        try {
            // With no current activity this throws a NullPointerException, which the catch turns
            // into a rejection.
            getCurrentActivity().finish();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void ossPrivateUrl(String objectKey, String accessKeyId, String accessKeySecret, String securityToken, String bucketName, String endpoint, Promise promise) {
        try {
            ClientConfiguration conf = new ClientConfiguration();
            OSSCredentialProvider credetialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
            ObjectURLPresigner urlPresigner = new ObjectURLPresigner(URI.create("https://" + endpoint), credetialProvider, conf);
            //生成以GET方法访问的签名URL，访客可以直接通过浏览器访问相关内容。

            promise.resolve(urlPresigner.presignConstrainedURL(bucketName, objectKey, 3600));

        } catch (Exception e) {
            promise.reject(e);
        }
    }


    @ReactMethod
    public void  readerBarcode(String filePath,Promise promise) {
        try {
            // A missing file, or an image with no readable code or with empty text, rejects with a
            // NullPointerException. A file that cannot be decoded as a bitmap fails inside
            // parseQRCodeBitmap and is rejected through the catch.
            if(new File(filePath).exists()) {
                Result result = this.parseQRCodeBitmap(filePath);
                if (null == result || TextUtils.isEmpty(result.getText())) {
                    promise.reject(new NullPointerException());
                } else {
                    promise.resolve(result.getText());
                }
            } else {
                promise.reject(new NullPointerException());
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }


    private Result parseQRCodeBitmap(String bitmapPath) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image dimensions, so the sample size can be chosen
        // before any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);

        // Integer division by 400 picks the downscale factor, so a 1700 px tall image gives 4.
        // Images under 400 px give 0, which is raised to 1 for full size.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The ARGB pixels are fed to ZXing. MultiFormatReader tries all its supported formats, not
        // only QR, with UTF-8 as the character-set hint.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();

        Result result = null;
        try {
            // Decode failures, including no code found, are swallowed and leave result null.
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getName() {
        return "RNDeviceInfos";
    }
}
