// Stand-in for the Seuic PDA vendor jar (not served here): the serial number comes from Build.
package com.seuic.misc;

import android.os.Build;

public class Misc {
    @SuppressWarnings("deprecation")
    public String getSN() {
        return Build.SERIAL;
    }
}
