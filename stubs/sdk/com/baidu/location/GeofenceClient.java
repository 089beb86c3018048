// Stand-in for the Baidu location SDK (a device): the geofence client, which the app only creates.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
    public GeofenceClient(Context context) {
    }
}
