// Stand-in for the Baidu map SDK (a renderer): the controller of a MapView. It keeps the markers
// added to it (getMarkers()) and calls the marker click listener when MapView is tapped on one.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMarkerClickListener mMarkerClickListener;
    MapStatus status;

    BaiduMap(MapView view, MapStatus status) {
        mView = view;
        this.status = status;
    }

    public Marker addOverlay(OverlayOptions options) {
        // Options other than MarkerOptions throw here, while Baidu's map also draws lines and
        // shapes.
        Marker marker = new Marker((MarkerOptions) options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = new MapStatus(status.target, update.zoom);
        mView.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    boolean performMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }
}
