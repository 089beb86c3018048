/*
 * Keeps one Tencent SDK instance, created with the application context on the first getInstance,
 * behind the login, user-info and share calls. login wraps the caller's listener so that a
 * successful result first stores the openid and token, and the host must hand the login's result
 * Intent to activityResult for that wrapper to run. Both share methods start from buildParams, add
 * image addresses resolved by toImageUrl, and send from BaseApplication.mCurrentActivity.
 */
package com.minobex.landabex.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.utils.SharedPreferencesUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * QQ 登录与分享 (QQ 好友, QQ 空间).
 */
public class WrapQQ {

	private static final String APP_ID = "100000000";
	private static final String SCOPE = "all";
	// 分享参数名, 与 QQShare / QzoneShare 的取值相同
	private static final String KEY_TYPE = "req_type";
	private static final int TYPE_DEFAULT = 1;
	private static final String KEY_TITLE = "title";
	private static final String KEY_SUMMARY = "summary";
	private static final String KEY_TARGET_URL = "targetUrl";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_APP_NAME = "appName";

	private static WrapQQ sInstance;

	/**
	 * Public so callers can reach the SDK directly; login stores the openid and token on it, and
	 * getUserInfo reads them back through getQQToken.
	 */
	public Tencent mTencent;
	/**
	 * Holds the wrapper from the latest login so activityResult can give it the returned Intent;
	 * it stays set after that login ends.
	 */
	private IUiListener mLoginListener;

	private WrapQQ() {
		mTencent = Tencent.createInstance(APP_ID, BaseApplication.mContext);
	}

	public static synchronized WrapQQ getInstance() {
		if (sInstance == null) {
			sInstance = new WrapQQ();
		}
		return sInstance;
	}

	/** 登录成功时先记下 openid 和 token, 再交给 listener */
	public void login(Fragment fragment, final IUiListener listener) {
		mLoginListener = new IUiListener() {
			@Override
			public void onComplete(Object result) {
				if (result instanceof JSONObject) {
					JSONObject json = (JSONObject) result;
					String openId = json.optString("openid");
					String token = json.optString("access_token");
					String expiresIn = json.optString("expires_in");
					// Credentials are kept only when an openid came back; the caller's listener
					// still gets the result either way.
					if (!TextUtils.isEmpty(openId)) {
						mTencent.setOpenId(openId);
						mTencent.setAccessToken(token, expiresIn);
						// The same three values go to the SDK, to the BaseApplication copy and to
						// SharedPreferencesUtil, in that order.
						BaseApplication.QzoneOAuthInfo.openId = openId;
						BaseApplication.QzoneOAuthInfo.accessToken = token;
						BaseApplication.QzoneOAuthInfo.expiresIn = expiresIn;
						SharedPreferencesUtil.saveQzoneAuth(token, openId, expiresIn);
					}
				}
				listener.onComplete(result);
			}

			@Override
			public void onError(UiError error) {
				listener.onError(error);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		};
		mTencent.login(fragment, SCOPE, mLoginListener);
	}

	public void activityResult(Intent data) {
		// Before any login there is no listener, so the Intent is ignored.
		if (mLoginListener != null) {
			Tencent.handleResultData(data, mLoginListener);
		}
	}

	public void getUserInfo(IUiListener listener) {
		new UserInfo(BaseApplication.mContext, mTencent.getQQToken()).getUserInfo(listener);
	}

	public void shareToQQ(String title, String summary, String targetUrl, String imageUrl, IUiListener listener) {
		Bundle params = buildParams(title, summary, targetUrl);
		// A null or empty imageUrl leaves the image key out rather than sending an empty address.
		if (!TextUtils.isEmpty(imageUrl)) {
			params.putString(KEY_IMAGE_URL, toImageUrl(imageUrl));
		}
		params.putString(KEY_APP_NAME, BaseApplication.getResString(R.string.app_name));
		mTencent.shareToQQ(BaseApplication.mCurrentActivity, params, listener);
	}

	public void shareToQzone(String title, String summary, String targetUrl, ArrayList<String> imageUrls,
			IUiListener listener) {
		Bundle params = buildParams(title, summary, targetUrl);
		// Empty entries are dropped and the rest are resolved through toImageUrl; with no images
		// an empty list is still put.
		ArrayList<String> urls = new ArrayList<String>();
		if (imageUrls != null) {
			for (String url : imageUrls) {
				if (!TextUtils.isEmpty(url)) {
					urls.add(toImageUrl(url));
				}
			}
		}
		params.putStringArrayList(KEY_IMAGE_URL, urls);
		mTencent.shareToQzone(BaseApplication.mCurrentActivity, params, listener);
	}

	private Bundle buildParams(String title, String summary, String targetUrl) {
		Bundle params = new Bundle();
		params.putInt(KEY_TYPE, TYPE_DEFAULT);
		params.putString(KEY_TITLE, title);
		params.putString(KEY_SUMMARY, summary);
		params.putString(KEY_TARGET_URL, targetUrl);
		return params;
	}

	/** 图片名转成服务器图片地址; 完整地址和本地路径不变 */
	private static String toImageUrl(String image) {
		// For example "a.jpg" becomes sBaseUrl plus "/img/a.jpg", while any http or https address,
		// or an absolute path such as "/sdcard/a.jpg", comes back as given.
		if (image.startsWith("http://") || image.startsWith("https://") || image.startsWith("/")) {
			return image;
		}
		return HttpManager.sBaseUrl + "/img/" + image;
	}
}
