// Stand-in for Boxing 1.0 (not served here): only the members this app calls.
package com.bilibili.boxing.model.config;

import java.io.Serializable;

public class BoxingConfig implements Serializable {
    public enum Mode { SINGLE_IMG }

    private boolean camera;

    /** Only single-image picking exists, so the mode needs no keeping. */
    public BoxingConfig(Mode mode) {
    }

    /** Offers taking a photo next to picking one; the icon is not shown by the system chooser. */
    public BoxingConfig needCamera(int cameraIconRes) {
        camera = true;
        return this;
    }

    public boolean isNeedCamera() {
        return camera;
    }
}
