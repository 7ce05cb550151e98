package cn.torrelin.partner.ui.react;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.torrelin.partner.Host;
import print.Print;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** RNPrint, called as the JS of the app's RN screen calls it, printing through the printer SDK. */
@RunWith(RobolectricTestRunner.class)
public class RNPrintModuleTest {
    @Test
    public void printsOnAWifiPrinterThroughThePrinterSdk() {
        Host.start();
        Robolectric.buildActivity(ReactActivity.class).setup();
        ReactContext rn = Host.rn();
        Print.SENT.clear();
        assertEquals(asList("resolve", 0), Host.js(rn, "RNPrint", "portOpenWifi", "192.168.1.50"));
        Host.js(rn, "RNPrint", "initPrinter");
        Host.js(rn, "RNPrint", "printText", "合计12.50", 0, 1, 0);
        // Ten Chinese characters are 30 bytes of UTF-8: a version 2 QR code, 25 modules and the margin (as "?" they'd fit version 1).
        Host.js(rn, "RNPrint", "printQRBitmap", "门店收银门店收银门店", 1, 0, 0);
        assertEquals(asList("resolve", 0), Host.js(rn, "RNPrint", "cutPaper", 1, 3));
        assertEquals(asList("PortOpen[WiFi,192.168.1.50,9100]", "SetCharacterSet[0]", "SelectCharacterFont[0]", "SetTextLineSpace[80]",
                "SetJustification[1]", "PrintText[合计12.50, 0, 1, 0, gb2312]", "PrintBitmap[33x33, 0, 0]", "CutPaper[1, 3]"), Print.SENT);
    }
}
