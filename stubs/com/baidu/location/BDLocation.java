// Stand-in for the Baidu location SDK (not served here): a fix and its description.
package com.baidu.location;

public class BDLocation {
    private final String locationDescribe;

    BDLocation(String locationDescribe) {
        this.locationDescribe = locationDescribe;
    }

    public String getLocationDescribe() { return locationDescribe; }
}
