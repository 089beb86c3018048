/*
 * Lets a logged-in user send feedback text and a contact email to the server. add builds the
 * fragment with its container id in the arguments and hands it to the current BaseActivity, and
 * initArgs reads that id back for backAction. onCreateView reuses an existing root view when the
 * view is created again. feedback validates both fields, posts them through HttpManager and clears
 * the fields when the server reports success.
 */
package com.minobex.landabex.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.feedback)
public class FeedbackFragment extends NeedLoginFragment {

	static final String TAG="feedback";
	Handler mHandler;
	LayoutInflater mInflater;
	boolean mIsFirstLoad = true;
	String mContent;
	String mEmail;
	
	@ViewById(R.id.feedback_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.feedback_content)
	EditText mfeedbackContent;
	@ViewById(R.id.feedback_email)
	EditText mfeedbackEmail;
	
	
	/**
	 * resId is both the container the fragment is added into and the "fragment_id" argument that
	 * initArgs stores as mFragmentId for the back button.
	 */
	public static void add(int resId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", resId);
		Fragment fg = Fragment.instantiate(BaseApplication.mContext,
				FeedbackFragment_.class.getName(),bundle);
		((BaseActivity)BaseApplication.mCurrentActivity).add(resId, fg, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// When the annotation-injected root already exists from an earlier view creation, its old
		// parent is emptied so the same view can be attached again, and mIsFirstLoad becomes false
		// so initView skips first-time setup.
		mIsFirstLoad = ((null == mRootLayout));
		if (null != mRootLayout) {
			((ViewGroup)mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}
	
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
		}
	}
	
	
	@Click({R.id.feedback_back,R.id.feedback_commit})
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			backAction(mFragmentId);
			break;
		case R.id.feedback_commit:
			feedback();
			break;
		}
		// Runs after either button, so the keyboard is hidden for both input fields whether the
		// user goes back or submits.
		showSoftKeyBoard(mfeedbackContent, false);
		showSoftKeyBoard(mfeedbackEmail, false);
	}
	
	public void feedback() {
		// A submission still marked as loading blocks another; the flag is cleared in
		// parseResponse once the reply body is parsed.
		if (mIsLoading) {
			return;
		}
		mIsFirstLoad = true;
		// Content is checked before email, so with both fields empty only the content hint toast
		// appears.
		if (TextUtils.isEmpty(mfeedbackContent.getText())) {
			BaseApplication.showToast(R.string.feedback_content_hint);
			return;
		} else if (TextUtils.isEmpty(mfeedbackEmail.getText())) {
			BaseApplication.showToast(R.string.feedback_email_input_validation);
			return;
		} 
		mContent=mfeedbackContent.getText().toString();
		mEmail = mfeedbackEmail.getText().toString();
		BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				mIsLoading=false;
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// On a success response the confirmation toast shows and both fields are emptied;
				// otherwise the server's error message is shown and the typed input is kept.
				if (CommonUtil.responseSuccess(response)) {
					BaseApplication.showToast(R.string.feedback_commit);
					mfeedbackContent.setText("");
					mfeedbackEmail.setText("");
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}
		};
		// Sends the logged-in user number together with the captured content and email, with the
		// handler above receiving the reply.
		HttpManager.getInstance().feedback(BaseApplication.mUserNo, 1, mContent, mEmail, response);
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
		}
	}

}
