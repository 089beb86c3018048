// Stand-in for the Tencent QQ SDK (a sign-in and share service): the signed-in user's token.
package com.tencent.connect.auth;

public class QQToken {
    private String mOpenId;
    private String mAccessToken;
    private long mExpireTime;

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        mAccessToken = accessToken;
        mExpireTime = System.currentTimeMillis() + (expiresInSeconds == null ? 0 : Long.parseLong(expiresInSeconds)) * 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpireTime;
    }
}
