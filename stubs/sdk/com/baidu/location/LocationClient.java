// Stand-in for the Baidu location SDK (a device): start() reports one fix to the registered listeners
// on the main looper. The fix is the one set with setFix(...); without one it is a failed fix
// (locType 62, no coordinates or address), as a device without a position gives.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static BDLocation sFix;

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    /** Sets the fix that start() reports (the device's position). */
    public static void setFix(double latitude, double longitude, String province, String city,
            String district, String address) {
        BDLocation fix = new BDLocation();
        fix.locType = BDLocation.TypeNetWorkLocation;
        fix.latitude = latitude;
        fix.longitude = longitude;
        fix.province = province;
        fix.city = city;
        fix.district = district;
        fix.addrStr = address;
        sFix = fix;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
        BDLocation fix = new BDLocation();
        BDLocation set = sFix;
        if (set == null) {
            fix.locType = 62;
        } else {
            fix.locType = set.locType;
            fix.latitude = set.latitude;
            fix.longitude = set.longitude;
            if (mOption.isNeedAddress) {
                fix.province = set.province;
                fix.city = set.city;
                fix.district = set.district;
                fix.addrStr = set.addrStr;
            }
        }
        fix.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        final BDLocation location = fix;
        // Reports one fix per start(), whatever scanSpan is. Baidu's client keeps reporting at
        // scanSpan when it is 1000 ms or more.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}
