// Stand-in for the printer vendor's ESC/POS command builder (not served here): appends real ESC/POS bytes.
package com.smart.command;

import android.graphics.Bitmap;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

public class EscCommand {
    public enum JUSTIFICATION { LEFT, CENTER, RIGHT }

    public enum FONT { FONTA, FONTB }

    public enum ENABLE { OFF, ON }

    public enum HRI_POSITION { NO_PRINT, ABOVE, BELOW, ABOVE_AND_BELOW }

    private static final Charset TEXT = Charset.forName("GB18030");
    private final Vector<Byte> command = new Vector<>();

    private void add(int... bytes) {
        for (int b : bytes) command.add((byte) b);
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) command.add(b);
    }

    public Vector<Byte> getCommand() { return command; }

    public void addInitializePrinter() { add(0x1B, 0x40); }

    public void addPrintAndFeedLines(byte lines) { add(0x1B, 0x64, lines); }

    public void addSetLineSpacing(byte dots) { add(0x1B, 0x33, dots); }

    public void addSelectJustification(JUSTIFICATION j) { add(0x1B, 0x61, j.ordinal()); }

    /** ESC ! n. */
    public void addSelectPrintModes(FONT font, ENABLE doubleWidth, ENABLE emphasized, ENABLE underline, ENABLE doubleHeight) {
        add(0x1B, 0x21, font.ordinal() | emphasized.ordinal() << 3 | doubleHeight.ordinal() << 4 | doubleWidth.ordinal() << 5 | underline.ordinal() << 7);
    }

    public void addText(String text) { add(text.getBytes(TEXT)); }

    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) { add(0x1D, 0x48, position.ordinal()); }

    public void addSetBarcodeHeight(byte dots) { add(0x1D, 0x68, dots); }

    public void addSetBarcodeWidth(byte width) { add(0x1D, 0x77, width); }

    /** GS k 73; the data starts with its code set, as genCodeB gives. */
    public void addCODE128(String data) {
        byte[] d = data.getBytes(StandardCharsets.ISO_8859_1);
        add(0x1D, 0x6B, 73, d.length);
        add(d);
    }

    public String genCodeB(String content) { return "{B" + content.replace("{", "{{"); }

    public void addSetLeftMargin(short dots) { add(0x1D, 0x4C, dots, dots >> 8); }

    /** level 0x30-0x33 = L, M, Q, H. */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) { add(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, level); }

    public void addSelectSizeOfModuleForQRCode(byte dots) { add(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, dots); }

    public void addStoreQRCodeData(String content) {
        byte[] d = content.getBytes(StandardCharsets.UTF_8);
        add(0x1D, 0x28, 0x6B, d.length + 3, d.length + 3 >> 8, 0x31, 0x50, 0x30);
        add(d);
    }

    public void addPrintQRCode() { add(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30); }

    /**
     * GS v 0 raster image of the bitmap scaled to width dots; mode 0-3 = normal, double width, double height,
     * quadruple; method 0 = threshold, else Floyd-Steinberg dithering. Transparent pixels are white.
     */
    public void addRastBitImageWithMethod(Bitmap bitmap, int width, int mode, int method) {
        int w = Math.max(1, width), h = Math.max(1, Math.round(bitmap.getHeight() * (float) w / bitmap.getWidth()));
        int[] px = new int[w * h];
        Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(px, 0, w, 0, 0, w, h);
        float[] lum = new float[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i], a = c >>> 24;
            float l = 0.299f * (c >> 16 & 0xFF) + 0.587f * (c >> 8 & 0xFF) + 0.114f * (c & 0xFF);
            lum[i] = 255 - a * (255 - l) / 255;
        }
        int bw = (w + 7) / 8;
        add(0x1D, 0x76, 0x30, mode & 3, bw, bw >> 8, h, h >> 8);
        byte[] row = new byte[bw];
        for (int y = 0; y < h; y++) {
            Arrays.fill(row, (byte) 0);
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                boolean black = lum[i] < 128;
                if (black) row[x >> 3] |= 0x80 >> (x & 7);
                if (method != 0) {
                    float err = lum[i] - (black ? 0 : 255);
                    if (x + 1 < w) lum[i + 1] += err * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) lum[i + w - 1] += err * 3 / 16;
                        lum[i + w] += err * 5 / 16;
                        if (x + 1 < w) lum[i + w + 1] += err / 16;
                    }
                }
            }
            add(row);
        }
    }
}
