// Stand-in for the vendor's static ESC/POS printer SDK (not served here); a printer is a device: every call is
// recorded in SENT and answers success (0).
package print;

import android.content.Context;
import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Print {
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());
    public static String LanguageEncode = "gb2312";

    private static int sent(String call, Object... args) {
        SENT.add(call + Arrays.toString(args));
        return 0;
    }

    public static int PortOpen(Context context, String port) { return sent("PortOpen", port); }

    public static int PortClose() { return sent("PortClose"); }

    public static int SelectPageMode() { return sent("SelectPageMode"); }

    public static int SetPageModePrintArea(int x, int y, int width, int height) { return sent("SetPageModePrintArea", x, y, width, height); }

    public static int SetPageModePrintDirection(int direction) { return sent("SetPageModePrintDirection", direction); }

    public static int PrintDataInPageMode() { return sent("PrintDataInPageMode"); }

    public static int CutPaper(int mode, int distance) { return sent("CutPaper", mode, distance); }

    public static int PrintAndLineFeed() { return sent("PrintAndLineFeed"); }

    public static int SetCharacterSet(byte set) { return sent("SetCharacterSet", set); }

    public static int SelectCharacterFont(byte font) { return sent("SelectCharacterFont", font); }

    public static int SetTextLineSpace(byte space) { return sent("SetTextLineSpace", space); }

    public static int SetJustification(int justification) { return sent("SetJustification", justification); }

    public static int PrintText(String text, int size, int style, int mode) { return sent("PrintText", text, size, style, mode, LanguageEncode); }

    public static int SetLeftMargin(int margin) { return sent("SetLeftMargin", margin); }

    public static int PrintQRCode(String data, int size, int alignment, int level) { return sent("PrintQRCode", data, size, alignment, level); }

    public static int PrintBitmap(Bitmap bitmap, int x, int y) { return sent("PrintBitmap", bitmap.getWidth() + "x" + bitmap.getHeight(), x, y); }
}
