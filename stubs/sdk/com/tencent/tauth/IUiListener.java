// Stand-in for the Tencent QQ SDK (a sign-in and share service): receives the answer to a call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
