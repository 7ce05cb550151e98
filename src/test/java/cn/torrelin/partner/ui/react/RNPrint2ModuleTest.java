package cn.torrelin.partner.ui.react;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.torrelin.partner.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RNPrint2, called as the JS of the app's RN screen calls it, printing on a Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class RNPrint2ModuleTest {
    private static final String MAC = "00:11:22:33:44:55";
    private ReactContext rn;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        Host.start();
        Robolectric.buildActivity(ReactActivity.class).setup();
        rn = Host.rn();
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private Object print(String method, Object... args) {
        return Host.js(rn, "RNPrint2", method, args).get(1);
    }

    private String connected() {
        return ((ReadableMap) print("getConnectInfo")).getString("connect");
    }

    @Test
    public void printsAReceiptOnTheBluetoothPrinter() throws Exception {
        assertEquals(true, print("setPrinter", MAC, "GP-58"));
        Host.waitFor(() -> "true".equals(connected()));
        print("initPrinter", 0);
        print("setJustification", 1);
        print("printText", "合计12.50", 0, 0, 0, 0);
        print("printQRCode", "T1001", 0, 0);
        assertEquals(true, print("startPrint"));

        InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
        byte[] sent = new byte[sink.available()], text = "合计12.50".getBytes(Charset.forName("GB18030"));
        byte[] head = new byte[5 + text.length], start = new byte[head.length];
        System.arraycopy(new byte[]{0x1B, 0x40, 0x1B, 0x61, 1}, 0, head, 0, 5);
        System.arraycopy(text, 0, head, 5, text.length);
        sink.read(sent);
        System.arraycopy(sent, 0, start, 0, start.length);
        assertArrayEquals(head, start);
        assertTrue(new String(sent, "ISO-8859-1").endsWith("\u001d(k\u0008\u00001P0T1001\u001d(k\u0003\u00001Q0"));
        // The buffer went with the job: a barcode before the next initPrinter is refused.
        assertEquals("reject", Host.js(rn, "RNPrint2", "printBarcode", "T1001", 0, 0).get(0));
    }

    @Test
    public void qrBitmapScansAsItsChineseText() throws Exception {
        print("setPrinter", MAC, "GP-58");
        Host.waitFor(() -> "true".equals(connected()));
        print("initPrinter", 0);
        print("printQRBitmap", "门店收银", 60, 0, 0);
        print("startPrint");
        InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        // ESC @, then GS v 0 m xL xH yL yH and the raster rows, a set bit a black dot.
        int bw = sent[6] & 0xFF | (sent[7] & 0xFF) << 8, h = sent[8] & 0xFF | (sent[9] & 0xFF) << 8;
        int[] px = new int[bw * 8 * h];
        for (int i = 0; i < px.length; i++) px[i] = (sent[10 + i / 8] & 0x80 >> i % 8) != 0 ? 0xFF000000 : 0xFFFFFFFF;
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bw * 8, h, px)));
        assertEquals("门店收银", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void aPrinterThatDoesNotConnectRejectsThePrint() throws IOException {
        socket.close();
        print("setPrinter", MAC, "GP-58");
        print("initPrinter", 0);
        assertEquals("false", connected());
        List<Object> settled = Host.js(rn, "RNPrint2", "startPrint");
        assertEquals(asList("reject", "printer " + MAC + " is not connected"), asList(settled.get(0), ((Throwable) settled.get(1)).getMessage()));
    }

    @Test
    public void listsPairedPrintersThenTheFoundOnes() {
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance(MAC), found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(paired).setName("GP-58");
        shadowOf(found).setName("XP-80");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));

        assertEquals("[{\"name\":\"GP-58\",\"address\":\"" + MAC + "\"}]", print("getBluetoothAdapter"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ShadowLooper.idleMainLooper();
        assertTrue(((String) print("getBluetoothAdapter")).endsWith("{\"name\":\"XP-80\",\"address\":\"66:77:88:99:AA:BB\"}]"));
    }
}
