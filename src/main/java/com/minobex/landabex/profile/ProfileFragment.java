/*
 * Shows the profile tab, with the current user's nick and avatar when logged in or a login prompt
 * otherwise, and entries that open other pages in the same container. The static add reuses an
 * instance found by TAG, and onCreateView returns the root layout kept from an earlier creation
 * when one exists. setView redraws the header from BaseApplication's login state. It runs after
 * the views are injected and again whenever an avatar upload or login status event arrives.
 */
package com.minobex.landabex.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.WebViewFragment;
import com.minobex.landabex.event.UpdateLoginStatusEvent;
import com.minobex.landabex.event.UploadAvatarEvent;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.profile)
public class ProfileFragment extends BaseFragment {
	static final String TAG = "profile";
	@ViewById(R.id.profile_root)
	LinearLayout mRootLayout;
	boolean mIsFirstLoad = true;
	@ViewById(R.id.profile_avatar)
	ImageView mAvatar;
	Handler mHandler;
	@ViewById(R.id.profile_login_status)
	TextView mLoginStatus;
	LayoutInflater mInflater;
	@ViewById(R.id.profile_nick)
	TextView mNickTxt;

	public static void add(int containerViewId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", containerViewId);
		// The bundle only reaches a newly made instance; a fragment found by TAG keeps the
		// arguments it was created with.
		Fragment fragment = ((BaseActivity) BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
		if(fragment == null){
			fragment = Fragment.instantiate(BaseApplication.mContext,
					ProfileFragment_.class.getName(), bundle);
		}
		((BaseActivity) BaseApplication.mCurrentActivity).addInTab(containerViewId,
				fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A non-null root means the view survived from an earlier creation, so it is detached from
		// its previous parent before being returned.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}

		return mRootLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@AfterViews
	public void initView() {
		setView();
	}

	/**
	 * Writes to the injected views, so it must run after injection; BaseApplication.mCurrentUser
	 * is read only when checkLogin succeeds.
	 */
	public void setView() {
		if (BaseApplication.checkLogin()) {
			mLoginStatus.setVisibility(View.GONE);
			mNickTxt.setText(BaseApplication.mCurrentUser.nick);
			HttpManager.getInstance().loadEditAvatar(mAvatar,
					BaseApplication.mCurrentUser.imgIdxName,
					R.drawable.profile_avatar_default);
		} else {
			mNickTxt.setText(R.string.profile_account);
			mLoginStatus.setVisibility(View.VISIBLE);
			mAvatar.setImageResource(R.drawable.profile_avatar_default);
			mLoginStatus.setText(R.string.profile_not_login);
			// The click listener is attached only in the logged-out branch; after login the status
			// text is hidden instead.
			mLoginStatus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginActivity.show();
				}
			});
		}
	}

	@Click({ R.id.profile_account_layout, R.id.profile_message,
			R.id.profile_community, R.id.profile_app_store,
			R.id.profile_invite_friend, R.id.profile_feedback,
			R.id.profile_setting, R.id.profile_avatar })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.profile_account_layout:
			UserInfoFragment.add(mFragmentId);
			break;
		case R.id.profile_avatar:
			// Opens the full-size avatar only when there is a current user with an image name.
			if (BaseApplication.mCurrentUser != null
					&& !TextUtils.isEmpty(BaseApplication.mCurrentUser.imgIdxName)) {
				BigHeaderActivity.show(BaseApplication.mCurrentUser.imgIdxName);
			}
			break;
		case R.id.profile_message:
			MessageListFragment.add(mFragmentId);
			break;
		case R.id.profile_community:
			if (BaseApplication.checkLogin()) {
			  // Opens the posts page for the logged-in user's own number with no group id.
			  MyCommunityFragment.add(mFragmentId, BaseApplication.mUserNo, null);
			} else {
				LoginActivity.show();
			}

			break;
		case R.id.profile_app_store:
			// The store page is a fixed path under HttpManager.sBaseUrl, shown with the store
			// title.
			WebViewFragment.add(mFragmentId,
					HttpManager.sBaseUrl + "/file/appstore.html",
					BaseApplication.getResString(R.string.app_store_title));
			break;
		case R.id.profile_invite_friend:
			InviteFriendFragment.add(mFragmentId);
			break;
		case R.id.profile_feedback:
			FeedbackFragment.add(mFragmentId);
			break;
		case R.id.profile_setting:
			SettingFragment.add(mFragmentId);
			break;
		default:
			break;
		}

	}

	public void onEventMainThread(Object object) {
		// Both event types redraw the header, and any other event on the bus is ignored.
		if (object instanceof UploadAvatarEvent) {
			setView();
		}else if(object instanceof UpdateLoginStatusEvent){
			setView();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void clear() {

	}
	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			// Only the container id is read; it becomes mFragmentId, which actionClick passes to
			// the pages it opens.
			mFragmentId = bundle.getInt("fragment_id");
		}
		
	}

}
