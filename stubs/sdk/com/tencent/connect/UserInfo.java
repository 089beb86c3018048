// Stand-in for the Tencent QQ SDK (a sign-in and share service): the signed-in user's profile.
// getUserInfo answers the JSON the SDK gives ({"ret":0, "nickname", "gender", "figureurl_qq_1",
// "figureurl_qq_2"}) for the identity set with Tencent.setIdentity once the token holds its openid;
// otherwise onError (100030, not signed in).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String nickname = Tencent.getIdentityNickname();
        final boolean signedIn = mToken != null && mToken.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!signedIn) {
                    listener.onError(new UiError(100030, "用户未登录", null));
                    return;
                }
                try {
                    // The gender is always 男 and the picture links empty here, while the SDK
                    // answers with the user's own profile.
                    listener.onComplete(new JSONObject().put("ret", 0).put("msg", "")
                            .put("nickname", nickname).put("gender", "男")
                            .put("figureurl_qq_1", "").put("figureurl_qq_2", ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
