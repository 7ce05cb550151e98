/*
 * Exposes a printer to React Native as the RNPrint module by forwarding each call to static
 * methods of the Print library. The port, page mode and text settings therefore live inside Print,
 * not in this class. Port methods open a Bluetooth or WiFi connection by address string, and text,
 * layout and cut calls pass their arguments straight to Print. Images are built here as Bitmaps
 * before PrintBitmap. Bluetooth scanning reports each device to JavaScript as an event. Methods
 * resolve with Print's own return value or a fixed value, and reject with any caught exception.
 */
package cn.torrelin.partner.ui.react;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import cn.torrelin.partner.app.PartnerApp;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import print.Print;

public class RNPrintModule extends ReactContextBaseJavaModule {

    public RNPrintModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNPrint";
    }

    /**
     * The four page-mode methods each resolve 0 whatever Print does, unlike portOpen, cutPaper and
     * printAndLineFeed, which resolve Print's own return value.
     */
    @ReactMethod
    public void selectPageMode(Promise promise) {
        try {
            Print.SelectPageMode();// 选择页模式
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setPageModePrintArea(int x, int y,int width,int height, Promise promise) {
        try {
            Print.SetPageModePrintArea(x, y, width, height);//选择区域
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setPageModePrintDirection(int direction, Promise promise) {
        try {
            Print.SetPageModePrintDirection(direction);//选择打印方向
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void printDataInPageMode(Promise promise) {
        try {
            Print.PrintDataInPageMode();//打印并退出
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Resolves whatever Print.PortOpen returns, unchanged, so JavaScript must inspect that value
     * to learn whether the port opened; only an exception rejects.
     */
    @ReactMethod
    public void portOpen(String address, Promise promise) {
        try {
            promise.resolve(Print.PortOpen(getReactApplicationContext(), address));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void portOpenWifi(String address, Promise promise) {
        try {
            // Builds a descriptor of the form "WiFi,<address>,9100", so the same PortOpen call
            // serves both the Bluetooth address and the WiFi case.
            promise.resolve(Print.PortOpen(getReactApplicationContext(), "WiFi" + "," + address + "," + "9100"));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void portClose(Promise promise) {
        try {
            Print.PortClose();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 切纸模式，0表示切纸，1表示走纸后切纸
    @ReactMethod
    public void cutPaper(int model, int cutVolume, Promise promise) {
        try {
            promise.resolve(Print.CutPaper(model, cutVolume));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 换行
    @ReactMethod
    public void printAndLineFeed(Promise promise) {
        // Unlike the RNPrint2 version this takes no line count; it resolves with
        // Print.PrintAndLineFeed's return value.
        try {
            promise.resolve(Print.PrintAndLineFeed());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void initPrinter(Promise promise) {
        try {
            // LanguageEncode is a static field on Print, so this encoding stays set for every
            // later call in the process, not just the current job. The line space and
            // justification set here can be changed afterwards through setTextLineSpace and
            // setJustification.
            Print.LanguageEncode = "gb2312";
            Print.SetCharacterSet((byte) 0);
            Print.SelectCharacterFont((byte) 0);
            Print.SetTextLineSpace((byte) 80);
            Print.SetJustification(1);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setTextLineSpace(int sp, Promise promise) {
        try {
            // The int is narrowed to a byte, so 300 is sent as 44 (300 - 256).
            Print.SetTextLineSpace((byte) sp);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setJustification(int pos, Promise promise) {
        try {
            Print.SetJustification(pos);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印
    @ReactMethod
    public void printText(String text, int sizeMode, int fontStyle, int mode, Promise promise) {
        try {
            Print.PrintText(text, sizeMode, fontStyle, mode);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setLeftMargin(int mode, Promise promise) {
        try {
            Print.SetLeftMargin(mode);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Argument order is degree, alignment, then zhongijibie, which differs from RNPrint2's
     * printQRCode(str, alignment, degree); JavaScript code calling both modules must pass them in
     * different orders.
     */
    @ReactMethod
    public void printQRCode(String str, int degree, int alignment, int zhongijibie, Promise promise) {
        try {
            Print.PrintQRCode(str, degree, alignment, zhongijibie);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印图片
    @ReactMethod
    public void printQRBitmap(String str, int size, int sx, int sy, Promise promise) {
        // Builds the QR bitmap the same way as RNPrint2: a ZXing matrix, opaque black for set
        // modules and transparent elsewhere. Here sx and sy are passed on to PrintBitmap along
        // with it.
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
            }
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bm.setPixels(pixels, 0, width, 0, 0, width, height);
            Print.PrintBitmap(bm, sx, sy);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印图片
    @ReactMethod
    public void printBase64Bitmap(String str, int size, int sx, int sy, Promise promise) {
        // Stretches the decoded image to size by size; content that is not an image leaves
        // original null, and the promise rejects at getConfig.
        try {
            byte[] decodedString = Base64.decode(str, Base64.DEFAULT);
            Bitmap original = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            final Bitmap bm = Bitmap.createBitmap(size, size, original.getConfig());
            final Canvas canvas = new Canvas(bm);
            canvas.drawBitmap(original, null, new Rect(0, 0, bm.getWidth(), bm.getHeight()), null);
            Print.PrintBitmap(bm, sx, sy);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印图片
    @ReactMethod
    public void printImageFileBitmap(String str, int size, int sx, int sy, Promise promise) {
        try {
            // toBitmap returns null when the asset cannot be opened, and that null is handed to
            // PrintBitmap.
            Print.PrintBitmap(toBitmap(str, size, size), sx, sy);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getBluetoothAdapter(Promise promise) {
        try {
            Bluetooth bluetooth = Bluetooth.getBluetooth(getReactApplicationContext());
            bluetooth.doDiscovery();
            // Each result is emitted as a "bluetooth_notify" event holding one key, address mapped
            // to name. Results arrive only as events. The promise just resolves true.
            bluetooth.getData((address, name) -> {
                WritableMap params = Arguments.createMap();
                params.putString(address, name);
                // The context used for emitting is fetched through the application's React
                // instance manager on each result, not from this module's own context.
                PartnerApp.getApplication().getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("bluetooth_notify", params);
            });
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void unRegisterBluetooth(Promise promise) {
        try {
            Bluetooth bluetooth = Bluetooth.getBluetooth(getReactApplicationContext());
            bluetooth.disReceiver();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Opens str from the app's assets and stretches it to w by h; an IOException yields null
     * instead of throwing.
     */
    public Bitmap toBitmap(String str, int w, int h) {
        InputStream bfile = null;
        try {
            bfile = getReactApplicationContext().getAssets().open(str);
        } catch (IOException e) {
        }
        if (bfile == null)
            return null;
        Bitmap original = BitmapFactory.decodeStream(bfile);
        Bitmap bm = Bitmap.createBitmap(w, h, original.getConfig());
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(original, null, new Rect(0, 0, bm.getWidth(), bm.getHeight()), null);
        return bm;
    }

    /**
     * Returns cnSize spaces; a count of zero or less returns an empty string.
     */
    public static String toEn(int cnSize) {
        String res = "";
        for (int i = 0; i < cnSize; i++)
            res += " ";
        return res;
    }

    /**
     * Same mapping as RNPrint2.toSBC: '1' (49) plus 65248 gives 65297, the full-width digit one,
     * and a space becomes 12288.
     */
    public static String toSBC(String input) {
        // 半角转全角：
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }

    /**
     * Inverse of toSBC: 65297 minus 65248 gives 49, '1', and 12288 becomes a plain space.
     */
    public static String toDBC(String input) {
        // 全角转半角：
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

}
