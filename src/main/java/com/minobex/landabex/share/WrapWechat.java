/*
 * Holds one IWXAPI registered under APP_ID. Auth responses finish a pending login, and all other
 * responses are read as share results and shown as toasts. login keeps the ThirdLoginCallBack
 * until its response arrives, and registAppId passes IndexActivity's Intent so that a response
 * delivered there is handled. shareWebPageToWechat sends a web page with an optional JPEG
 * thumbnail to a chat or to the timeline.
 */
package com.minobex.landabex.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.login.ThirdLoginCallBack;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信登录与网页分享 (好友, 朋友圈). 微信的回答经 IWXAPIEventHandler 到 mEventHandler.
 */
public class WrapWechat {

	private static final String APP_ID = "wx0000000000000000";
	private static final String SCOPE = "snsapi_userinfo";
	private static final String STATE = "landabex_login";
	private static final int THUMB_SIZE = 100;
	/** ThirdLoginCallBack 的来源: 1 微信 */
	private static final int SOURCE_WECHAT = 1;

	private static WrapWechat sInstance;

	private IWXAPI mApi;
	private ThirdLoginCallBack mLoginCallBack;

	private WrapWechat() {
		mApi = WXAPIFactory.createWXAPI(BaseApplication.mContext, APP_ID, true);
		mApi.registerApp(APP_ID);
		// mEventHandler is already set here, even though it is declared further down, because
		// field initializers run before the constructor body.
		mApi.handleIntent(new Intent(), mEventHandler);
	}

	public static synchronized WrapWechat getInstance() {
		if (sInstance == null) {
			sInstance = new WrapWechat();
		}
		return sInstance;
	}

	/** 向微信注册, 并接收微信经首页传来的回答 */
	public void registAppId(IndexActivity activity) {
		mApi.registerApp(APP_ID);
		mApi.handleIntent(activity.getIntent(), mEventHandler);
	}

	public void login(ThirdLoginCallBack callBack) {
		// Only one login is tracked; a second call replaces the earlier callback.
		mLoginCallBack = callBack;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = SCOPE;
		req.state = STATE;
		mApi.sendReq(req);
	}

	public void shareWebPageToWechat(String title, String description, String url, Bitmap bmp, boolean isTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// A recycled bitmap is skipped, so the message goes without a thumbnail.
		if (bmp != null && !bmp.isRecycled()) {
			msg.thumbData = buildThumb(bmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}

	private static byte[] buildThumb(Bitmap bmp) {
		// Keeps the aspect ratio at width 100: a 400x300 bitmap gives height 100*300/400 = 75, and
		// a 1000x5 one rounds to 0 and is raised to 1; the inner max avoids dividing by a zero
		// width.
		int height = Math.max(1, THUMB_SIZE * bmp.getHeight() / Math.max(1, bmp.getWidth()));
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// createScaledBitmap can hand back the source itself when no scaling is needed, so only a
		// distinct thumbnail is recycled and the caller's bitmap is left alone.
		if (thumb != bmp) {
			thumb.recycle();
		}
		return out.toByteArray();
	}

	private IWXAPIEventHandler mEventHandler = new IWXAPIEventHandler() {
		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			LogUtil.d("wechat resp errCode==" + resp.errCode);
			if (resp instanceof SendAuth.Resp) {
				onAuthResp((SendAuth.Resp) resp);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				BaseApplication.showToast(R.string.share_success);
			} else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
				BaseApplication.showToast(R.string.share_failed);
			}
		}
	};

	private void onAuthResp(SendAuth.Resp resp) {
		ThirdLoginCallBack callBack = mLoginCallBack;
		// Cleared before any check, so each login gets at most one answer, even on cancel.
		mLoginCallBack = null;
		if (callBack == null || resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			return;
		}
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// The token and openId are saved with "0" and an empty string as the other two
			// arguments.
			SharedPreferencesUtil.saveWechatAuthInfo(resp.token, resp.openId, "0", "");
			callBack.onSuccess(SOURCE_WECHAT, resp.openId, resp.userName, CONSTANT.SEX_MALE, "");
		} else {
			callBack.onFailed(resp.errStr);
		}
	}
}
