/*
 * Reads and writes app settings in named SharedPreferences files. The OAuth tokens go in the
 * QZONE_OAUTH_INFO and WECHAT_OAUTH_INFO files. Account data goes in account_preferences: social
 * user info, message count, photo saving and stored login. Device-wide values go in
 * common_preferences: client id, group id and the first-open flag. Every method opens its file by
 * name on each call, through BaseApplication.mContext, BaseApplication.mCurrentActivity or a
 * passed Context. The name alone picks the file, so the context does not change what is read, but
 * methods using mCurrentActivity need a current activity to be set. Writes use commit(), so values
 * are on disk when a save method returns.
 */
package com.minobex.landabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.minobex.landabex.base.BaseApplication;

public class SharedPreferencesUtil {

	private static final String ACCOUNT_PREFERENCES = "account_preferences";
	private static final String COMMON_PREFERENCES = "common_preferences";
	private static final String IS_FIRST_OPEN = "is_first_open";

	private static final String WECHAT_USER_INFO = "wechat_user_info";
	private static final String WEIBO_USER_INFO = "weibo_user_info";
	private static final String MY_ACCOUNT = "MY_ACCOUNT";
	private static final String MY_PASSWORD = "MY_PASSWORD";
	private static final String LOGIN_TYPE = "login_type";
	private static final String MESSAGE_COUNT = "message_count";
	private static final String CLIENT_ID = "client_id";
	private static final String GROUP_ID = "group_id";
	private static final String SAVE_PHOTO = "SAVE_PHOTO";

	/**
	 * Key passed to AESEncryptor.decrypt when the stored password is read; changing it leaves
	 * previously stored passwords unreadable, and getLoginPassword then returns an empty string on
	 * a decrypt failure.
	 */
	private static final String ENCRYPT_SEED = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyzIlovefashion";

	/**
	 * Public so callers can pass these file names to isTokenExpried and clear.
	 */
	public static final String WECHAT_OAUTH_INFO = "wechat_oauth_info";
	public static final String QZONE_OAUTH_INFO = "qzone_oauth_info";

	/**
	 * Stores the token fields plus BIND_TIME, the save moment in milliseconds since the epoch
	 * written as text, which isTokenExpried adds to expires_in.
	 */
	public static void saveQzoneAuth(String accessToken, String openId, String expiresIn) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(QZONE_OAUTH_INFO, Context.MODE_APPEND);
		Editor edit = sp.edit();
		edit.putString("access_token", accessToken);
		edit.putString("openid", openId);
		edit.putString("expires_in", expiresIn);
		edit.putString("BIND_TIME", "" + System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * Returns the field under key from the QZONE_OAUTH_INFO file, or an empty string if it was
	 * never saved; the keys written are access_token, openid, expires_in and BIND_TIME.
	 */
	public static String getQzoneInfo(String key) {
		return BaseApplication.mContext.getSharedPreferences(QZONE_OAUTH_INFO, Context.MODE_APPEND).getString(key, "");
	}

	/**
	 * Same layout as saveQzoneAuth with an extra refresh_token field; only the keys written are
	 * overwritten, and any other keys in the file stay.
	 */
	public static void saveWechatAuthInfo(String accessToken,
			String openId, String expiresIn, String refreshToken) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(WECHAT_OAUTH_INFO, Context.MODE_APPEND);
		Editor edit = sp.edit();
		edit.putString("access_token", accessToken);
		edit.putString("openid", openId);
		edit.putString("refresh_token", refreshToken);
		edit.putString("expires_in", expiresIn);
		edit.putString("BIND_TIME", "" + System.currentTimeMillis());
		edit.commit();
	}

	public static String getWechatAuthInfo(String key) {
		return BaseApplication.mContext.getSharedPreferences(WECHAT_OAUTH_INFO, Context.MODE_APPEND).getString(key, "");
	}

	/**
	 * Sums the stored expires_in and BIND_TIME strings and hands the total to
	 * CommonUtil.checkExpried; for example 7200 and 1000000 give 1007200. Missing fields count as
	 * 0, and a non-numeric stored value makes Long.valueOf throw NumberFormatException.
	 */
	public static boolean isTokenExpried (String name) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(name, Context.MODE_APPEND);
		String expriesIn = sp.getString("expires_in", "0");
		String bindTime = sp.getString("BIND_TIME", "0");
		long expries = Long.valueOf(expriesIn) + Long.valueOf(bindTime);
		return CommonUtil.checkExpried(expries);
	}

	/**
	 * Empties the whole file with this name, such as WECHAT_OAUTH_INFO; the argument is a file
	 * name, not a key.
	 */
	public static void clear (String name) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(name, Context.MODE_APPEND);
		Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}

	public static void saveWeiboUseInfo (String weiboUserInfo) {
		SharedPreferences sp = BaseApplication.mContext.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString(WEIBO_USER_INFO, weiboUserInfo);
		editor.commit();
	}

	public static String getWeiboUserInfo () {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(WEIBO_USER_INFO, "");
	}

	/**
	 * Uses mCurrentActivity where saveWeiboUseInfo uses mContext; both reach the same
	 * account_preferences file.
	 */
	public static void saveWechatUseInfo (String wechatUserInfo) {
		SharedPreferences sp = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString(WECHAT_USER_INFO, wechatUserInfo);
		editor.commit();
	}

	public static String getWechatUserInfo () {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(WECHAT_USER_INFO, "");
	}

	/**
	 * The count lives in account_preferences, so clearAccount resets it to the default 0.
	 */
	public static void saveMessageCount (Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putInt(MESSAGE_COUNT, count);
		editor.commit();
	}

	public static int getMessageCount(Context context) {
		return context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getInt(MESSAGE_COUNT, 0);
	}

	/**
	 * Client and group ids sit in common_preferences and are kept when clearAccount runs.
	 */
	public static void saveClientId(Context context, String clientId) {
		SharedPreferences sp = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString(CLIENT_ID, clientId);
		editor.commit();
	}

	public static String getClientId(Context context) {
		return context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND).getString(CLIENT_ID, "");
	}

	public static void saveGroupId(Context context, String groupId) {
		SharedPreferences sp = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putString(GROUP_ID, groupId);
		editor.commit();
	}

	public static String getGroupId(Context context) {
		return context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND).getString(GROUP_ID, "");
	}

	public static void setSavePhoto (boolean isSave) {
		SharedPreferences sp = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean(SAVE_PHOTO, isSave);
		editor.commit();
	}

	public static boolean getSavePhoto () {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getBoolean(SAVE_PHOTO, false);
	}

	/**
	 * Removes every key in account_preferences: social user info, message count, photo flag,
	 * stored account and password, and login type. The OAuth files and common_preferences are left
	 * untouched.
	 */
	public static void clearAccount () {
		SharedPreferences pref = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES,
				Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public static String getLoginAccount () {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(MY_ACCOUNT, "");
	}

	/**
	 * Returns the stored password decrypted with ENCRYPT_SEED. An empty stored value is returned
	 * as is without decrypting, and any decrypt failure is logged at debug level and yields an
	 * empty string.
	 */
	public static String getLoginPassword () {
		String password = BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getString(MY_PASSWORD, "");
		try {
			if (!TextUtils.isEmpty(password)) {
				password = AESEncryptor.decrypt(ENCRYPT_SEED, password);
			}
		} catch (Exception ex) {
			LogUtil.d("ex.getmessage" + ex.getMessage());
			password = "";
		}
		return password;
	}

	public static void setFirstOpen (boolean isFirst) {
		SharedPreferences sp = BaseApplication.mCurrentActivity.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND);
		Editor editor = sp.edit();
		editor.putBoolean(IS_FIRST_OPEN, isFirst);
		editor.commit();
	}

	/**
	 * Defaults to true when never set, so a fresh install counts as a first open; returns false if
	 * the application context is not yet available.
	 */
	public static boolean isFirstOpen () {
		return BaseApplication.mContext != null ? BaseApplication.mContext.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_APPEND).getBoolean(IS_FIRST_OPEN, true) : false;
	}

	/**
	 * Returns -1 when no login type is stored, including after clearAccount.
	 */
	public static int getLoginType () {
		return BaseApplication.mCurrentActivity.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_APPEND).getInt(LOGIN_TYPE, -1);
	}

}
