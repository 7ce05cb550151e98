/*
 * Exposes a React Native module to JavaScript that does RSA encryption and decryption with
 * base64-encoded keys and data. Each crypto call builds a fresh KeyFactory and Cipher, so no state
 * is shared between calls. Each call reports its outcome only through its promise: resolved with
 * the text result, or rejected with the thrown exception. A private helper decodes a barcode from
 * an image file with ZXing after shrinking the image.
 */
package cn.i9i9.reactlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RNGlobalModule extends ReactContextBaseJavaModule {


    public RNGlobalModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    /**
     * Takes plaintext and a base64 public key and resolves with base64 ciphertext. PKCS#1 v1.5
     * encryption padding is randomized, so the same text encrypted twice gives different output;
     * only decrypt with the matching private key reverses it.
     */
    @ReactMethod
    public void encrypt(String data, String key, Promise promise) throws Exception {
        try {
            //base64编码的公钥
            byte[] decoded = Base64.decodeBase64(key);
            // The key must be base64 of an X.509 SubjectPublicKeyInfo encoding. Any other encoding
            // fails in generatePublic, and the promise is rejected.
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
            //RSA加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // The whole UTF-8 plaintext goes through one doFinal, so it must fit in a single RSA block
            // for the key size (a longer one rejects). The ciphertext goes back to JS as base64.
            promise.resolve(Base64.encodeBase64String(cipher.doFinal(data.getBytes("UTF-8"))));
        } catch (Exception e) {
            // Any exception, such as bad base64, a wrong key format or input that is too long,
            // ends here as a rejection instead of escaping to the bridge.
            promise.reject(e);
        }
    }

    /**
     * Reverse of encrypt: data is the base64 ciphertext and privateKey the base64 key; resolves
     * with the recovered plaintext as a string.
     */
    @ReactMethod
    public void decrypt(String data, String privateKey, Promise promise) throws Exception {
        try {
            // The ciphertext arrives as base64 text, so it is turned back into raw bytes before
            // decryption.
            byte[] inputByte = Base64.decodeBase64(data.getBytes("UTF-8"));

            //base64编码的私钥
            byte[] decoded = Base64.decodeBase64(privateKey);
            // The private key must be base64 of a PKCS#8 encoding; another key or ciphertext rejects.
            RSAPrivateKey priKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decoded));
            //RSA解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            // A wrong key or corrupted ciphertext fails the padding check in doFinal and is caught
            // below.
            promise.resolve((new String(cipher.doFinal(inputByte))));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.RNGlobal, so changing this string breaks
        // every JS caller.
        return "RNGlobal";
    }

    @ReactMethod
    public void exitPromise(Promise promise) {
        promise.reject(new RuntimeException());
    }

    @ReactMethod
    public void globalPromise(Promise promise) {
        promise.reject(new RuntimeException());
    }

    @ReactMethod
    public void md5(String path, Promise promise) {
        promise.reject(new RuntimeException());
    }

    @ReactMethod
    public void getGlobal(Callback onSuccessBack, Callback onErrorBack) {

    }

    @ReactMethod
    public void exit(Callback onSuccessBack, Callback onErrorBack) {

    }

    /**
     * Decodes one barcode from an image file and returns null when none is found.
     */
    private Result parseQRCodeBitmap(String bitmapPath) {

        // 解析二维码
        // 用于设置QR二维码参数
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        // 设置编码方式
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");


        // The first decode with inJustDecodeBounds only fills outWidth and outHeight without
        // loading pixels, so the sample size can be chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        BitmapFactory.decodeFile(bitmapPath, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Integer division aims at roughly 400 px of height. A 1600 px tall image gives 4 and is
        // decoded at a quarter size; anything under 400 px gives 0, which the next check raises to
        // 1 (full size).
        int sampleSize = (int) (options.outHeight / 400);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        Bitmap scanBitmap = BitmapFactory.decodeFile(bitmapPath, options);
        // ZXing reads one packed ARGB int per pixel, row by row. The stride equals the width, so
        // rows sit back to back in the array.
        int[] pixels = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
        scanBitmap.getPixels(pixels, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white per local block, which copes with
        // uneven lighting.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader multiFormatReader = new MultiFormatReader();

        Result result = null;
        try {
            // MultiFormatReader tries every format it supports, and the CHARACTER_SET hint makes
            // it read the payload as UTF-8. A not-found or other decode failure is swallowed and
            // leaves result null.
            result = multiFormatReader.decode(binaryBitmap, hints);
        } catch (Exception ignored) {
        }

        return result;
    }

}
