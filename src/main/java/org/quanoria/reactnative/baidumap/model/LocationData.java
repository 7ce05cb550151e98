package org.quanoria.reactnative.baidumap.model;

/**
 * A point sent from JS as {latitude, longitude}.
 */
public class LocationData {
    public Double latitude;
    public Double longitude;

    public boolean isValid() {
        return latitude != null && longitude != null && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }
}
