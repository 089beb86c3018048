// Stand-in for the Sina Weibo SDK (a sign-in and share service): the app's handle for sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
