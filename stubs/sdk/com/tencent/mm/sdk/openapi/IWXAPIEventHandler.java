// Stand-in for the WeChat SDK (a sign-in and share service): receives requests from and replies of WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
