/*
 * Edits one text field of the current user's profile: add packs the field key, its current value,
 * a display title and the container id, and initArgs reads them back. Confirm checks that the
 * input is not empty and has at most 15 characters, then sends the new value. A successful save
 * triggers a full reload of the user, which replaces the global current user, saves it locally,
 * posts two change events and closes the screen. clear drops the kept root view, so the next
 * creation sets the views up again.
 */
package com.minobex.landabex.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.UpdateInfoEvent;
import com.minobex.landabex.event.UpdateLoginStatusEvent;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.UserResponse;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@EFragment(R.layout.update_user)
public class UpdateUserFragment extends NeedLoginFragment implements View.OnKeyListener {
	
	private static final String TAG = "update_user";
	
	@ViewById(R.id.update_user_root)
	View mRootLayout;
	
	@ViewById(R.id.update_user_title)
	TextView mTitleTxt;
	
	@ViewById(R.id.update_user_confirm)
	TextView mConfirmTxt;

	@ViewById(R.id.update_user_new)
	EditText mInputExt;
	
	@ViewById(R.id.update_user_desc)
	TextView mUpdateUserDesc;
	
	boolean mIsFirstLoad = true;
	Handler mHandler;
	String mTitle;
	/**
	 * Server-side name of the field being edited; it is passed unchanged to the update request.
	 */
	String mKey;
	/**
	 * Prefix placed before mTitle in the header.
	 */
	@StringRes(R.string.common_modify)
	String mTitlePreStr;
	String mValue;

	public static void add(String key, String value, String title, int container) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", container);
		args.putString("name", key);
		args.putString("value", value);
		args.putString("title", title);
		Fragment fragment = null;
		fragment = Fragment.instantiate(BaseApplication.mContext, UpdateUserFragment_.class.getName(),
				args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(container,
				fragment, TAG);
	}
	
	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mKey = args.getString("name");
			mValue = args.getString("value");
			mTitle = args.getString("title");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same reuse scheme as the settings screen: a view kept from an earlier creation is
		// detached and returned, and initView is told to skip filling in the fields.
		if (mRootLayout == null) {
			mIsFirstLoad = true;
		} else {
			mIsFirstLoad = false;
			ViewGroup parent = (ViewGroup) mRootLayout.getParent();
			parent.removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mInputExt.setText(mValue);
			// The header is the prefix followed by the field's display title.
			mTitleTxt.setText(mTitlePreStr + mTitle);		
		}
	}
	
	@Click({R.id.update_user_confirm, R.id.update_user_back})
	public void clickAction(View v){
		switch (v.getId()) {
		case R.id.update_user_confirm:
			// The empty-field toast uses the field's display title, so the message names the field
			// being edited.
			if(TextUtils.isEmpty(mInputExt.getText())){
				BaseApplication.showToast(mTitle+"不能为空");
				return;
			}
			
			// The 15-character limit applies whatever field mKey names, and it reports the
			// nickname-too-long message. For example, a 16-character value is rejected and nothing
			// is sent.
			if (mInputExt.getText().toString().length() > 15) {
				BaseApplication.showToast(R.string.nick_name_too_long);
				return;
			}
			
			updateUserInfo(mKey, mInputExt.getText().toString(), CONSTANT.UPDATE_TYPE_STRING);
			break;
		case R.id.update_user_back:
			backAction(mFragmentId);
			break;			
		default:
			break;
		}
		// Reached after a request is sent or after back, but not after a failed check, since those
		// return early; the keyboard stays open so the user can correct the input.
		showSoftKeyBoard(mInputExt, false);
	}
	
	public void updateUserInfo(String key, String value, int type) {
		BaseFragment.BaseJsonHandler<BaseResponse> handler = new BaseFragment.BaseJsonHandler<BaseResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// An err of 0 counts as success. A null response shows no message at all.
				if (response!=null && response.getErr() == 0) {
					// The save toast is shown as soon as the update succeeds, before the reload
					// below finishes.
					getUserInfo();
					BaseApplication.showToast(R.string.common_save_success);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}
			
			@Override
			protected BaseResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		HttpManager.getInstance().updateUserInfo(BaseApplication.mUserNo, key, value, type, handler);
	}
	
	public void getUserInfo() {
		BaseFragment.BaseJsonHandler<UserResponse> handler = new BaseFragment.BaseJsonHandler<UserResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, UserResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (response!=null && response.getErr() == 0) {
					// The stored user is replaced entirely by the server's copy, allDicStr runs on
					// it and it is marked as logged in before being saved, so the local record
					// matches what the events announce.
					BaseApplication.mCurrentUser = response.getData();
					BaseApplication.mCurrentUser.allDicStr();
					BaseApplication.mCurrentUser.isLogin = 1;
					UserManager.getInstance().insertOrUpdate(BaseApplication.mCurrentUser);
					EventBus.getDefault().post(new UpdateInfoEvent());
					EventBus.getDefault().post(new UpdateLoginStatusEvent());
					// The screen closes only after the reload succeeds; if the update or the
					// reload fails, it stays open with the user's input.
					backAction(mFragmentId);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}
			
			@Override
			protected UserResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, UserResponse.class);
			}
		};
		HttpManager.getInstance().getUserInfo(BaseApplication.mUserNo, handler);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the default handling.
		return false;
	}

	@Override
	public void clear() {
		showSoftKeyBoard(mInputExt, false);
		// Dropping the kept root makes the next onCreateView treat the screen as a first load.
		mRootLayout = null;
	}
}
