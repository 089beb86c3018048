/*
 * Application subclass that keeps shared app state in static fields: screen metrics, the logged-in
 * user and selected group, the latest located address, QQ Zone tokens and an ordered list of live
 * activities. onCreate sets up crash reporting, the map SDK, screen measurements, the location
 * client and the HTTP manager, and stores the context that the toast and resource helpers rely on.
 * checkLogin and checkGroup reload the user and group from their managers when the statics are
 * empty, and clear resets them on logout. BaseActivity adds and removes itself from the activity
 * list, which keeps mCurrentActivity pointing at the newest entry.
 */
package com.minobex.landabex.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.crashlytics.android.Crashlytics;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.manager.GroupManager;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.Address;
import com.minobex.landabex.mode.City;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class BaseApplication extends FrontiaApplication {
    public static float mDensity;
    /**
     * Width, height and density come from initScreenInfo and the status bar height from
     * initStatusBar, both during onCreate.
     */
    public static int mScreenWidth, mScreenHeight, mThemeColor, mDensityDPI, mStatusBarHeight, mTitleBarHeight;

    public static String[] mColorArray = null;

    /**
     * Application context set in onCreate; every static toast and resource helper uses it, so none
     * may run before onCreate.
     */
    public static Context mContext = null;

    public static User mCurrentUser;

    public static LinkedList<String> mBookMarkIds;
    public static LinkedList<String> mFollowingIds;
    public static Activity mCurrentActivity;
    /**
     * Starts as an empty Address and is overwritten field by field on each location fix.
     */
    public static Address mCurrentAddress = new Address();

    /**
     * Cached user number; empty or null means logged out, and checkLogin refills it from the
     * stored login user.
     */
    public static String mUserNo;
    public static TGroup mCurrentGroup;

    public static int mSourceTotal = 0;

    public static JSONArray mSourceConditionArray;
    public static String mFilterParam;
    public static String mSortParam;
    public static City mLocationCity;

    public static String mPushUserId;
    public static String mPushChannelId;

    public static String mRegistSmsId;
    public static String mResetPasswordSmsId;
    public static String mBindMobileSmsId;

    public static Bitmap mHeaderBM;
    public static Bitmap mCameraBM;

    public static int mMessageCount;

    public MyLocationListener mMyLocationListener;
    public LocationClient mLocationClient;
    public GeofenceClient mGeofenceClient;


    /**
     * Queries UserManager only while mUserNo is empty, so later calls use the cache; with no
     * stored login user mUserNo stays empty and false is returned.
     */
    public static boolean checkLogin() {
        if (TextUtils.isEmpty(mUserNo)) {
            mCurrentUser = UserManager.getInstance().getLoginUser();
            if (mCurrentUser != null) {
                mUserNo = mCurrentUser.getUserNo();
            }
        }
        return !TextUtils.isEmpty(mUserNo);
    }

    /**
     * When none is cached, loads the first stored group whose isSelect field is "1"; returns false
     * if no such group exists.
     */
    public static boolean checkGroup() {
        if (mCurrentGroup == null) {
            mCurrentGroup = (TGroup) GroupManager.getInstance().queryByFieldFirst("isSelect", "1");
        }
        return mCurrentGroup != null;
    }

    /**
     * Called from BaseActivity.clearCache during logout to reset the message count, QQ Zone
     * tokens, user, group and following ids.
     */
    public static void clear(){
        mMessageCount = 0;

        QzoneOAuthInfo.accessToken = null;
        QzoneOAuthInfo.openId = null;
        QzoneOAuthInfo.expiresIn = null;

        mCurrentUser = null;
        mCurrentUser = null;
        mCurrentGroup = null;
        mFollowingIds = null;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        mContext = getApplicationContext();
        SDKInitializer.initialize(this);
        initScreenInfo();
        initEngineManager();
        HttpManager.getInstance().initHttpInfo();
    }

    /**
     * Live activities in creation order, the last entry being the top; BaseActivity maintains it
     * through addStack and removeStack.
     */
    private static List<Activity> activityStack = new ArrayList<>();

    /**
     * Sets mCurrentActivity directly; the next addStack or removeStack resets it to the list's
     * top.
     */
    public static void setAppActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    private void initScreenInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDensity = dm.density;
        mDensityDPI = dm.densityDpi;
        LogUtil.d("--w==" + mScreenWidth + ",h==" + mScreenHeight + ",d==" + mDensity + ",dpi==" + mDensityDPI);
        initStatusBar();

    }

    /**
     * 初始化状态栏高度
     */
    public void initStatusBar() {
        // Reads the platform's internal status_bar_height dimen id through reflection and resolves
        // it to pixels; any failure is only printed, leaving mStatusBarHeight at 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            mStatusBarHeight = mContext.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the location client with MyLocationListener as the receiver of fixes, plus a
     * geofence client, both kept on this instance.
     */
    public void initEngineManager() {
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());

        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        mGeofenceClient = new GeofenceClient(getApplicationContext());
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Builds a debug string of the fix, adding speed and satellites for GPS fixes or address
         * and operator for network fixes, logs it, then copies province, city, district, address
         * and coordinates into mCurrentAddress.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append("\ncityCode : ").append(location.getCityCode());
            sb.append("\nCountryCode:").append(location.getCountryCode());
            sb.append("\nCountry:").append(location.getCountry());
            sb.append("\nDistrict:").append(location.getDistrict());
            sb.append("\nStreet:").append(location.getStreet());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");

                sb.append(location.getAddrStr());//获取地址信息
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
            }
            LogUtil.d("baidu location str===" + sb.toString());
            // The shared Address is updated in place rather than replaced, so any held reference
            // to it sees the new values.
            mCurrentAddress.provinceName = location.getProvince();
            mCurrentAddress.cityName = location.getCity();
            mCurrentAddress.countyName = location.getDistrict();
            mCurrentAddress.name = location.getAddrStr();
            mCurrentAddress.latitude = location.getLatitude();
            mCurrentAddress.longitude = location.getLongitude();
        }
    }

    /**
     * 吐丝框
     *
     * @param msg 要提示的话
     */
    public static void showToast(String msg) {
        showToast(msg, 5000);
    }

    /**
     * Uses the application context, so it can be called from any class once the application
     * exists.
     */
    public static void showToast(String msg, int timeLength) {
        Toast.makeText(mContext, msg, timeLength).show();
    }

    public static void showToast(int msgId) {
        showToast(msgId, "");
    }

    /**
     * Joins the resource text and str with a space; the one-argument overload passes "", so the
     * text ends with a trailing space.
     */
    public static void showToast(int msgId, String str) {
        showToast(getResString(msgId) + " " + str);
    }

    public static String getResString(int id) {
        return mContext.getResources().getString(id);
    }

    public static int getResDimen(int id) {
        // The dimension is truncated toward zero, e.g. 12.7 px becomes 12.
        return (int) mContext.getResources().getDimension(id);
    }

    public static int getResColor(int id) {
        return mContext.getResources().getColor(id);
    }

    /**
     * The size is read once and entries are not removed inside the loop, since finish only
     * schedules destruction and BaseActivity calls removeStack later from onDestroy.
     */
    public static void clearStack() {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            activityStack.get(i).finish();
        }
        activityStack.clear();
    }

    public static void addStack(Activity activity) {
        activityStack.add(activity);
        mCurrentActivity = getTopActivity();
    }

    public static void removeStack(Activity activity) {
        activityStack.remove(activity);
        mCurrentActivity = getTopActivity();
    }

    /**
     * Ignores out-of-range positions; when the finished activity later calls removeStack, its
     * entry is already gone.
     */
    public static void finishActivityInStack(int position) {
        if (position >= 0 && position < activityStack.size()) {
            activityStack.get(position).finish();
            activityStack.remove(position);
        }
    }

    public static int getActivitySize() {
        return activityStack.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public static Activity getActivityInStack(int position) {
        Activity activity = null;
        if (position >= 0 && position < activityStack.size()) {
            activity = activityStack.get(position);
        }
        return activity;
    }

    /**
     * With an empty list the index is -1, which fails the range check, so null is returned.
     */
    public static Activity getTopActivity() {
        int size = activityStack.size();
        Activity activity = getActivityInStack(size - 1);
        return activity;
    }

    /**
     * Marks the group selected, caches it and posts a ChangeGroupEvent, then replaces all stored
     * groups with this one, so a later checkGroup lookup on isSelect finds it.
     */
    public static void changeGroupAction(TGroup group) {
        group.isSelect = 1;
        mCurrentGroup = group;
        EventBus.getDefault().post(new ChangeGroupEvent());
        GroupManager.getInstance().clear(TGroup.class);
        GroupManager.instance.insert(group);
    }

    /**
     * Static holder for the QQ Zone access token, open id and expiry, reset by clear.
     */
    public static class QzoneOAuthInfo {
        public static String accessToken;
        public static String openId;
        public static String expiresIn;
    }
}
