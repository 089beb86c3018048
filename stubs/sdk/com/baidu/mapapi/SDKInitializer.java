// Stand-in for the Baidu map SDK's initializer (a renderer and a remote service): keeps the
// application context, from which BitmapDescriptorFactory reads resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
