// Stand-in for the Sina Weibo SDK (a sign-in and share service): makes the share handle, whose
// sendRequest answers true (shared) for a request with a message.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return request != null && request.multiMessage != null;
            }
        };
    }
}
