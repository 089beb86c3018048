/*
 * Shows the message returned by a successful application and offers three buttons that step back
 * through the fragment stack. add passes the fragment id and the message string in a bundle, and
 * initArgs reads them into mFragmentId and mResult. The view is built once and reused in the same
 * way as ApplyFragment, with the text set only on the first load. The three buttons differ only in
 * how many times they call backAction with the same fragment id.
 */
package com.minobex.landabex.active;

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
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.apply_result)
public class ApplyResultFragment extends BaseFragment {
	static final String TAG = "apply_result";
	boolean mIsFirstLoad = true;

	int mCurrentPosition = 0;
	
	public static void add(int fragmentId,String result) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id",fragmentId);
		bundle.putString("apply_result", result);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,ApplyResultFragment_.class.getName(),bundle);
		((BaseActivity)BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}
	
	public String mResult;

	@ViewById(R.id.apply_result_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.apply_result_tip)
	TextView mActiveResult;

	LayoutInflater mInflater;
	int mSelectAllKey = -1;

	@StringRes(R.string.select_all)
	String mSelectAllStr;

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
		// The view is null until the generated subclass inflates the layout. After that it is
		// reused, and the first-load flag keeps initView from setting the text again.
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
			// If the bundle had no "apply_result", mResult is null and the tip shows empty text.
			mActiveResult.setText(mResult);
		}
	}

	@Click({ R.id.apply_result_back, R.id.apply_result_more,R.id.apply_result_more_active })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.apply_result_back: {
			// One step back.
			backAction(mFragmentId);
			break;
		}
		case R.id.apply_result_more: {
			// Two back steps in a row with the same fragment id.
			backAction(mFragmentId);
			backAction(mFragmentId);
			break;
		}
		case R.id.apply_result_more_active: {
			// Three back steps in a row with the same fragment id.
			backAction(mFragmentId);
			backAction(mFragmentId);
			backAction(mFragmentId);
			break;
		}
		}
	}

	public void clear() {
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			// The key must match the one written in add.
			mResult = args.getString("apply_result");
		}
	}


}
