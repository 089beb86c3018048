/*
 * Handles the step that confirms a mobile binding with a verification code. The static add call
 * packs the fragment id and the mobile number into arguments, initArgs reads them back, and
 * initView appends the number to the description text. Clicking bind reads the code field and
 * builds a response handler. Its success branch clears the shared SMS id on BaseApplication and
 * pushes BindMobileSuccessFragment with the server's message. Back and resend both pop this screen
 * through backAction, and every click hides the keyboard afterwards.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.mode.response.BindMobileResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;

@EFragment(R.layout.bind_mobile_confirm)
public class BindMobileConfirmFragment extends BaseFragment {
	static final String TAG = "bind_mobile_confirm";
	Handler mHandler;
	@ViewById(R.id.bind_mobile_confirm_root)
	RelativeLayout mRootLayout;
	LayoutInflater mInflater;
	@ViewById(R.id.bind_mobile_confirm_validateno)
	EditText mValidatenoExt;
	@ViewById(R.id.bind_mobile_confirm_desc)
	TextView mMobileConfirmDesc;
	@ViewById(R.id.bind_mobile_confirm_action)
	Button mBindAction;
	@ColorRes(R.color.blueColor)
	public int blueColor;
	@ColorRes(R.color.whiteColor)
	public int whiteColor;
	String mMobile;
	String mVerifyCode;
	int mVerifyState;
	int totalSecond = 60;
	int remainSecend = totalSecond;
	boolean mIsFirstLoad = true;

	/**
	 * Builds the bundle under the keys initArgs reads ("fragment_id", "mobile") and pushes the
	 * generated subclass onto the current activity. The cast means
	 * BaseApplication.mCurrentActivity must be a BaseActivity.
	 */
	public static void add(int fragmentId, String mobile) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		args.putString("mobile", mobile);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				BindMobileConfirmFragment_.class.getName(), args);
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
		// mIsFirstLoad is true exactly when mRootLayout has not been set yet. A reused layout is
		// detached from its old parent first, because a view may have only one parent and adding
		// it to the new container would otherwise throw.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		mRootLayout.setOnClickListener(null);
		// Appends rather than replaces, so the layout's text acts as a prefix. A null mMobile
		// would add the literal text "null".
		mMobileConfirmDesc.setText(mMobileConfirmDesc.getText() + mMobile);
	}

	@Click({ R.id.bind_mobile_confirm_back, R.id.bind_mobile_confirm_resend,
			R.id.bind_mobile_confirm_action })
	public void actionClick(View v) {
		// Resend takes the same path as back and pops this screen.
		switch (v.getId()) {
		case R.id.bind_mobile_confirm_back:
			backAction(mFragmentId);
			break;
		case R.id.bind_mobile_confirm_resend:
			backAction(mFragmentId);
			break;
		case R.id.bind_mobile_confirm_action:
			bindAction();
			break;
		default:
			break;
		}
		// Runs after every branch, including default, so the keyboard is hidden whichever button
		// was pressed.
		showSoftKeyBoard(mValidatenoExt, false);
	}

	public void bindAction() {
		// An empty field only shows a toast, and mVerifyCode is assigned only when text is
		// present.
		if (TextUtils.isEmpty(mValidatenoExt.getText())) {
			BaseApplication.showToast(R.string.regist_error_verifycode_not_null);
		} else {
			mVerifyCode = mValidatenoExt.getText().toString();
		}

		BaseJsonHandler<BindMobileResponse> response = new BaseJsonHandler<BindMobileResponse>() {
			@Override
			public void onStart() {
				// Shown before the base onStart so the dialog appears as soon as the request
				// begins.
				showProgressDialog("", "绑定中...", 0);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BindMobileResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);

				// On success the shared SMS id is cleared, so a later bind call will not send it
				// again. The server's sucesMsg becomes the tip of the success screen, which is
				// pushed into the same container.
				if (CommonUtil.responseSuccess(response)) {
					BaseApplication.showToast("绑定成功");
					BaseApplication.mBindMobileSmsId = null;
					BindMobileSuccessFragment.add(mFragmentId,
							response.sucesMsg);
				} else {
					BaseApplication.showToast(response.getErrMsg());
					return;
				}
			}

			@Override
			protected BindMobileResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Success and failure bodies are both parsed by the shared Gson into the same
				// type, and isFailure is not consulted.
				return mGson.fromJson(rawJsonData, BindMobileResponse.class);
			}
		};
	}

	@Override
	public void clear() {
		// Skipped when the views have not been injected yet. Otherwise it hides the keyboard and
		// empties the code field.
		if (mValidatenoExt != null) {
			showSoftKeyBoard(mValidatenoExt, false);
			mValidatenoExt.setText("");
		}
	}

	@Override
	public void initArgs(Bundle args) {
		// A null bundle leaves mFragmentId and mMobile at their current values.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mMobile = args.getString("mobile");
		}
	}
}
