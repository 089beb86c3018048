/*
 * Receives Getui push SDK broadcasts and branches on the "action" code. A payload broadcast sends
 * a delivery receipt and parses the JSON payload. Business type 3 stores a community message,
 * updates the launcher badge and posts the message on EventBus; any other type shows a system
 * notification whose tap broadcasts the payload fields under the "bundle" extra. A client-id
 * broadcast stores the id in memory and in preferences and, if a user is logged in, binds it on
 * the server.
 */
package com.minobex.landabex.base;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.minobex.landabex.R;
import com.minobex.landabex.manager.CommunityMessageManager;
import com.minobex.landabex.mode.CommunityMessage;
import com.minobex.landabex.utils.AppShortCutUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushGetuiReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Fetched again each time a notification is shown.
     */
    NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // 第三方回执
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");
                LogUtil.d("getui taskId==" + taskId + "messageId==" + messageId);
                // The receipt is sent before the payload is checked, so it goes out even when the
                // payload is null or malformed.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                String sendresult = "";
                if (result) {
                    sendresult = "成功";
                } else {
                    sendresult = "失败";
                }
                LogUtil.d("getui 第三方回执接口调用" + sendresult);

                if (payload != null) {
                    String data = new String(payload);

                    LogUtil.d("GetuiSdkDemoreceiver payload : " + data);

                    try {
                        // optInt and optString return 0 and "" for missing fields. A payload
                        // without bussType is therefore shown as a notification, and a tap on it
                        // is handled as business type 0.
                        JSONObject obj = new JSONObject(data);
                        int bussType = obj.optInt("bussType");
                        int assoId = obj.optInt("assoId");
                        String groupId = obj.optString("groupId");
                        String groupName = obj.optString("groupName");
                        String url = obj.optString("url");
                        String title = obj.optString("title");
                        String summary = obj.optString("summary");

                        // These keys are the ones NotificationReceiver reads from the "bundle"
                        // extra.
                        Bundle extras = new Bundle();
                        extras.putInt("asso_id", assoId);
                        extras.putInt("biss_type", bussType);
                        extras.putString("url", url);
                        extras.putString("title", title);
                        extras.putString("group_id", groupId);
                        extras.putString("group_name", groupName);
                        extras.putString("summary", summary);

                        // Community messages never produce a system notification; without
                        // custom_content, nothing is stored or shown.
                        if (bussType == 3) {// 社区消息
                            JSONObject customObj = obj.optJSONObject("custom_content");
                            if (customObj != null) {
                                // Parsed with Gson from custom_content. Its tcUreadNum becomes the
                                // launcher badge count, and the same object is posted so that open
                                // views can refresh.
                                CommunityMessage cm = new Gson().fromJson(customObj.toString(), CommunityMessage.class);
                                // 存储社区消息
                                CommunityMessageManager.getInstance().insertObject(cm);
                                // 桌面角标提醒
                                AppShortCutUtil.addNumShortCut(context, SplashActivity.class, true, String.valueOf(cm.tcUreadNum), true);
                                // view刷新
                                EventBus.getDefault().post(cm);
                            }
                        } else {
                            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            // The notification id is the stored count plus one and is saved back
                            // before use: a stored 4 gives id 5 and stores 5. Distinct ids keep
                            // earlier notifications from being replaced.
                            int notificationId = SharedPreferencesUtil.getMessageCount(context) + 1;
                            SharedPreferencesUtil.saveMessageCount(context, notificationId);

                            // tickerText is passed as null.
                            Notification n = buildNotification(context, notificationId, title, summary, null, extras);
                            mNotificationManager.notify(notificationId, n);
                        }
                    } catch (JSONException e) {
                        // A malformed payload is only printed; no notification is shown.
                        e.printStackTrace();
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                LogUtil.d("--getui clientId==" + cid);
                // An empty client id is ignored, and the stored one is kept.
                if (!TextUtils.isEmpty(cid)) {
                    BaseApplication.mPushUserId = cid;
                    SharedPreferencesUtil.saveClientId(BaseApplication.mContext, BaseApplication.mPushUserId);

                    LogUtil.d("--getui islogin userid==" + BaseApplication.checkLogin());
                    // Binding needs a logged-in user; otherwise the id is only saved locally.
                    if (BaseApplication.checkLogin()) {
                        HttpManager.getInstance().bindPush(
                                true, new JsonHttpResponseHandler() {

                                    /**
                                     * 请求成功的回调函数
                                     */
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                        super.onSuccess(statusCode, headers, response);

                                    }
                                }
                        );
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Uses the Notification constructor and setLatestEventInfo; title is also passed as the
     * constructor's ticker text.
     */
    @SuppressLint("NewApi")
    public Notification buildNotification(Context context, int id, String title, String content, String tickerText, Bundle bundle) {
        Notification notification;
        // Build.VERSION.SDK is the API level as a string. Level 21 and above gets logo_5; lower
        // levels get logo.
        if (Integer.parseInt(Build.VERSION.SDK) > 20) {
            notification = new Notification(R.drawable.logo_5, title, System.currentTimeMillis());
        } else {
            notification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
        }

        // Auto-cancel removes the notification when it is tapped. Assigning defaults sets sound
        // only, with no default vibration or lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        Intent notifyIntent = new Intent("message_push_notification_action");
        notifyIntent.putExtra("bundle", bundle);
        // Using the notification id as the request code keeps one PendingIntent per notification.
        // With a shared code, FLAG_UPDATE_CURRENT would replace the extras of earlier
        // notifications with the latest bundle.
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置notification标题、消息内容、点击事件处理
        notification.setLatestEventInfo(context, title, content, notifyPendingIntent);
        return notification;
    }
}
