/*
 * Shows one activity's details and an application form, then sends the application to the server.
 * The static add puts the fragment id and the Active into a bundle and hands the new fragment to
 * the current BaseActivity. initArgs reads that bundle back. onCreateView and initView build the
 * screen once and reuse it, and initView fills the details and prefills the email, name and mobile
 * fields from the current user. activeApply checks the input and sends the request, and mIsLoading
 * blocks a second request until afterLoading clears it. On a successful response,
 * ApplyResultFragment opens with the server's message.
 */
package com.minobex.landabex.active;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.mode.Active;
import com.minobex.landabex.mode.response.ActiveApplyResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@EFragment(R.layout.apply)
public class ApplyFragment extends NeedLoginFragment {
	static final String TAG = "apply";

	public static final int BANNER_DURATION = 3000;
	boolean mIsFirstLoad = true;

	int mCurrentPosition = 0;
	
	public Active mActive;
	
	/**
	 * mActive is set on the instance and also put in the bundle, so initArgs restores it if the
	 * fragment is recreated.
	 */
	public static void add(int fragmentId,Active active) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id",fragmentId);
		bundle.putSerializable("active", active);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,ApplyFragment_.class.getName(),bundle);
		((ApplyFragment)fragment).mActive= active;
		((BaseActivity)BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}

	@ViewById(R.id.apply_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.apply_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.apply_active_pic)
	ImageView mActivePic;
	@ViewById(R.id.apply_active_time)
	TextView mApplyActiveTime;
	@ViewById(R.id.apply_active_title)
	TextView mActiveTitle;
	@ViewById(R.id.apply_active_address)
	TextView mActiveAddress;
	@ViewById(R.id.apply_active_email_value)
	EditText mEmailExt;
	@ViewById(R.id.apply_active_mobile_value)
	EditText mMobileExt;
	@ViewById(R.id.apply_active_people_value)
	EditText mUserNameExt;


	LayoutInflater mInflater;
	int mSelectAllKey = -1;

	@StringRes(R.string.select_all)
	String mSelectAllStr;

	List<View> mViewList = new ArrayList<View>();

	List<Active> mActives = new ArrayList<Active>();

	Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On the first pass mRootLayout is still null, because the @ViewById fields have not been
		// injected yet. The generated ApplyFragment_ then inflates R.layout.apply itself. Later
		// passes reuse the view built the first time, so initView must not refill it and overwrite
		// what the user typed.
		mIsFirstLoad = mRootLayout == null;
		// reuse the already built root view by detaching it from its old parent
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
		
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// A null listener still makes the root clickable. The root then consumes touches, so
			// they do not fall through to a fragment underneath.
			mRootLayout.setOnClickListener(null);
			if(mActive != null){
				if (!TextUtils.isEmpty(mActive.imgIdxNames)) {
					// Only the first name in the comma-separated list is loaded. For example,
					// "a.jpg,b.jpg" loads "a.jpg".
					HttpManager.getInstance().loadCommonImage(
							mActivePic, mActive.imgIdxNames.split(",")[0]);
				}
				if (!TextUtils.isEmpty(mActive.bmTime)) {
					mApplyActiveTime.setText(mActive.bmTime);
				}
				mActiveTitle.setText(mActive.title);
				// The address is shown only when the activity has a unit with an address.
				if(mActive.unit != null && !TextUtils.isEmpty(mActive.unit.address)){
					mActiveAddress.setText(mActive.unit.address);
				}
			}
			// Each field is filled only when the user has a non-empty value, so the field's hint
			// stays visible otherwise.
			if(!TextUtils.isEmpty(BaseApplication.mCurrentUser.getEmail())){
				mEmailExt.setText(BaseApplication.mCurrentUser.getEmail());
			}
			if(!TextUtils.isEmpty(BaseApplication.mCurrentUser.getUserName())){
				mUserNameExt.setText(BaseApplication.mCurrentUser.getUserName());
			}
			if(!TextUtils.isEmpty(BaseApplication.mCurrentUser.getMobile())){
				mMobileExt.setText(BaseApplication.mCurrentUser.getMobile());
			}
		}
	}

	@Click({ R.id.apply_back, R.id.apply_action })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.apply_back: {
			backAction(mFragmentId);
			break;
		}
		case R.id.apply_action: {
			activeApply();
			break;
		} 
		}
		// This runs after either button, so the keyboard is dismissed for all three fields whether
		// the user goes back or submits.
		showSoftKeyBoard(mEmailExt, false);
		showSoftKeyBoard(mMobileExt, false);
		showSoftKeyBoard(mUserNameExt, false);
	}
	
	private void activeApply(){
		// The checks run in the order email, name, mobile. The first one that fails shows its own
		// toast and returns before mIsLoading is set, so the user sees one message and can tap
		// again.
		if(!mIsLoading){
			if(!CommonUtil.checkEmail(mEmailExt.getText().toString())){
				BaseApplication.showToast(R.string.email_validate);
				return;
			}
			if(TextUtils.isEmpty(mUserNameExt.getText())){
				BaseApplication.showToast(R.string.username_validate);
				return;
			}
			
			if(!CommonUtil.checkMobile(mMobileExt.getText().toString())){
				BaseApplication.showToast(R.string.regist_error_mobile_illegal);
				return;
			}
			
			// The flag is set before the request starts, so taps during the request fall through
			// the outer if and do nothing.
			mIsLoading = true;

			BaseListJsonHandler<ActiveApplyResponse> response = new BaseListJsonHandler<ActiveApplyResponse>(){
				
				@Override
				public void onStart() {
					showProgressBar(mProgressLayout);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, ActiveApplyResponse response) {
						super.onSuccess(statusCode, headers, rawJsonResponse, response);
						// Both branches end in afterLoading, so the progress layout is hidden and
						// the flag is cleared whether or not the server accepted the application.
						if(CommonUtil.responseSuccess(response)){
							ApplyResultFragment.add(mFragmentId, response.data.sucesMsg);
						}else{
							BaseApplication.showToast(response.getErrMsg());
						}
					afterLoading();
					}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						ActiveApplyResponse errorResponse) {
					// The flag is cleared and the progress hidden before the base failure handling
					// runs.
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData,
							errorResponse);
				}
				@Override
				protected ActiveApplyResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					// Both successful and failed bodies are parsed with the same Gson mapping into
					// ActiveApplyResponse.
					return mGson.fromJson(rawJsonData, ActiveApplyResponse.class);
				}
				
			};
			// The form values are sent in the order name, mobile, email, with the user number and
			// the activity's actId in front of them.
			HttpManager.getInstance().activeApply(BaseApplication.mUserNo, mActive.actId, mUserNameExt.getText().toString(), mMobileExt.getText().toString(), mEmailExt.getText().toString(), response);
		}
	}

	public void afterLoading() {
		// Clearing the flag is what allows the next activeApply call to send a request.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

	public void clear() {
		showSoftKeyBoard(mEmailExt, false);
		showSoftKeyBoard(mMobileExt, false);
		showSoftKeyBoard(mUserNameExt, false);
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			// The keys must match the ones written in add. A restored mActive replaces whatever
			// was set on the instance.
			mFragmentId = args.getInt("fragment_id");
			mActive = (Active) args.getSerializable("active");
		}
	}


}
