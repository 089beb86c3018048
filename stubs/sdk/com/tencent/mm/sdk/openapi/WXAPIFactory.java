// Stand-in for the WeChat SDK (a sign-in and share service). With no WeChat app, the handle it
// makes answers each sendReq on the main looper to the handler last given to handleIntent (the
// real reply reaches the app as an Intent that the app hands to handleIntent): a share request
// answers ERR_OK; a sign-in request answers ERR_USER_CANCEL unless setIdentity(openId, token,
// nickname) has been called (by a test), then ERR_OK with openId, token and userName set.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WXAPIFactory {
    private static String sOpenId, sToken, sNickname;

    /** Sets the WeChat user that a sign-in returns (null: sign-ins are cancelled). */
    public static void setIdentity(String openId, String token, String nickname) {
        sOpenId = openId;
        sToken = token;
        sNickname = nickname;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private IWXAPIEventHandler mHandler;

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            // This always answers false, even though it keeps the handler. The SDK answers true
            // when the intent held a WeChat message it handled.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                mHandler = handler;
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                final BaseResp resp;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.state = ((SendAuth.Req) req).state;
                    if (sOpenId == null) {
                        auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    } else {
                        auth.openId = sOpenId;
                        auth.token = sToken;
                        auth.userName = sNickname;
                    }
                    resp = auth;
                } else if (req instanceof SendMessageToWX.Req) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.transaction = req.transaction;
                final IWXAPIEventHandler handler = mHandler;
                if (handler != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResp(resp);
                        }
                    });
                }
                return true;
            }
        };
    }
}
