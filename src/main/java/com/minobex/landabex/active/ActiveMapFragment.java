/*
 * Shows a single location on a Baidu map. add() passes the container id and coordinates as
 * arguments, initArgs reads them into mFragmentId, mLat and mLon, and initView builds a MapView
 * centered there at zoom 14 with one marker. The map is built only when the injected root view is
 * new; a reused root keeps the map it already holds. Pause, resume and destroy are forwarded to
 * the MapView, and the back button leaves through backAction.
 */
package com.minobex.landabex.active;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.mode.Address;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.active_map)
public class ActiveMapFragment extends BaseFragment{
	
	static final String TAG = "active_map";
	
	Address mAddress;
	
	double mLat,mLon;
	
	Handler mHandler;
	
	LayoutInflater mInflater;
	
	@ViewById(R.id.active_map_root)
	RelativeLayout mRootLayout;
	
	MapView mMapView;
	private BaiduMap mBaiduMap;
	
	BitmapDescriptor icon ;
	
	boolean mIsFirstLoad = true;
	
	/**
	 * Packs the container id and coordinates under the keys initArgs reads back, instantiates the
	 * generated ActiveMapFragment_ subclass and adds it to the activity BaseApplication holds as
	 * current; the cast fails if that activity is not a BaseActivity.
	 */
	public static void add(int containerViewId,double lat,double lon){
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putDouble("lat", lat);
		args.putDouble("lon", lon);
		Fragment f = Fragment.instantiate(BaseApplication.mContext, ActiveMapFragment_.class.getName(), args);
		BaseActivity activity = (BaseActivity) BaseApplication.mCurrentActivity;
		activity.add(containerViewId, f, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		
	  //构建Marker图标   
		icon = BitmapDescriptorFactory  
	    .fromResource(R.drawable.icon_gcoding); 
		
	  super.onCreateView(inflater, container, savedInstanceState);
	  LogUtil.d("--mBaseLayout=="+mRootLayout);
	  // A non-null root means the injected view survives from an earlier creation; it is detached
	  // from its old parent so it can be returned again, and initView then skips rebuilding the
	  // map.
	  mIsFirstLoad =  (mRootLayout == null);//判断当前Fragment是不是第一次加载
      if(mRootLayout!=null)
      	((ViewGroup)mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}
	
	@AfterViews
	public void initView(){
		// The MapView is created in code so its constructor options can carry the starting center
		// taken from mLat and mLon.
		if(mIsFirstLoad){//如果是第一次加载
			LatLng cenpt = new LatLng(mLat,mLon);
	    //定义地图状态
	    MapStatus mMapStatus = new MapStatus.Builder()
	        .target(cenpt)
	        .build();
	    //定义MapViewOptions属性
	    BaiduMapOptions mapOptions = new BaiduMapOptions()
	      .mapStatus(mMapStatus);
	    mMapView = new MapView(this.getActivity(), mapOptions);
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    // Placed below the title bar so the map fills only the area under it.
	    lp.addRule(RelativeLayout.BELOW, R.id.active_map_title_layout);
	    mRootLayout.addView(mMapView,lp);
	    // Setting a listener, even a null one, makes the root clickable, so touches stop here
	    // instead of reaching views underneath.
	    mRootLayout.setOnClickListener(null);
			mBaiduMap = mMapView.getMap();
			 MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f); 
		   mBaiduMap.setMapStatus(msu);
		   initOverlay();
			// Returning true consumes marker taps, so the map's default marker handling does not
			// run.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){

				@Override
				public boolean onMarkerClick(Marker marker) {
					return true;
				}});
		}
	}
	
	@Click(R.id.active_map_back)
	public void actionClick(View v){
		switch(v.getId()){
			case R.id.active_map_back:
				backAction(mFragmentId);
				break;
		}
	}
	
	/**
	 * Adds one draggable marker at the stored coordinates using icon; mBaiduMap must already
	 * exist, so this only works after initView's first-load branch has run.
	 */
	public void initOverlay() {
	  LatLng llR = new LatLng(mLat,mLon);
		OverlayOptions ooR = new MarkerOptions().position(llR).icon(icon)
		.zIndex(9).draggable(true);
		mBaiduMap.addOverlay(ooR);
	}
	
	/**
	 * The view argument is ignored; clearing removes every overlay from the map, the marker
	 * included.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}
	
	public void resetOverlay(View view) {
		clearOverlay(null);
		initOverlay();
	}
	
	/**
	 * Pause, resume and destroy each assume initView already created mMapView.
	 */
	@Override
	public void onPause() {
		mMapView.onPause();
	  super.onPause();
	}
	
	@Override
	public void onResume() {
		mMapView.onResume();
	  super.onResume();
	}
	
	@Override
	public void onDestroy() {
		mMapView.onDestroy();   
	  super.onDestroy();
	  // The marker bitmap is released last, after the MapView that drew it is destroyed.
	  icon.recycle();
	  
	}
	
	/**
	 * If args is null, or a key is missing, the fields stay at or fall back to 0, so the map would
	 * center on 0,0.
	 */
	@Override
	public void initArgs(Bundle args) {
		if(args!=null){
			mFragmentId =  args.getInt("fragment_id");
			mLat =  args.getDouble("lat");
			mLon =  args.getDouble("lon");
		}
	}
	@Override
	public void clear() {
		
	}
}
