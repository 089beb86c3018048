// Stand-in for the Sina Weibo SDK (a sign-in and share service). With no Weibo app or server,
// authorize() answers onCancel() on the main looper unless setIdentity(uid, token, nickname) has
// been called (by a test); then onComplete with the bundle the SDK gives ("uid", "access_token",
// "expires_in", "userName"). Answers go straight to the listener, so authorizeCallBack (for
// request code 32973) has nothing left to do.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static String sUid, sToken, sNickname;

    /** Sets the Weibo user that a sign-in returns (null: sign-ins are cancelled). */
    public static void setIdentity(String uid, String token, String nickname) {
        sUid = uid;
        sToken = token;
        sNickname = nickname;
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values;
        if (sUid == null) {
            values = null;
        } else {
            values = new Bundle();
            values.putString("uid", sUid);
            values.putString("access_token", sToken);
            // A fixed lifetime in seconds here, while the SDK's bundle carries the one Weibo
            // granted the token.
            values.putString("expires_in", "157679999");
            values.putString("userName", sNickname);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (values == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(values);
                }
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
