package cn.torrelin.partner.ui.react;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.torrelin.partner.Host;
import print.Print;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RNPrintModuleTest {
    @Test
    public void printsOnAWifiPrinterThroughThePrinterSdk() {
        RNPrintModule module = new RNPrintModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        Print.SENT.clear();
        Host.Result open = new Host.Result();
        module.portOpenWifi("192.168.1.50", open);
        module.initPrinter(new Host.Result());
        module.printText("合计12.50", 0, 1, 0, new Host.Result());
        Host.Result cut = new Host.Result();
        module.cutPaper(1, 3, cut);

        assertEquals(0, open.value);
        assertEquals(0, cut.value);
        assertEquals(Arrays.asList("PortOpen[WiFi,192.168.1.50,9100]", "SetCharacterSet[0]", "SelectCharacterFont[0]",
                "SetTextLineSpace[80]", "SetJustification[1]", "PrintText[合计12.50, 0, 1, 0, gb2312]", "CutPaper[1, 3]"), Print.SENT);
    }
}
