// Stand-in for the Baidu map SDK (a renderer): a plain View with no map tiles. It draws its
// markers around the centre given by the options (256 * 2^zoom pixels per 360 degrees) and
// hands a tap within 24dp of a marker to the BaiduMap's marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Touches here only report marker taps, while the Baidu SDK's MapView also pans and zooms the map
 * on drags and pinches; onResume and onPause do nothing here, where the SDK resumes and pauses map
 * rendering.
 */
public class MapView extends View {
    private final BaiduMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        MapStatus status = options != null && options.mapStatus != null ? options.mapStatus
                : new MapStatus.Builder().build();
        mMap = new BaiduMap(this, status);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    PointF toScreen(LatLng point) {
        MapStatus status = mMap.status;
        double scale = 256 * Math.pow(2, status.zoom) / 360;
        return new PointF((float) (getWidth() / 2f + (point.longitude - status.target.longitude) * scale),
                (float) (getHeight() / 2f - (point.latitude - status.target.latitude) * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : mMap.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, r, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float slop = 24 * getResources().getDisplayMetrics().density;
            for (Marker marker : mMap.getMarkers()) {
                PointF p = toScreen(marker.getPosition());
                if (Math.abs(p.x - event.getX()) <= slop && Math.abs(p.y - event.getY()) <= slop * 2) {
                    mMap.performMarkerClick(marker);
                    break;
                }
            }
        }
        return true;
    }
}
