// Stand-in for the Baidu location SDK (not served here).
package com.baidu.location;

public class LocationClientOption {
    boolean needLocationDescribe;

    public void setIsNeedLocationDescribe(boolean need) { needLocationDescribe = need; }
}
