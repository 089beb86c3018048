/*
 * Signs in through the Weibo SDK's SSO flow and posts a share of text with an optional image.
 * weiboLogin creates a fresh SsoHandler on the current activity for each attempt, and the host
 * must pass its onActivityResult arguments to activityResult so that this handler can finish the
 * flow and report to the ThirdLoginCallBack. shareToWeibo downloads the image first when one is
 * given and then always calls send, which creates the share API lazily and shows a toast from the
 * send result.
 */
package com.minobex.landabex.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.login.ThirdLoginCallBack;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

/**
 * 新浪微博登录 (SSO, 回调请求码 32973 经 BaseActivity 转来) 与分享.
 */
public class WrapSinaWeibo {

	private static final String APP_KEY = "0000000000";
	private static final String REDIRECT_URL = "http://127.0.0.1";
	private static final String SCOPE = "all";
	/** ThirdLoginCallBack 的来源: 2 新浪微博 */
	private static final int SOURCE_WEIBO = 2;

	private static WrapSinaWeibo sInstance;

	/**
	 * Replaced on every login, so only the latest attempt receives activity results.
	 */
	private SsoHandler mSsoHandler;
	private IWeiboShareAPI mShareApi;

	public static synchronized WrapSinaWeibo getInstance() {
		if (sInstance == null) {
			sInstance = new WrapSinaWeibo();
		}
		return sInstance;
	}

	public void weiboLogin(final ThirdLoginCallBack callBack) {
		AuthInfo authInfo = new AuthInfo(BaseApplication.mContext, APP_KEY, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(BaseApplication.mCurrentActivity, authInfo);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// A missing uid counts as failure, and nothing is saved.
				String uid = values.getString("uid");
				if (TextUtils.isEmpty(uid)) {
					callBack.onFailed("微博授权失败");
					return;
				}
				String nick = values.getString("userName");
				// A failure to save the uid and nickname is only logged; the login still reports
				// success.
				try {
					JSONObject info = new JSONObject();
					info.put("uid", uid);
					info.put("userName", nick);
					SharedPreferencesUtil.saveWeiboUseInfo(info.toString());
				} catch (Exception e) {
					LogUtil.e(e, "saveWeiboUseInfo");
				}
				// The bundle's sex is not read, so CONSTANT.SEX_MALE is passed, with an empty last
				// argument.
				callBack.onSuccess(SOURCE_WEIBO, uid, nick, CONSTANT.SEX_MALE, "");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				callBack.onFailed(e.getMessage());
			}

			// A cancelled authorization reaches neither callback method.
			@Override
			public void onCancel() {
			}
		});
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 文字为标题加链接; 有图片时先取图 */
	public void shareToWeibo(final String title, final String shareUrl, String image) {
		if (TextUtils.isEmpty(image)) {
			send(title, shareUrl, null);
			return;
		}
		// Either outcome of the download ends in send, so a failed image download still shares the
		// text alone.
		HttpManager.getInstance().downLoadImage(image, new HttpManager.LoadImageViewResponse() {
			@Override
			public void loadFinish(Bitmap bmp) {
				send(title, shareUrl, bmp);
			}

			@Override
			public void loadError(String message) {
				send(title, shareUrl, null);
			}
		});
	}

	private void send(String title, String shareUrl, Bitmap bmp) {
		// Created and registered once, on the first share, then reused.
		if (mShareApi == null) {
			mShareApi = WeiboShareSDK.createWeiboAPI(BaseApplication.mContext, APP_KEY);
			mShareApi.registerApp();
		}
		WeiboMultiMessage message = new WeiboMultiMessage();
		TextObject text = new TextObject();
		text.text = title + " " + shareUrl;
		message.textObject = text;
		if (bmp != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bmp);
			message.imageObject = imageObject;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds gives each request its own transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		boolean sent = mShareApi.sendRequest(BaseApplication.mCurrentActivity, request);
		// The toast reflects only sendRequest's boolean return and is shown right after the
		// request is sent.
		BaseApplication.showToast(sent ? R.string.share_success : R.string.share_failed);
	}
}
