// Stand-in for the Getui push SDK (a push service). initialize() hands the app its client id the
// way the SDK does: a broadcast to the app's package with action "com.igexin.sdk.action.<appid>"
// (appid: the PUSH_APPID meta-data of <application>, else the package name) and the extras
// action=10002 and clientid. deliverMessage(...) delivers a push message the same way (action
// 10001, payload, taskid, messageid). sendFeedbackMessage answers true.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushManager {
    private static final PushManager sInstance = new PushManager();
    private static String sClientId = "0123456789abcdef0123456789abcdef";

    public static PushManager getInstance() {
        return sInstance;
    }

    /** Sets the client id that initialize() hands out. */
    public static void setClientId(String clientId) {
        sClientId = clientId;
    }

    public void initialize(Context context) {
        Intent intent = newIntent(context, 10002);
        intent.putExtra("clientid", sClientId);
        context.sendBroadcast(intent);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }

    /** Delivers a pass-through push message to the app. */
    public static void deliverMessage(Context context, String payload, String taskId, String messageId) {
        Intent intent = newIntent(context, 10001);
        intent.putExtra("payload", payload != null ? payload.getBytes() : null);
        intent.putExtra("taskid", taskId);
        intent.putExtra("messageid", messageId);
        context.sendBroadcast(intent);
    }

    private static Intent newIntent(Context context, int action) {
        String appId = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                appId = String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the package name stays the app id
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", action);
        intent.putExtra("appid", appId);
        return intent;
    }
}
