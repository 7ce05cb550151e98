package cn.torrelin.partner.ui.react;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;
import java.util.function.Consumer;

import cn.torrelin.partner.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JavaArguments.class)
public class RNPrint2ModuleTest {
    private static final String MAC = "00:11:22:33:44:55";
    private RNPrint2Module module;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        module = new RNPrint2Module(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static Host.Result call(Consumer<Promise> method) {
        Host.Result result = new Host.Result();
        method.accept(result);
        return result;
    }

    private String connected() {
        return ((ReadableMap) call(module::getConnectInfo).value).getString("connect");
    }

    @Test
    public void printsAReceiptOnTheBluetoothPrinter() throws Exception {
        assertEquals(true, call(p -> module.setPrinter(MAC, "GP-58", p)).value);
        Host.waitFor(() -> "true".equals(connected()));
        call(p -> module.initPrinter(0, p));
        call(p -> module.setJustification(1, p));
        call(p -> module.printText("合计12.50", 0, 0, 0, 0, p));
        call(p -> module.printQRCode("T1001", 0, 0, p));
        assertEquals(true, call(module::startPrint).value);

        InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        byte[] text = "合计12.50".getBytes(Charset.forName("GB18030"));
        byte[] head = new byte[5 + text.length];
        System.arraycopy(new byte[]{0x1B, 0x40, 0x1B, 0x61, 1}, 0, head, 0, 5);
        System.arraycopy(text, 0, head, 5, text.length);
        byte[] start = new byte[head.length];
        System.arraycopy(sent, 0, start, 0, start.length);
        assertArrayEquals(head, start);
        assertTrue(new String(sent, "ISO-8859-1").endsWith("\u001d(k\u0008\u00001P0T1001\u001d(k\u0003\u00001Q0"));
    }

    @Test
    public void aPrinterThatDoesNotConnectRejectsThePrint() throws IOException {
        socket.close();
        call(p -> module.setPrinter(MAC, "GP-58", p));
        call(p -> module.initPrinter(0, p));
        assertEquals("false", connected());
        assertEquals("printer " + MAC + " is not connected", call(module::startPrint).error);
    }

    @Test
    public void listsPairedPrintersThenTheFoundOnes() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance(MAC), found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(paired).setName("GP-58");
        shadowOf(found).setName("XP-80");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));

        assertEquals("[{\"name\":\"GP-58\",\"address\":\"" + MAC + "\"}]", call(module::getBluetoothAdapter).value);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ShadowLooper.idleMainLooper();
        assertTrue(((String) call(module::getBluetoothAdapter).value).endsWith("{\"name\":\"XP-80\",\"address\":\"66:77:88:99:AA:BB\"}]"));
    }
}
