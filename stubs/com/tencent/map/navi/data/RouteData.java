// Stand-in for the Tencent navigation SDK (not served here); navigation is a host service: a route is the
// straight line between its two points.
package com.tencent.map.navi.data;

public class RouteData {
    final NaviPoi from;
    final NaviPoi to;

    public RouteData(NaviPoi from, NaviPoi to) {
        this.from = from;
        this.to = to;
    }
}
