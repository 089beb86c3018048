// Stand-in for the Baidu map SDK (a renderer): a change of the map's zoom.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final float zoom;

    MapStatusUpdate(float zoom) {
        this.zoom = zoom;
    }
}
