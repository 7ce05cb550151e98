// Stand-in for the Tencent navigation SDK's view (not served here): holds the served vector SDK's MapView when its
// map engine loads, else stays an empty FrameLayout whose getMap() is null.
package com.tencent.map.navi.ride;

import android.content.Context;
import android.widget.FrameLayout;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class RideNaviView extends FrameLayout {
    private MapView map;

    public RideNaviView(Context context) {
        super(context);
        try {
            map = new MapView(context);
            addView(map, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (Throwable noEngine) {
            map = null;
        }
    }

    public TencentMap getMap() { return map == null ? null : map.getMap(); }

    public void onStart() {
        if (map != null) map.onStart();
    }

    public void onResume() {
        if (map != null) map.onResume();
    }
}
