/*
 * Shows the login screen and signs a user in, either by name and hashed password or through a
 * WeChat, Weibo or QQ account, against the app's server through HttpManager. Button clicks reach
 * actionClick, which starts one of these flows or opens the register or reset-password screen.
 * Both login paths send a request whose handler parses the reply with Gson and, on success, hands
 * the user to afterLogin. afterLogin closes this fragment, stores the user, broadcasts the new
 * login state and, when a push client id is saved, binds it on the server. QQ differs: its profile
 * arrives as a Message on mHandler, which then calls thirdLogin.
 */
package com.minobex.landabex.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.UpdateLoginStatusEvent;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.UserResponse;
import com.minobex.landabex.share.BaseUIListener;
import com.minobex.landabex.share.WrapQQ;
import com.minobex.landabex.share.WrapSinaWeibo;
import com.minobex.landabex.share.WrapWechat;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The generated LoginFragment_ subclass inflates the layout and fills the annotated views, so
 * instances must come from add rather than this class directly.
 */
@EFragment(R.layout.login)
@SuppressLint("HandlerLeak")
public class LoginFragment extends BaseFragment {

	static final String TAG = "login";

	@ViewById(R.id.login_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.login_username)
	EditText mUserNameExt;

	@ViewById(R.id.login_password)
	EditText mPasswordExt;

	/**
	 * Set only by login(), and copied onto the user in afterLogin; mPassword holds the MD5 hash,
	 * not the typed text.
	 */
	String mLoginName;
	String mPassword;
	int mSource;

	LayoutInflater mInflater;
	/**
	 * True when onCreateView ran before any root view existed, false when an earlier root is
	 * reused.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * Puts fragmentID into the arguments under "fragment_id", where initArgs reads it back into
	 * mFragmentId for closing this screen and opening child screens.
	 */
	public static void add(int fragmentID) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentID);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				LoginFragment_.class.getName(), args);
		((BaseActivity) (BaseApplication.mCurrentActivity)).add(fragmentID,
				fragment, TAG);
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On the first call mRootLayout is still null, so this returns null; on later calls the
		// existing root is reused.
		mIsFirstLoad = (mRootLayout == null);
		if (mRootLayout != null) {
			((ViewGroup) (mRootLayout.getParent())).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		// Setting even a null listener makes the root clickable, so taps on empty space are
		// consumed here and do not reach views underneath.
		mRootLayout.setOnClickListener(null);
	}

	/**
	 * Only onSuccess acts; auth and failure callbacks do nothing.
	 */
	ThirdLoginCallBack mThirdLoginCallBack = new ThirdLoginCallBack() {

		@Override
		public void onAuthComplete(boolean falg) {

		}

		@Override
		public void onSuccess(int source, String sourceId, String nick,
				int sex, String url) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("landabex", "landabex");
			CommonUtil.umengEvent("login", map);
			thirdLogin(source, sourceId, nick, sex, url);
		}

		@Override
		public void onFailed(String errMsg) {

		}
	};

	/**
	 * Logs the JSON it receives and does nothing else; the QQ click path below uses its own
	 * listener instead.
	 */
	IUiListener userInfoListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {

		}

		@Override
		public void onComplete(Object obj) {
			JSONObject response = (JSONObject) obj;
			LogUtil.d(response.toString());
		}

		@Override
		public void onCancel() {

		}
	};

	@Click(//
	value = { R.id.login_by_wechat, R.id.login_by_weibo, R.id.login_by_qq,
			R.id.login_back, R.id.login_by_landabex_action,
			R.id.login_regist_action, R.id.login_reset_password_action, })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.login_back:
			backAction(mFragmentId);
			break;
		case R.id.login_by_wechat:
			WrapWechat.getInstance().login(mThirdLoginCallBack);
			break;
		case R.id.login_by_weibo:
			WrapSinaWeibo.getInstance().weiboLogin(mThirdLoginCallBack);
			break;
		case R.id.login_by_qq:
			WrapQQ.getInstance().login(this, new IUiListener() {

				@Override
				public void onError(UiError arg0) {

				}

				@Override
				public void onComplete(Object arg0) {
					// QQ登录成功后获取用户信息
					WrapQQ.getInstance().getUserInfo(
							new BaseUIListener(BaseApplication.mContext,
									mHandler, "get_simple_userinfo"));
				}

				@Override
				public void onCancel() {

				}
			});
			break;
		case R.id.login_by_landabex_action:
			login();
			break;
		case R.id.login_reset_password_action:
			ResetPasswordValidateFragment.add(mFragmentId);
			break;
		case R.id.login_regist_action:
			RegistFragment.add(mFragmentId);
			break;
		}

		// Runs after every handled click, so the keyboard is hidden whichever button was pressed.
		showSoftKeyBoard(mUserNameExt, false);
		showSoftKeyBoard(mPasswordExt, false);

	}

	public void thirdLogin(final int source, final String sourceId,
			String nick, int sex, String url) {

		// The source picks which key goes into the analytics map; any other value leaves the map
		// empty, and the event is still recorded.
		HashMap<String, String> map = new HashMap<String, String>();
		// source: 1 微信, 2 新浪微博, 3 QQ
		switch (source) {
		case 2:
			map.put("sina", "sina");
			break;
		case 1:
			map.put("wechat", "wechat");
			break;
		case 3:
			map.put("qq", "qq");
			break;
		}
		CommonUtil.umengEvent("login", map);
		BaseJsonHandler<UserResponse> response = new BaseJsonHandler<UserResponse>() {
			@Override
			public void onStart() {
				showProgressDialog("", "登录中...", 0);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, UserResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					// A successful reply with no data is ignored, leaving the screen open with no
					// message.
					if (response.getData() != null) {
						User user = response.getData();
						afterLogin(user, source, sourceId);
					}
				} else if (!TextUtils.isEmpty(response.getErrMsg())) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBytes, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBytes, throwable);
				BaseApplication.showToast(throwable.getMessage());
			}

			@Override
			protected UserResponse parseResponse(String content,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(content, UserResponse.class);
			}
		};

		HttpManager.getInstance().thirdLogin(source, sourceId, nick, sex, url,
				response);
	}

	/**
	 * Both fields must be non-empty; otherwise a single toast is shown and no request is sent.
	 */
	public void login() {
		if (TextUtils.isEmpty(mUserNameExt.getText())
				|| TextUtils.isEmpty(mPasswordExt.getText())) {
			BaseApplication.showToast(R.string.login_error_username_not_null);
			return;
		}
		// These fields are filled before the request so afterLogin can copy them onto the returned
		// user.
		mLoginName = mUserNameExt.getText().toString();
		mPassword = CommonUtil.getMD5(mPasswordExt.getText().toString());
		mSource = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("landabex", "landabex");
		CommonUtil.umengEvent("login", map);

		BaseJsonHandler<UserResponse> response = new BaseJsonHandler<UserResponse>() {
			@Override
			public void onStart() {
				showProgressDialog("", "登录中...", 0);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, UserResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (response.getData() != null) {
						User user = response.getData();
						// Source 0 with an empty source id marks a name-and-password login.
						afterLogin(user, 0, "");
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBytes, Throwable throwable) {
				BaseApplication.showToast(throwable.getMessage());
				super.onFailure(statusCode, headers, responseBytes, throwable);
			}

			@Override
			protected UserResponse parseResponse(String content,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(content, UserResponse.class);
			}
		};
		HttpManager.getInstance().login(mLoginName, mPassword, response);
	}

	public void afterLogin(User user, int source, String sourceId) {
		// The fragment is closed first, then the user is filled in and saved.
		backAction(mFragmentId);
		LogUtil.d("user teid==" + user.tsdId);
		BaseApplication.mUserNo = user.userNo;
		// For third-party logins these come from fields only login() sets, so they hold whatever
		// an earlier login left there.
		user.setMobile(mLoginName);
		user.setPassword(mPassword);
		user.setSource(source);
		user.setSourceId(sourceId);
		user.setMediaSource(2);
		user.setRole(1);
		// The user is saved before the event is posted, so subscribers that read the current user
		// see the new login.
		UserManager.getInstance().loginAction(user);
		EventBus.getDefault().post(new UpdateLoginStatusEvent());

		/** 使用百度push **/
		if (!TextUtils.isEmpty(SharedPreferencesUtil
				.getClientId(BaseApplication.mContext))) {
			// The client id is read a second time to store it in the shared field that the push
			// binding request relies on.
			BaseApplication.mPushUserId = SharedPreferencesUtil
					.getClientId(BaseApplication.mContext);
			bindBaiduPush();
		}
	}

	/**
	 * Only a reply that parses but is not a success is shown to the user; network failures are
	 * left to the base handler.
	 */
	public void bindBaiduPush() {
		BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (!CommonUtil.responseSuccess(response)) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected BaseResponse parseResponse(String content,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(content, BaseResponse.class);
			}
		};
		HttpManager.getInstance().bindPush(true, response);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 0 is handled; any other message is ignored.
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = (JSONObject) msg.obj;
				// The QQ open id becomes the source id, so the same QQ account maps to the same
				// server user.
				String sourceId = WrapQQ.getInstance().mTencent
						.getQQToken().getOpenId();
				String nick = jsonObject.optString("nickname");
				String sexStr = jsonObject.optString("gender");
				// A gender equal to the male word gives SEX_MALE; any other value, including a
				// missing one, gives SEX_FEMALE.
				int sex = "男".equals(sexStr) ? CONSTANT.SEX_MALE
						: CONSTANT.SEX_FEMALE;
				String url = jsonObject.optString("figureurl_qq_2");
				// 3 is the QQ source, so thirdLogin records the "qq" analytics key.
				thirdLogin(3, sourceId,
						nick, sex, url);
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clear() {
		// Hides the keyboard for both fields.
		showSoftKeyBoard(mUserNameExt, false);
		showSoftKeyBoard(mPasswordExt, false);
	}

	@Override
	public void initArgs(Bundle arguments) {
		// Without arguments mFragmentId keeps its previous value.
		if (arguments != null) {
			mFragmentId = arguments.getInt("fragment_id");
		}
	}
}
