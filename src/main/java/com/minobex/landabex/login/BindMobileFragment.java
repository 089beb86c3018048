/*
 * Collects a mobile number, an SMS code and a new password in order to bind a phone to the
 * logged-in account. getVerifyCode validates the number, keeps it in mMobile and requests a code,
 * and its handler stores the returned smsId in BaseApplication.mBindMobileSmsId. bindAction sends
 * that shared id together with the number, the code and the password. On success it pops this
 * screen, writes the number into the current user and posts UpdateInfoEvent.
 */
package com.minobex.landabex.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.UpdateInfoEvent;
import com.minobex.landabex.mode.response.BindMobileResponse;
import com.minobex.landabex.mode.response.GetValidateNoResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;

@EFragment(R.layout.bind_mobile)
public class BindMobileFragment extends NeedLoginFragment {
	static final String TAG = "bind_mobile";
	Handler mHandler;
	@ViewById(R.id.bind_mobile_root)
	LinearLayout mRootLayout;
	LayoutInflater mInflater;
	@ViewById(R.id.bind_mobile_validate_commit)
	TextView mCommitTew;
	@ViewById(R.id.bind_password_validate_mobile)
	EditText mMobileExt;
	@ViewById(R.id.bind_password_validate_get)
	Button mVerifyCodeGet;
	@ViewById(R.id.bind_password_validate_ext)
	EditText mValidateExt;
	@ViewById(R.id.set_password_mobile)
	EditText mSetPwdExt;
	@ViewById(R.id.set_password_confirm_mobile)
	EditText mConfirmPwdExt;
	@ColorRes(R.color.blueColor)
	public int blueColor;
	@ColorRes(R.color.whiteColor)
	public int whiteColor;
	String mMobile;
	String mPassword;
	String mConfirmPwd;
	String mVerifyCode;
	String mSource;
	int mVerifyState;
	int totalSecond = 60;
	int remainSecend = totalSecond;
	boolean mIsFirstLoad = true;

	/**
	 * Only the fragment id is passed; the number comes from the user's input.
	 */
	public static void add(int fragmentId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				BindMobileFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId,
				fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;

		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		mRootLayout.setOnClickListener(null);
	}

	@Click({ R.id.bind_mobile_back, R.id.bind_password_validate_get,
			R.id.bind_mobile_validate_commit })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.bind_mobile_back:
			backAction(mFragmentId);
			break;
		case R.id.bind_password_validate_get:
			getVerifyCode();
			break;
		case R.id.bind_mobile_validate_commit:
			bindAction();
			break;
		default:
			break;
		}
		// Hides the keyboard tied to the mobile field after any of the three clicks.
		showSoftKeyBoard(mMobileExt, false);
	}

	public void getVerifyCode() {
		// Rejects an empty field and a number that fails CommonUtil.checkMobile with the same
		// toast, before any dialog or request starts.
		if (TextUtils.isEmpty(mMobileExt.getText())
				|| !CommonUtil.checkMobile(mMobileExt.getText().toString())) {
			BaseApplication.showToast(R.string.regist_error_mobile_illegal);
			return;
		}
		mMobile = mMobileExt.getText().toString();
		BaseJsonHandler<GetValidateNoResponse> response = new BaseJsonHandler<GetValidateNoResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, GetValidateNoResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// A null body or a non-zero err ends the callback. The server message is shown
				// only when a body exists.
				if (response == null || response.getErr() != 0) {
					if (response != null) BaseApplication.showToast(response.getErrMsg());
					return;
				}
				if (response.data == null) {
					return;
				}
				// The smsId is kept on the application object rather than in this fragment, so
				// bindAction can read it and BindMobileConfirmFragment can clear it.
				BaseApplication.mBindMobileSmsId = response.data.smsId;
				hideLoadingProgressDialog();
				BaseApplication.showToast("发送成功");
			}

			@Override
			protected GetValidateNoResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, GetValidateNoResponse.class);
			}
		};
		// Shown before getValidateNo is called so that the dialog covers the whole request.
		showProgressDialog("", "发送验证码", 0);
		HttpManager.getInstance().getValidateNo(mMobile, 0, response);
	}

	public void bindAction() {
		// All four fields must be non-empty before any of them is read.
		if (TextUtils.isEmpty(mMobileExt.getText())
				|| TextUtils.isEmpty(mValidateExt.getText())
				|| TextUtils.isEmpty(mSetPwdExt.getText())
				|| TextUtils.isEmpty(mConfirmPwdExt.getText())) {
			BaseApplication.showToast(R.string.bind_error_not_null);
			return;
		}
		mMobile = mMobileExt.getText().toString();
		mVerifyCode = mValidateExt.getText().toString();
		mPassword = mSetPwdExt.getText().toString();
		mConfirmPwd = mConfirmPwdExt.getText().toString();
		// Uses case-sensitive String.equals, so for example "abc" against "Abc" is rejected.
		if (!mPassword.equals(mConfirmPwd)) {
			BaseApplication.showToast(R.string.regist_error_password_not_confirmed);
			return;
		}

		BaseJsonHandler<BindMobileResponse> response = new BaseJsonHandler<BindMobileResponse>() {
			@Override
			public void onStart() {
				showProgressDialog("", "绑定中...", 0);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BindMobileResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);

				if (CommonUtil.responseSuccess(response)) {
					// Success pops this screen first, then clears the shared SMS id, records
					// mMobile on the current user and posts UpdateInfoEvent over the default
					// EventBus.
					backAction(mFragmentId);
					BaseApplication.showToast("绑定成功");
					BaseApplication.mBindMobileSmsId = null;
					BaseApplication.mCurrentUser.mobile = mMobile;
					EventBus.getDefault().post(new UpdateInfoEvent());
				} else {
					BaseApplication.showToast(response.getErrMsg());
					return;
				}
			}

			@Override
			protected BindMobileResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BindMobileResponse.class);
			}
		};
		// Sends the SMS id left by the last successful code request, which is null if none has
		// succeeded.
		HttpManager.getInstance().bindMobile(mMobile, mVerifyCode, 1,
				BaseApplication.mBindMobileSmsId, mPassword, response);
	}

	@Override
	public void clear() {
		// Only hides the keyboard. Unlike the confirm screen, it leaves the field texts in place.
		if (mMobileExt != null) {
			showSoftKeyBoard(mMobileExt, false);
		}
	}

	@Override
	public void initArgs(Bundle args) {
		// A null bundle leaves mFragmentId unchanged.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}
}
