/*
 * Computes a file's MD5 as uppercase hexadecimal by memory-mapping the file in windows and feeding
 * each window to one MessageDigest. PackageVersion compares the result with server checksums using
 * equalsIgnoreCase, so the letter case does not matter.
 */
package cn.i9i9.reactlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileMD5 {


    /**
     * 通过大文件的块读取方式 计算文件的md5
     *
     * @param file 文件
     * @return 文件的md5码
     */
    public static String getMd5ByFile(File file) {
        int mappedBufferSize = 500 * 1024 * 1024; // 每次映射500M大小
        StringBuilder uStringBuilder = new StringBuilder();
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            FileChannel fileChannel = in.getChannel();
            long fileLength = file.length();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // Each pass maps at most 500 MB starting at offset, so a 1200 MB file is digested as
            // windows of 500, 500 and 200 MB. A zero-length file skips the loop and still yields
            // the digest of no input.
            for (long offset = 0; offset < fileLength; ) {
                long remainFileSize = fileLength - offset;
                long effectiveSize = mappedBufferSize <= remainFileSize ? mappedBufferSize : remainFileSize;
                MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, offset, effectiveSize);
                offset = offset + effectiveSize; // offset 增加相应的大小
                messageDigest.update(buffer);
            }
            byte[] md5Bytes = messageDigest.digest();
            for (int i = 0; i < md5Bytes.length; ++i) {
                uStringBuilder.append(byteToChars(md5Bytes[i]));
            }

        } catch (Exception e) {
            // Any failure is printed, and whatever was appended so far is returned, usually an
            // empty string, which will not match a checksum.
            e.printStackTrace();

        } finally {

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // 16进制计算获取
        return uStringBuilder.toString();
    }

    // 将md5 二位运算变成十六进制的字符串
    private static char[] byteToChars(byte b) {
        char arr[] = new char[2];
        // The byte is sign-extended to int, so masking with 0xF0 before shifting keeps the high
        // nibble in 0..15. For example, byte 0x3A gives '3' and 'A', and byte -1 gives 'F' and
        // 'F'.
        arr[0] = intToChart((b & 0xF0) >> 4);
        arr[1] = intToChart(b & 0xF);
        return arr;
    }

    private static char intToChart(int i) {
        if (i >= 0 && i <= 15) {
            return (char) (i < 10 ? i + '0' : i + 'A' - 10);
        }

        return ' ';
    }
}
