// Stand-in for the Baidu map SDK (a renderer): options of something drawn over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
