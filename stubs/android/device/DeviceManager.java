// Stand-in for a PDA vendor platform class (vendor firmware, not in android.jar): the device id comes from Build.
package android.device;

import android.os.Build;

public class DeviceManager {
    @SuppressWarnings("deprecation")
    public String getDeviceId() {
        return Build.SERIAL;
    }
}
