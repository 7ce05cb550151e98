/*
 * Gathers Bluetooth devices into one process-wide list without duplicates. doDiscovery adds the
 * paired devices, registers a receiver for found-device broadcasts once, and restarts discovery.
 * Each device goes through add, which drops repeats by address and passes new ones to the current
 * callback. getData(callback) replays the list and keeps the callback for later finds, so it works
 * before or after discovery. disReceiver stops the receiver and discovery but keeps the list and
 * the callback.
 */
package cn.torrelin.partner.ui.react;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds Bluetooth printers: the paired devices at once, then those that discovery finds. Each
 * device is kept as {name, address} and handed to the callback as (address, name).
 */
public class Bluetooth {
    public interface Callback {
        void onData(String address, String name);
    }

    private static Bluetooth bluetooth;
    private final Context context;
    private final List<Map<String, String>> data = new ArrayList<>();
    private Callback callback;
    private boolean registered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            add(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    private Bluetooth(Context context) {
        // The application context outlives any screen, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized Bluetooth getBluetooth(Context context) {
        if (bluetooth == null) bluetooth = new Bluetooth(context);
        return bluetooth;
    }

    public synchronized void doDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : adapter.getBondedDevices()) add(device);
        // The flag stops a second doDiscovery from registering the receiver twice.
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registered = true;
        }
        // Cancelling first makes a repeat call begin a new scan.
        if (adapter.isDiscovering()) adapter.cancelDiscovery();
        adapter.startDiscovery();
    }

    public synchronized void getData(Callback callback) {
        this.callback = callback;
        for (Map<String, String> d : data) callback.onData(d.get("address"), d.get("name"));
    }

    public synchronized List<Map<String, String>> getData() {
        return new ArrayList<>(data);
    }

    public synchronized void disReceiver() {
        if (registered) context.unregisterReceiver(receiver);
        registered = false;
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    private synchronized void add(BluetoothDevice device) {
        if (device == null) return;
        // Matches by address, so a device found again with another name keeps its first entry.
        for (Map<String, String> d : data) if (device.getAddress().equals(d.get("address"))) return;
        Map<String, String> d = new LinkedHashMap<>();
        d.put("name", device.getName());
        d.put("address", device.getAddress());
        data.add(d);
        if (callback != null) callback.onData(device.getAddress(), device.getName());
    }
}
