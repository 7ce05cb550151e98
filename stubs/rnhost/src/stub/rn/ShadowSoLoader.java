// Stand-in for SoLoader (React Native's loader of Android native libraries, which cannot load here): loads nothing.
package stub.rn;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, boolean exoPackage) {
    }

    @Implementation
    protected static boolean loadLibrary(String name) {
        return true;
    }
}
