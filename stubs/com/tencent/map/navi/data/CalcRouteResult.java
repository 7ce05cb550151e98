// Stand-in for the Tencent navigation SDK (not served here); navigation is a host service.
package com.tencent.map.navi.data;

public class CalcRouteResult {
    String errorMsg;

    public String getErrorMsg() { return errorMsg; }
}
