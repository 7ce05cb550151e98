/*
 * Exposes a Bluetooth printer to React Native as the RNPrint2 module. Each job is built as an
 * EscCommand buffer and sent through a DeviceConnFactoryManager. setPrinter closes any open
 * connection, builds a new manager for the given address and queues openPort on a ThreadPool;
 * getConnectInfo and portClose read or close that manager. Print methods append to the shared esc
 * field, which initPrinter creates and startPrint sends whole and then clears. So each job must
 * run initPrinter, then the append calls, then startPrint. Bridge methods report failure by
 * rejecting their promise with the caught exception.
 */
package cn.torrelin.partner.ui.react;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import cn.torrelin.partner.print.DeviceConnFactoryManager;
import cn.torrelin.partner.print.ThreadPool;
import cn.torrelin.partner.util.GsonUtil;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.smart.command.EscCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class RNPrint2Module extends ReactContextBaseJavaModule {
    /**
     * Port ID passed to every manager built in setPrinter; nothing in this class changes it from
     * 0.
     */
    private int id = 0;
    private ThreadPool threadPool;
    /**
     * Null until the first setPrinter call, and replaced with a new instance on each later call.
     */
    private DeviceConnFactoryManager deviceConnFactoryManager;

    public RNPrint2Module(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Closes only a manager that exists and reports connected, so calling it before setPrinter
     * does nothing.
     */
    private void closeport() {
        if (isConnected()) {
            deviceConnFactoryManager.closePort();
        }
    }

    private boolean isConnected() {
        return deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState();
    }

    @Override
    public String getName() {
        return "RNPrint2";
    }

    /**
     * Resolves true as soon as openPort has been handed to the pool, not when the connection is
     * made, so true does not mean connected; getConnectInfo reports the actual state. The old port
     * is closed first because the field is about to be overwritten and the old manager would then
     * be unreachable.
     */
    @ReactMethod
    public void setPrinter(String address, String name, Promise promise) {
        try {
            //关闭指定port
            closeport();
            deviceConnFactoryManager = new DeviceConnFactoryManager.Build()
                    //设置端口ID
                    .setId(id)
                    .setName(name)
                    //设置连接蓝牙的Mac地址
                    .setMacAddress(address)
                    //传入上下文
                    .build(getReactApplicationContext().getCurrentActivity());
            //端口连接
            threadPool = ThreadPool.getInstantiation();
            threadPool.addTask(deviceConnFactoryManager::openPort);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Resolves an empty map when setPrinter has never run. Otherwise it holds name, address and
     * connect, the last as the string "true" or "false" made by joining the boolean with an empty
     * string.
     */
    @ReactMethod
    public void getConnectInfo(Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            if (deviceConnFactoryManager != null) {
                map.putString("name", deviceConnFactoryManager.getName());
                map.putString("address", deviceConnFactoryManager.getMacAddress());
                map.putString("connect", deviceConnFactoryManager.getConnState() + "");
            }
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void selectPageMode(Promise promise) {
        try {
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setPageModePrintArea(int x, int y,int width,int height, Promise promise) {
        try {
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setPageModePrintDirection(int direction, Promise promise) {
        try {
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void printDataInPageMode(Promise promise) {
        try {
            promise.resolve(0);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void portOpen(String address, Promise promise) {
    }

    @ReactMethod
    public void portOpenWifi(String address, Promise promise) {
    }

    /**
     * Resolves true whether or not a port was open, since closeport skips a missing or unconnected
     * manager.
     */
    @ReactMethod
    public void portClose(Promise promise) {
        try {
            closeport();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void cutPaper(int model, int cutVolume, Promise promise) {
        try {
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Command buffer for the job in progress. It is null until initPrinter and set back to null by
     * startPrint, so any append call outside that window throws NullPointerException and rejects
     * its promise.
     */
    EscCommand esc;

    // 换行
    @ReactMethod
    public void printAndLineFeed(int cnt, Promise promise) {
        try {
            // The count is narrowed to a byte, so values past 127 wrap: 200 is sent as the byte
            // 0xC8, which reads as -56 in Java.
            esc.addPrintAndFeedLines((byte) cnt);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void initPrinter(int deviceNo, Promise promise) {
        try {
            // A fresh buffer replaces any commands left from a job that never reached startPrint.
            esc = new EscCommand();
            esc.addInitializePrinter();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void startPrint(Promise promise) {
        try {
            Vector<Byte> datas = esc.getCommand(); //发送数据
            // With no prior setPrinter call the manager is null, so this throws and the promise
            // rejects while esc still holds the job.
            deviceConnFactoryManager.sendDataImmediately(datas);
            // Clearing the buffer forces the next job to start with initPrinter.
            esc = null;
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setTextLineSpace(int sp, Promise promise) {
        try {
            esc.addSetLineSpacing((byte) sp);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setJustification(int pos, Promise promise) {
        try {
            // pos indexes the JUSTIFICATION enum by declaration order; a negative or too-large
            // value throws ArrayIndexOutOfBoundsException and rejects the promise.
            esc.addSelectJustification(EscCommand.JUSTIFICATION.values()[pos]);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void printTextMode(int font, int isBold,int indUnderline, Promise promise) {
        try {
            // font, isBold and indUnderline each index an enum by declaration order and throw on
            // out-of-range input; the second and last mode flags are fixed at OFF.
            esc.addSelectPrintModes(EscCommand.FONT.values()[font],
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.values()[isBold],
                    EscCommand.ENABLE.values()[indUnderline],
                    EscCommand.ENABLE.OFF);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印
    @ReactMethod
    public void printText(String text, int sizeMode, int fontStyle, int mode, int style, Promise promise) {
        try {
            esc.addText(text);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void printBarcode(String str, int align, int degree, Promise promise) {
        try {
            // The HRI position, height and width commands are placed in the buffer ahead of the
            // CODE128 data so they are already in effect when the barcode is printed.
            esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.NO_PRINT); // 设置字符的打印位置
            esc.addSetBarcodeHeight((byte) 60); // 设置条形码高度
            esc.addSetBarcodeWidth((byte) 1);
            esc.addCODE128(esc.genCodeB(str)); // 打印CODE128码
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setLeftMargin(int mode, Promise promise) {
        try {
            // mode is narrowed to a short, so values outside -32768 to 32767 wrap.
            esc.addSetLeftMargin((short) mode);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void printQRCode(String str, int alignment,int degree, Promise promise) {
        try {
            // Error correction level and module size go in before the data, and the data before
            // the print command, so the printer has the settings and content stored when it is
            // told to print.
            esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31);// 设置纠错等级
            esc.addSelectSizeOfModuleForQRCode((byte) 9);// 设置二维码块大小
            esc.addStoreQRCodeData(str);// 设置二维码内容
            esc.addPrintQRCode();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印图片
    @ReactMethod
    public void printQRBitmap(String str, int size, int sx, int sy, Promise promise) {
        // Renders the QR code on the phone rather than with printer QR commands. ZXing builds a
        // BitMatrix from UTF-8 text, set modules become opaque black pixels, and every other pixel
        // stays 0, which is fully transparent in ARGB.
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
            // Width and height are read back from the matrix rather than reusing size, since ZXing
            // can return a larger matrix when the code needs more room than size allows. For a 200
            // by 200 result the pixel array holds 40,000 entries, indexed row by row as y × width
            // + x.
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
            esc.addRastBitImageWithMethod(bm, width, 0, 0);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印图片
    @ReactMethod
    public void printBase64Bitmap(String str, int size, int offx,int offy, Promise promise) {
        // Decodes the Base64 text, then stretches the image onto a size-by-size bitmap, ignoring
        // its aspect ratio. If the bytes are not an image, decodeByteArray returns null and
        // getConfig throws, rejecting the promise.
        try {
            byte[] decodedString = Base64.decode(str, Base64.DEFAULT);
            Bitmap original = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            final Bitmap bm = Bitmap.createBitmap(size, size, original.getConfig());
            final Canvas canvas = new Canvas(bm);
            canvas.drawBitmap(original, null, new Rect(0, 0, bm.getWidth(), bm.getHeight()), null);
            esc.addRastBitImageWithMethod(bm, 320, 0, 0);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }


    // 打印图片
    @ReactMethod
    public void printBase64Bitmap2(String str, int w,int h, int offx,int offy, Promise promise) {
        // Same as printBase64Bitmap but the target is w by h. A 400×200 source drawn into w=200,
        // h=100 keeps its proportions, while w=200, h=200 would stretch it vertically.
        try {
            byte[] decodedString = Base64.decode(str, Base64.DEFAULT);
            Bitmap original = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            final Bitmap bm = Bitmap.createBitmap(w, h, original.getConfig());
            final Canvas canvas = new Canvas(bm);
            canvas.drawBitmap(original, null, new Rect(0, 0, bm.getWidth(), bm.getHeight()), null);
            esc.addRastBitImageWithMethod(bm, 320, 0, 0);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印图片
    @ReactMethod
    public void printImageFileBitmap(String str, int size, int offx,int offy, Promise promise) {
        // str is opened from the app's assets, not the filesystem; a missing asset makes toBitmap
        // return null, and that null is what gets passed on to addRastBitImageWithMethod.
        try {
            esc.addRastBitImageWithMethod(toBitmap(str, size, size), 320, 0, 0);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    // 打印图片
    @ReactMethod
    public void printImageFileBitmap2(String str, int size, int offx,int offy, Promise promise) {
        try {
            // str is a filesystem path, read through fileToBitmap.
            esc.addRastBitImageWithMethod(fileToBitmap(str, size, size), 320, 0, 0);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Resolves the result of getData(), serialized to JSON by GsonUtil and read right after
     * doDiscovery returns.
     */
    @ReactMethod
    public void getBluetoothAdapter(Promise promise) {
        try {
            Bluetooth bluetooth = Bluetooth.getBluetooth(getReactApplicationContext());
            bluetooth.doDiscovery();
            promise.resolve(GsonUtil.toJson(bluetooth.getData()));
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
     * Reads str as an asset path. An IOException is swallowed and becomes a null return rather
     * than an exception. A stream that opens but does not decode leaves original null, and
     * getConfig then throws.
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
     * Filesystem counterpart of toBitmap: a missing or unreadable file yields null, and a decoded
     * image is stretched to exactly w by h.
     */
    public Bitmap fileToBitmap(String str, int w, int h) {
        FileInputStream bfile = null;
        try {
            File file = new File(str);
            //以文件流的形式读取这个文件，然后使用BitmapFactory.decodeStream()方法实例化Bitmap。
            bfile = new FileInputStream(file);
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
     * Returns cnSize spaces, e.g. 3 gives three spaces; zero or a negative count gives an empty
     * string.
     */
    public static String toEn(int cnSize) {
        String res = "";
        for (int i = 0; i < cnSize; i++)
            res += " ";
        return res;
    }

    /**
     * Shifts each char below 127 to the full-width block by adding 65248 (0xFEE0): 'A' (65)
     * becomes 65313, U+FF21. Space is tested first because its full-width form is the ideographic
     * space 12288, not 32 + 65248.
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
     * Reverse of toSBC: chars 65281 to 65374 drop by 65248 back to 33 to 126, so 65313 returns to
     * 'A' (65), and the ideographic space 12288 becomes 32. Everything else is left unchanged.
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
