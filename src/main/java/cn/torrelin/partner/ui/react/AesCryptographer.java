/*
 * Encrypts text with AES in CBC mode and returns raw bytes, which PKCS5 padding sizes to whole
 * 16-byte blocks: 5 bytes of data give 16, exactly 16 give 32. Each call makes a fresh Cipher.
 */
package cn.torrelin.partner.ui.react;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a UTF-8 key (16, 24 or 32 bytes) and a 16-byte iv.
 */
public class AesCryptographer {
    public byte[] encrypt(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
}
