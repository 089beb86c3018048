// Stand-in for the Tencent QQ SDK (a sign-in and share service). With no QQ app or server, a
// login answers onCancel() unless setIdentity(openId, accessToken, nickname) has been called
// (by a test); then it answers onComplete with the JSON the SDK gives ({"ret":0, "openid",
// "access_token", "expires_in"}) and fills getQQToken(). A share answers onComplete({"ret":0}),
// or onError when it has no link (targetUrl).
// Answers come on the main looper, as the SDK's do after its screen closes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    static String sOpenId, sAccessToken, sNickname;

    private final QQToken mToken;

    private Tencent() {
        mToken = new QQToken();
    }

    /** Sets the QQ user that a login signs in (null: logins are cancelled). */
    public static void setIdentity(String openId, String accessToken, String nickname) {
        sOpenId = openId;
        sAccessToken = accessToken;
        sNickname = nickname;
    }

    /** The nickname of the identity set with setIdentity (read by com.tencent.connect.UserInfo). */
    public static String getIdentityNickname() {
        return sNickname;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        final String openId = sOpenId, accessToken = sAccessToken;
        if (openId == null) {
            answer(listener, null, true);
            return 0;
        }
        mToken.setOpenId(openId);
        // Every login gets this fixed token lifetime here, while the SDK's login gives the
        // lifetime the QQ server granted.
        mToken.setAccessToken(accessToken, "7776000");
        try {
            JSONObject reply = new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", accessToken).put("expires_in", "7776000");
            answer(listener, reply, false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        return login(fragment.getActivity(), scope, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params, listener);
    }

    /** The stand-in answers listeners directly, so no result data is ever pending here. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    /** A shared web page needs its link (targetUrl): without one the share answers onError. */
    static void answerShare(Bundle params, final IUiListener listener) {
        if (params != null && !TextUtils.isEmpty(params.getString("targetUrl"))) {
            answerOk(listener);
        } else if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "targetUrl为必填项", null));
                }
            });
        }
    }

    static void answerOk(IUiListener listener) {
        try {
            answer(listener, new JSONObject().put("ret", 0), false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void answer(final IUiListener listener, final Object reply, final boolean cancel) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onCancel();
                } else {
                    listener.onComplete(reply);
                }
            }
        });
    }
}
