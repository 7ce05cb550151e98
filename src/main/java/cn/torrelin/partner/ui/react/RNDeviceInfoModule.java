/*
 * Exposes device and app helpers to JavaScript as the React Native module "RNDeviceInfos". These
 * cover device identity, app version, overlay and notification permission checks, phone calls,
 * launching further React screens, hex-encoded encryption, presigned object-storage links,
 * route-plan fragment removal and reading barcodes from image files. Most bridged methods run
 * their work in a try block and settle the given Promise exactly once, either resolving the value
 * or rejecting with the caught exception. Reading the constants or calling appLoad posts a
 * "jsLoaded" event on LiveEventBus, so native listeners learn the JS bundle is running.
 */
package cn.torrelin.partner.ui.react;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.device.DeviceManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.i9i9.model.LiveEventBus;
import cn.i9i9.reactlib.ReactActivity;
import cn.torrelin.partner.util.Utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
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
import com.seuic.misc.Misc;
import com.ut.device.UTDevice;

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
    public String getName() {
        return "RNDeviceInfos";
    }

    /**
     * Reads versionName from the package manager for this app's own package. Any failure, such as
     * the package lookup throwing, falls back to the literal "1.0.0".
     */
    public String getVersion(Context context) {
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
        }
        return "1.0.0";
    }

    /**
     * Chooses the identifier source by device model. Models whose upper-cased name contains
     * "CRUISE" or "AUTOID" use the serial from Misc. Models containing "DT50" use DeviceManager;
     * this test reads Build.MODEL unchanged, so it is case-sensitive. All other models use the
     * UTDevice utdid. Any exception from the vendor classes also falls back to the utdid, so
     * callers get a value whenever UTDevice succeeds.
     */
    private String getDeviceId() {
        try {
            String model = Build.MODEL.toUpperCase();
            if (model.contains("CRUISE") || model.contains("AUTOID")) {
                return new Misc().getSN();
            } else if (Build.MODEL.contains("DT50")) {
                return new DeviceManager().getDeviceId();
            } else {
                return UTDevice.getUtdid(getReactApplicationContext());
            }
        } catch (Exception e) {
            return UTDevice.getUtdid(getReactApplicationContext());
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        // Runs whenever React reads the module constants, so the "jsLoaded" event fires at that
        // point and again on each appLoad call.
        LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
        final Map<String, Object> constants = new HashMap<>();
        constants.put("debug", "release");
        // deviceId and mac are published empty; JS gets the identifier through the getDeviceId
        // promise method instead.
        constants.put("deviceId", "");
        constants.put("appVersion", getVersion(getReactApplicationContext()));
        constants.put("mac", "");
        constants.put("osVersion", Build.VERSION.RELEASE);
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
            promise.resolve(getDeviceId());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * The tel string goes to Uri.parse unchanged, so it must already carry its scheme, for example
     * "tel:10086". A null current activity throws inside the try block and rejects the promise.
     */
    @ReactMethod
    public void startCall(String tel, Promise promise) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(tel));
            getCurrentActivity().startActivity(intent);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Overlay permission only exists from API 23 (M), so older releases always resolve true. On
     * newer releases the result mirrors Settings.canDrawOverlays.
     */
    @ReactMethod
    public void hasSystemWindow(Promise promise) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getReactApplicationContext())) {
                    promise.resolve(false);
                } else {
                    promise.resolve(true);
                }
            } else {
                promise.resolve(true);
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isAccessibilitySettingsOn(Promise promise) {
        try {
            promise.resolve(Utils.isAccessibilitySettingsOn(getReactApplicationContext(), "cn.torrelin.partner.app.MyAccessibilityService"));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void jumpToSettingPage(Promise promise) {
        try {
            Utils.jumpToSettingPage(getReactApplicationContext());
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * If the overlay grant is missing, opens the system overlay settings screen for this package.
     * It resolves true at once, before the user decides, and nothing in this module reads the
     * activity result for request code 0.
     */
    @ReactMethod
    public void requestSystemWindow(Promise promise) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getReactApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
                    getCurrentActivity().startActivityForResult(intent, 0);
                    promise.resolve(true);
                    return;
                }
            }
            // Already granted, or below API 23 where no grant is needed.
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 启动 rn 界面
     */
    @ReactMethod
    public void startRN(ReadableMap readableMap, Promise promise) {
        try {
            Bundle toRnParams = new Bundle();
            // Falls back to the application context when no activity is in front, so the Intent
            // can still be built.
            Context activity = getCurrentActivity() == null ? getReactApplicationContext() : getCurrentActivity();
            Intent intent = new Intent(activity, ReactActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String field = iterator.nextKey();
                toRnParams.putString(field, readableMap.getString(field));
            }
            intent.putExtras(toRnParams);
            getReactApplicationContext().startActivity(intent);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Reads "data", "key" and "iv" from the map and encrypts them with AesCryptographer. The
     * resulting bytes are returned as lowercase hex, two characters per byte.
     */
    @ReactMethod
    public void AES(ReadableMap readableMap, Promise promise) {
        try {
            String content = readableMap.getString("data");
            String encKey = readableMap.getString("key");
            String iv = readableMap.getString("iv");
            StringBuffer hexString = new StringBuffer("");
            AesCryptographer cr = new AesCryptographer();
            byte[] encrypted = cr.encrypt(content, encKey, iv);
            for (int i = 0; i < encrypted.length; i++) {
                // Java bytes are signed. For example, byte -3 becomes -3 + 256 = 253 and prints as
                // "fd", while byte 5 gets a leading zero and prints as "05", so every byte takes
                // exactly two characters.
                int v = encrypted[i];
                if (v < 0) v += 256;
                if (v < 0x10) hexString.append("0");
                hexString.append(Integer.toHexString(v));
            }
            promise.resolve(hexString.toString());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void dismiss(Promise promise) {
        try {
            getCurrentActivity().finish();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Builds a presigned GET link for one object from temporary STS credentials, with no network
     * round trip needed to sign it.
     */
    @ReactMethod
    public void ossPrivateUrl(String objectKey, String accessKeyId, String accessKeySecret, String securityToken, String bucketName, String endpoint, Promise promise) {
        try {
            URI endpointURI = URI.create(endpoint.contains("://") ? endpoint : "https://" + endpoint);
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
            ClientConfiguration conf = new ClientConfiguration();
            ObjectURLPresigner presigner = new ObjectURLPresigner(endpointURI, credentialProvider, conf);
            // 3600 is the link lifetime passed to the presigner, one hour in seconds.
            promise.resolve(presigner.presignConstrainedURL(bucketName, objectKey, 3600L));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isNotificationEnabled(Promise promise) {
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(getReactApplicationContext());
            promise.resolve(manager.areNotificationsEnabled());
        } catch (Exception e) {
            // Unlike the other methods, a failure here resolves false instead of rejecting, so JS
            // always gets a boolean.
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void rsa(String content, String pubKey, Promise promise) {
        try {
            promise.resolve(Utils.rsaEncryptor(pubKey, content));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Sends the broadcast action "MapViewParent" from the current activity and returns no result
     * to JS.
     */
    @ReactMethod
    public void startNavi() {
        getCurrentActivity().sendBroadcast(new Intent("MapViewParent"));
    }

    /**
     * Casts the current activity to AppCompatActivity, finds the fragment tagged "routePlanTag"
     * and removes it. commitNow applies the removal synchronously. When no such fragment exists,
     * the transaction is dropped without a commit.
     */
    @ReactMethod
    public void exitRoutePlan() {
        FragmentManager fm = ((AppCompatActivity) getCurrentActivity()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("routePlanTag");
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitNow();
        }
    }

    @ReactMethod
    public void goNavi() {
    }

    @ReactMethod
    public void readerBarcode(String path, Promise promise) {
        try {
            File file = new File(path);
            if (file.exists()) {
                Result result = parseQRCodeBitmap(path);
                if (result != null && (!TextUtils.isEmpty(result.getText()))) {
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

    /**
     * Decodes the image at path and scans it with ZXing, with UTF-8 as the character-set hint. It
     * returns null when no code is found, because the reader's exception is swallowed. The first
     * decodeFile call only fills outWidth and outHeight; with inJustDecodeBounds set, it allocates
     * no pixels.
     */
    private Result parseQRCodeBitmap(final String path) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Scales the image down so its height lands near 400 pixels. For example, a
        // 1600-pixel-tall image gives 1600 / 400 = 4, which decodes at a quarter of each side. A
        // 300-pixel-tall image gives 0, which is clamped to 1 so the image decodes at full size.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Copies the ARGB pixels row by row, using the bitmap width as the stride, so
        // RGBLuminanceSource can turn them into luminance values.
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
}
