/*
 * Shows the result of a binding. add stores the tip text and the fragment id, initArgs reads them,
 * and initView puts the tip into mSuccessTip. Back pops only this screen. Return pops three
 * screens, and reset pops three and then pushes ResetPasswordValidateFragment.
 */
package com.minobex.landabex.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EFragment(R.layout.bind_mobile_success)
public class BindMobileSuccessFragment extends BaseFragment {
	static final String TAG = "bind_mobile_success";
	Handler mHandler;
	@ViewById(R.id.bind_mobile_success_root)
	RelativeLayout mRootLayout;
	LayoutInflater mInflater;
	@ViewById(R.id.bind_mobile_success_tip)
	TextView mSuccessTip;
	@ColorRes(R.color.blueColor)
	public int blueColor;
	@ColorRes(R.color.whiteColor)
	public int whiteColor;
	String mMobile;
	String mTip;
	int mVerifyState;
	int totalSecond = 60;
	int remainSecend = totalSecond;
	boolean mIsFirstLoad = true;

	/**
	 * The tip is stored under "apply_result", the key that initArgs reads into mTip.
	 */
	public static void add(int fragmentId, String tip) {
		Bundle args = new Bundle();
		args.putString("apply_result", tip);
		args.putInt("fragment_id", fragmentId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				BindMobileSuccessFragment_.class.getName(), args);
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
		mInflater = inflater;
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
		// A null mTip, from a missing bundle or key, shows as empty text.
		mSuccessTip.setText(mTip);
	}

	@Click({ R.id.bind_mobile_success_back, R.id.bind_mobile_success_return,
			R.id.bind_mobile_success_reset_password })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.bind_mobile_success_back:
			backAction(mFragmentId);
			break;
		case R.id.bind_mobile_success_reset_password:
			// Reset runs the three pops first and then pushes the password screen. The
			// order of these pushes and pops is what decides which screens stay on the stack.
			backAction(mFragmentId);
			backAction(mFragmentId);
			backAction(mFragmentId);
			ResetPasswordValidateFragment.add(mFragmentId);
			break;
		case R.id.bind_mobile_success_return:
			// Pops three screens and pushes nothing afterwards.
			backAction(mFragmentId);
			backAction(mFragmentId);
			backAction(mFragmentId);
			break;
		default:
			break;
		}
	}

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mTip = args.getString("apply_result");
		}
	}
}
