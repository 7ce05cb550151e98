// Stand-in for the Tencent navigation SDK (not served here); navigation is a host service.
package com.tencent.map.navi.data;

public class NaviPoi {
    final double latitude;
    final double longitude;
    final String name;

    public NaviPoi(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }
}
