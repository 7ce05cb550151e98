/*
 * Turns a drawn pattern into a SHA-1 digest of its cell indexes, so a pattern can be kept and
 * compared as a hash. For cells 0, 4, 8 the input bytes are {0, 4, 8}.
 */
package cn.torrelin.partner.widget.lockpattern.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import cn.torrelin.partner.widget.lockpattern.widget.LockPatternView;

public class LockPatternUtil {

    /**
     * SHA-1 of the pattern's cell indexes, one byte each, in drawing order.
     */
    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) pattern.get(i).getIndex();
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }
}
