/*
 * Shows the settings screen reached from the profile area and wires each row to its action: going
 * back, toggling the push switch, clearing the image cache, checking for an app update, opening
 * the password editor and logging out. Views are bound by AndroidAnnotations, and the root view is
 * kept across re-creation so that initView only sets them up once. Cache clearing and logout each
 * go through a confirm dialog built from a shared layout. Logout first sends a push-unbind
 * request, and the activity's local logout runs only if that request's response counts as a
 * success.
 */
package com.minobex.landabex.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.setting)
public class SettingFragment extends NeedLoginFragment {

	@ViewById(R.id.setting_push_switch)
	ImageView mPushSwitch;

	@ViewById(R.id.setting_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.setting_check_version_value)
	TextView mVersionValue;
	/**
	 * Tag under which add registers the fragment with the current activity.
	 */
	static final String TAG = "setting";

	// Fragment相关
	boolean mIsFirstLoad = true;
	/**
	 * Saved in onCreateView and used by both dialog builders, so those dialogs can only be shown
	 * after the view has been created.
	 */
	LayoutInflater mInflater;
	Handler mHandler;
	
	/**
	 * Each dialog is held so that a second tap while it is still showing does not open another
	 * copy.
	 */
	Dialog mClearCacheDialog;
	Dialog mLogoutDialog;
	
	String mContent;
	String mEmail;
	
	
	/**
	 * Instantiates the AndroidAnnotations-generated subclass rather than this class, so the
	 * injected views and click bindings exist, and passes the container id so that back and child
	 * screens use the same container.
	 */
	public static void add(int container) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", container);
		Fragment fragment = null;
		fragment = Fragment.instantiate(BaseApplication.mContext, SettingFragment_.class.getName(),
				args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(container,
				fragment, TAG);
	}
	
	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * If mRootLayout still holds a view from an earlier creation, that view is detached from its
	 * old parent so it can be returned again, and mIsFirstLoad is cleared so initView skips its
	 * one-time setup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		if (mRootLayout == null) {
			mIsFirstLoad = true;
		} else {
			mIsFirstLoad = false;
			ViewGroup parent = (ViewGroup) mRootLayout.getParent();
			// This clears every child of the old parent, not just mRootLayout.
			parent.removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Setting even a null listener makes the root clickable, so taps on empty areas of the
			// screen are consumed here.
			mRootLayout.setOnClickListener(null);
			// The switch starts on for each first load; afterwards it only changes through the
			// click toggle below and is not sent anywhere in this class.
			mPushSwitch.setSelected(true);
			mVersionValue.setText(CommonUtil.getVersion());
		}
	}

	@Click({ R.id.setting_back, R.id.setting_cache,
			R.id.setting_check_version_layout,R.id.setting_push_switch, R.id.setting_change_password,
			R.id.setting_logout })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.setting_back:
			// mFragmentId is the container id passed through add, so back removes this screen from
			// that container.
			backAction(mFragmentId);
			break;
		case R.id.setting_push_switch:
			view.setSelected(!view.isSelected());
			break;
		case R.id.setting_cache:
			String title = BaseApplication.getResString(R.string.setting_cache);
			String content = BaseApplication
					.getResString(R.string.setting_clear_cache_tip);
			showClearCacheDialog(title, content);
			break;

		case R.id.setting_check_version_layout:
			update();
			break;
		case R.id.setting_change_password:
			// The password screen is opened in the same container as this screen.
			ModifyPasswordFragment.add(mFragmentId);
			break;
		case R.id.setting_logout:
			String logoutTitle = BaseApplication
					.getResString(R.string.logout_dialog_title);
			String logoutContent = BaseApplication
					.getResString(R.string.logout_dialog_content);
			showLogoutDialog(logoutTitle, logoutContent);
			break;
		default:
			break;
		}
	}
		
	private void update() {

        // The listener is registered before the check starts, so the result of this check is
        // delivered to it. Status codes with no case are ignored.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                case 0: // has update 有新版本
                    UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                    break;
                case 1: // has no update
                	BaseActivity baseActivity = (BaseActivity)getActivity();
                	// No "latest version" toast is shown if the fragment is detached or the
                	// activity's fragment stack is empty when the result arrives.
                	if(baseActivity == null
                			|| baseActivity.mFragmentStack.size() <= 0){
                		break;
                	}
                    BaseApplication.showToast(R.string.setting_latest_version);
                    break;
                case 2: // none wifi
                    Toast.makeText(BaseApplication.mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                    break;
                case 3: // time out
                    Toast.makeText(BaseApplication.mContext, "超时", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        });
        UmengUpdateAgent.update(getActivity());    
    }
	
	@SuppressLint("InflateParams")
	public void showClearCacheDialog(String title, String content) {
		// The layout is inflated on every call, but it is only used when no dialog of this kind is
		// currently showing.
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(
				R.layout.common_alert_dialog, null);
		if (mClearCacheDialog == null || !mClearCacheDialog.isShowing()) {
			mClearCacheDialog = buildAlertDialog(layout,
					CommonUtil.dip2px(80));
			TextView titleTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_title);
			TextView contentTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_content);
			TextView cancelTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_cancel);
			TextView confirmTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_confirm);
			confirmTxt.setText(R.string.common_confirm);
			titleTxt.setText(title);
			contentTxt.setText(content);
			confirmTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the cache is cleared, so it closes even if
					// clearing takes time.
					mClearCacheDialog.dismiss();
					HttpManager.getInstance().clearImageCache();
				}
			});
			cancelTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClearCacheDialog.dismiss();
				}
			});
			mClearCacheDialog.show();
		}
	}
	
	@SuppressLint("InflateParams")
	public void showLogoutDialog(String title, String content) {
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(
				R.layout.common_alert_dialog, null);
		if (mLogoutDialog == null || !mLogoutDialog.isShowing()) {
			mLogoutDialog = buildAlertDialog(layout,
					CommonUtil.dip2px(80));
			TextView titleTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_title);
			TextView contentTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_content);
			TextView cancelTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_cancel);
			TextView confirmTxt = (TextView) layout
					.findViewById(R.id.common_alert_dialog_confirm);
			confirmTxt.setText(R.string.common_confirm);
			titleTxt.setText(title);
			contentTxt.setText(content);
			confirmTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLogoutDialog.dismiss();
					// Calls this class's own logout, which asks the server before any local state
					// is dropped.
					logout();
				}
			});
			cancelTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLogoutDialog.dismiss();
				}
			});
			mLogoutDialog.show();
		}
	}
	
	@Override
	public void clear() {
	}

	@Override
	public void logout() {
		BaseFragment.BaseJsonHandler<BaseResponse> handler = new BaseFragment.BaseJsonHandler<BaseResponse>() {
			@Override
			public void onStart() {
				// A progress dialog is opened before the request runs; the base handler's own
				// callbacks follow.
				showProgressDialog("", "注销...", 0);
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					((BaseActivity) getActivity()).logout();
				} else {
					// On a failed response, the server's error message is shown and the user stays
					// logged in.
					BaseApplication.showToast(response.getErrMsg());
				}
			}
			
			@Override
			protected BaseResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		// push is unbound on the server before the local logout
		HttpManager.getInstance().bindPush(false, handler);
	}
	
}
