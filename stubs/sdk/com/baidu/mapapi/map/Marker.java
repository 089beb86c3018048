// Stand-in for the Baidu map SDK (a renderer): a marker added to a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final MarkerOptions mOptions;

    Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public BitmapDescriptor getIcon() {
        return mOptions.icon;
    }

    public int getZIndex() {
        return mOptions.zIndex;
    }

    public boolean isDraggable() {
        return mOptions.draggable;
    }
}
