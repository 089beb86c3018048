/*
 * Adapts the QQ SDK's IUiListener callbacks into Handler messages, so the code handling them runs
 * on the Handler's own thread rather than the thread the SDK calls from.
 */
package com.minobex.landabex.share;

import android.content.Context;
import android.os.Handler;

import com.minobex.landabex.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 接口回调转到 Handler: what 0 成功 (obj 为返回的 JSONObject), 1 出错 (obj 为 UiError), 2 取消.
 */
public class BaseUIListener implements IUiListener {

	public static final int MSG_COMPLETE = 0;
	public static final int MSG_ERROR = 1;
	public static final int MSG_CANCEL = 2;

	private Context mContext;
	private Handler mHandler;
	private String mScope;

	public BaseUIListener(Context context, Handler handler, String scope) {
		mContext = context;
		mHandler = handler;
		mScope = scope;
	}

	@Override
	public void onComplete(Object response) {
		LogUtil.d("qq " + mScope + " complete: " + response);
		// The raw response object goes along unchanged as msg.obj; only the scope and the response
		// are logged.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPLETE, response));
	}

	@Override
	public void onError(UiError error) {
		LogUtil.d("qq " + mScope + " error");
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, error));
	}

	@Override
	public void onCancel() {
		// A cancel carries no object, so msg.obj is null for MSG_CANCEL.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCEL));
	}
}
