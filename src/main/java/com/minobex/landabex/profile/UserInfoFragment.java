/*
 * Shows the signed-in user's profile and sends each edit to the server. Edits come from several
 * places: dialogs built here (avatar source, sex, birthday, level), other screens opened in the
 * same container (nick, name, email, mobile binding, address, school), and EventBus events handled
 * in onEventMainThread. Each accepted update calls getUserInfo. getUserInfo replaces the shared
 * BaseApplication.mCurrentUser, stores it through UserManager, redraws the rows with setView and
 * posts UpdateLoginStatusEvent. Every method reads and writes that shared user object, and
 * initArgs must set mFragmentId before any click opens a child screen or goes back.
 */
package com.minobex.landabex.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.camera.CameraActivity;
import com.minobex.landabex.custom.BirthdaySelectView;
import com.minobex.landabex.custom.BorderTextView;
import com.minobex.landabex.event.SelectAddressEvent;
import com.minobex.landabex.event.UpdateInfoEvent;
import com.minobex.landabex.event.UpdateLoginStatusEvent;
import com.minobex.landabex.event.UploadAvatarEvent;
import com.minobex.landabex.login.BindMobileFragment;
import com.minobex.landabex.login.NeedLoginFragment;
import com.minobex.landabex.manager.DictionaryManager;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.DicMap;
import com.minobex.landabex.mode.Dictionary;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.FileUploadResponse;
import com.minobex.landabex.mode.response.UserResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.user_info)
public class UserInfoFragment extends NeedLoginFragment {
	/**
	 * Tag under which add registers the fragment with the activity.
	 */
	static final String TAG = "user_info";

	@ViewById(R.id.user_info_root)
	RelativeLayout mRootLayout;
	
	// Top
	@ViewById(R.id.user_info_avatar)
	ImageView mAvatarImg;
	// Personal Data	
	@ViewById(R.id.user_info_account_value)
	TextView mAccountValue;
	@ViewById(R.id.user_info_nick_value)
	TextView mNickValue;
	@ViewById(R.id.user_info_name_value)
	TextView mNameValue;
	@ViewById(R.id.user_info_sex_value)
	TextView mSexValue;
	@ViewById(R.id.user_info_birthday_value)
	TextView mBirthdayValue;
	@ViewById(R.id.user_info_email_value)
	TextView mEmailValue;
	
	// Personal Info
	@ViewById(R.id.user_info_level_value)
	TextView mLevelValue;
	@ViewById(R.id.user_info_district_value)
	TextView mDistrictValue;
	@ViewById(R.id.user_info_school_value)
	TextView mSchoolValue;

	/**
	 * Created in onCreate and used only to delay the first profile fetch.
	 */
	Handler mHandler;
	/**
	 * Saved in onCreateView. Every dialog builder inflates with it, so no dialog can open before
	 * the view exists.
	 */
	LayoutInflater mInflater;
	
	/**
	 * The avatar, level and date dialogs are kept in fields so a tap while one is showing does not
	 * stack a second copy. The sex dialog is rebuilt on every call.
	 */
	Dialog mSelectAvatarDialog;
	Dialog mSexDialog;
	Dialog mTimePicker;
	Dialog mLevelDialog;

	
	/**
	 * True only when onCreateView found no cached root, which limits the automatic fetch in
	 * initView to the first creation.
	 */
	boolean mIsFirstLoad = true;
	 
	/**
	 * Refilled from DictionaryManager each time the level dialog is built.
	 */
	List<Dictionary> levelList = new ArrayList<Dictionary>();
	/**
	 * Spacing and size values for the level chips, in pixels converted from dip. fillAttrLayout
	 * and buildAttrTextView use them.
	 */
	int mAttrItemMargin = CommonUtil.dip2px(15); 
	int mAttrPaddingTop = CommonUtil.dip2px(5); 
	int mAttrPaddingLeft = CommonUtil.dip2px(8); 
	int mAttrMinWidth = CommonUtil.dip2px(50); 
	int mSelectColorIndex = 0;
	
	/**
	 * Passed to showNotifyDialog. The implementations here open the screen where the missing
	 * mobile or email can be set.
	 */
	public interface UserInfoCallBack {
		public void userOP();
	}
	
	/**
	 * Builds the generated subclass with the container id stored under "fragment_id", which
	 * initArgs reads back. The current activity must be a BaseActivity or the cast fails.
	 */
	public static void add(int containerViewId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", containerViewId);
		Fragment newFragment = Fragment.instantiate(BaseApplication.mContext, UserInfoFragment_.class.getName(), bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, newFragment, TAG);
	}

	/**
	 * Registers before super so this fragment is on the bus before any later lifecycle step.
	 * onDestroy undoes it; without that step the bus would keep delivering events to a dead
	 * fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		EventBus.getDefault().register(this);	
		super.onCreate(savedInstanceState);
	}

	/**
	 * On first creation mRootLayout is still null, so this returns null and the generated subclass
	 * inflates the layout itself. On a later call the cached root is detached from its old parent
	 * first, because a view with a parent cannot be added to a new container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout );
		mIsFirstLoad = (mRootLayout==null);
		if (mRootLayout != null) {
			ViewGroup parent = (ViewGroup) mRootLayout.getParent();
			if (parent != null) {
				parent.removeView(mRootLayout);
			}
		}
		return mRootLayout;
	}

	/**
	 * Runs after view injection. Only on first load does it fetch the profile, 300 ms later on the
	 * main thread through mHandler.
	 */
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	getUserInfo();
                }
            }, 300);
		}
		
	}

	/**
	 * With greenrobot EventBus this receives every posted event type on the main thread, so each
	 * branch filters by instanceof and other types are ignored.
	 */
	public void onEventMainThread(Object object) {
		if (object instanceof SelectAddressEvent) {
			SelectAddressEvent addressEvents = (SelectAddressEvent) object;
			if (addressEvents != null) {
				// A new city shows "province city" and sends county code -1 and school "-1" with
				// empty names. A city change therefore resets county and school on the server.
				if (addressEvents.selectType.equals("city")) {
					mDistrictValue.setText(addressEvents.firstCol.name + " " + addressEvents.secondCol.name);
					DicMap province = new DicMap(addressEvents.firstCol.code, addressEvents.firstCol.name);
					DicMap city = new DicMap(addressEvents.secondCol.code, addressEvents.secondCol.name);
					DicMap county = new DicMap(-1, "");
					updateSchool(province, city, county, "-1", ""); 
				} else if (addressEvents.selectType.equals("school")) {
					// Appends the county name to the district text already shown. The county and
					// school are stored on the shared user before the request, and province and
					// city are passed as null.
					mDistrictValue.setText(mDistrictValue.getText() + addressEvents.firstCol.name);
					mSchoolValue.setText(addressEvents.secondCol.name);
					BaseApplication.mCurrentUser.county = new DicMap(addressEvents.firstCol.code, addressEvents.firstCol.name);
					BaseApplication.mCurrentUser.school = new DicMap(addressEvents.secondCol.code, addressEvents.secondCol.name);
					
					int schoolCode = addressEvents.secondCol.code;
					String schoolName = addressEvents.secondCol.name;
					updateSchool(null, null, BaseApplication.mCurrentUser.county, schoolCode + "", schoolName);
					 
				}
			}
		} else if (object instanceof UploadAvatarEvent) {
			UploadAvatarEvent event = (UploadAvatarEvent) object;
			// Uploads the image path carried by the event. The upload chain ends in getUserInfo,
			// which reloads the avatar.
			fileUpload(event.filePath);
		} else if (object instanceof UpdateInfoEvent) {
			setView();
		}
	}
	
	/**
	 * Chains two requests. First the file upload, then on success the returned picture id is saved
	 * as the user's "qnTxImgId" with the integer update type. A failed server answer shows its
	 * message, and a transport failure only runs the base handler.
	 */
	public void fileUpload(String filePath) {
		ResponseHandlerInterface responseHandler = new BaseJsonHandler<FileUploadResponse>() {
			@Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FileUploadResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				
				if (CommonUtil.responseSuccess(response)) {
					updateUserInfo("qnTxImgId", response.data.qnPicId, CONSTANT.UPDATE_TYPE_INT);
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}
			
			@Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBytes, throwable);
			}

		    @Override
		    protected FileUploadResponse parseResponse(String rawJsonData,
		    		boolean isFailure) throws Throwable{
		    	return (FileUploadResponse)mGson.fromJson(rawJsonData, FileUploadResponse.class);
		    }
		};
		
		HttpManager.getInstance().fileUpload(filePath, responseHandler);
	}
	
	/**
	 * Every listed view routes here. The switch picks the action by the clicked view's id, and an
	 * id with no matching case does nothing.
	 */
	@Click({2131231946, 2131231970, 2131231964, 2131231955, 2131231949, 2131231952, 2131231961, 2131231937, 2131231943,
			2131231947, 2131231964, 2131231958, 2131231967})
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.user_info_back:
			backAction(mFragmentId);
			break;
		case R.id.user_info_avatar_layout:
			showSelectAvatarDialog();
			break;

		case R.id.user_info_nick_layout:
			String titleNick = BaseApplication.getResString(R.string.user_info_nick);
			// Opens the shared edit screen for field "nick" with the current text, or "" when the
			// row is empty, in the same container.
			UpdateUserFragment.add("nick", TextUtils.isEmpty(mNickValue.getText()) ? "" : mNickValue.getText().toString(), titleNick, mFragmentId);
			break;
		case R.id.user_info_name_layout:
			String title =  BaseApplication.getResString(R.string.user_info_name);
			UpdateUserFragment.add("userName",  TextUtils.isEmpty(mNameValue.getText()) ? "" : mNameValue.getText().toString(), title, mFragmentId);
			break;
		case R.id.user_info_sex_layout:
			// A sex that is not loaded yet is treated as not male.
			showSexDialog(BaseApplication.mCurrentUser.sex != null && BaseApplication.mCurrentUser.sex.key == CONSTANT.SEX_MALE);
			break;
		case R.id.user_info_birthday_layout:
			showDatePicker();
			  
			break;
		case R.id.user_info_account_layout:
			// With no mobile bound, the dialog gets a callback that opens mobile binding.
			// Otherwise it gets no callback and only informs.
			if (TextUtils.isEmpty(BaseApplication.mCurrentUser.mobile)) {
				showNotifyDialog(2, getStr(R.string.user_info_notify_mobile_has), getStr(R.string.common_confirm), getStr(R.string.common_cancel), new UserInfoCallBack(){
					@Override
					public void userOP() {
						BindMobileFragment.add(mFragmentId);
					}
				});
				
			} else {
				showNotifyDialog(1, getStr(R.string.user_info_notify_mobile_no), getStr(R.string.common_confirm), getStr(R.string.common_cancel), null);
			}
			 
			break;
		case R.id.user_info_email_layout:
			// Same pattern as the mobile row. Only when no email is set does the dialog's callback
			// open the email edit screen with the current text.
			if (TextUtils.isEmpty(BaseApplication.mCurrentUser.email)) {
				showNotifyDialog(2, getStr(R.string.user_info_notify_email_has), getStr(R.string.common_confirm), getStr(R.string.common_cancel), new UserInfoCallBack(){
					@Override
					public void userOP() {
						String titleEmail = BaseApplication.getResString(R.string.user_info_email);
						UpdateUserFragment.add("email",  TextUtils.isEmpty(mEmailValue.getText()) ? "" : mEmailValue.getText().toString(), titleEmail, mFragmentId);
					}
				});
				
			} else {
				showNotifyDialog(1, getStr(R.string.user_info_notify_email_no), getStr(R.string.common_confirm), getStr(R.string.common_cancel), null);
			}
			
			break;
		case R.id.user_info_level_layout:
			showLevleDialog();
			break;
		case R.id.user_info_district_layout:
			// Passes the saved province and city so the picker can start from them. Either is null
			// when the user has none.
			Dictionary province = null;
			Dictionary city = null;
			if (BaseApplication.mCurrentUser.province != null) {
				province = new Dictionary(BaseApplication.mCurrentUser.province.key, BaseApplication.mCurrentUser.province.text, "province");
			}
			if (BaseApplication.mCurrentUser.city != null) {
				city = new Dictionary(BaseApplication.mCurrentUser.city.key, BaseApplication.mCurrentUser.city.text, "city");
			}
			SelectAddressFragment.add(mFragmentId, province, city);
			break;
		case R.id.user_info_school_layout:
			// A school needs a level with key at least 0 and a city with key above 0. Otherwise a
			// toast shows and nothing opens.
			if (BaseApplication.mCurrentUser.level == null || BaseApplication.mCurrentUser.level.key < 0) {
				BaseApplication.showToast(R.string.level_select_required);
				return;
			} 
			if (BaseApplication.mCurrentUser.city == null || BaseApplication.mCurrentUser.city.key <= 0) {
				BaseApplication.showToast(R.string.address_select_required);
				return;
			}
			// Only parts with key above 0 are passed, and the rest stay null. For example, a level
			// with key 0 passes the check above but reaches the school picker as null.
			Dictionary parentCity = null;
			Dictionary county = null;
			Dictionary school = null;
			Dictionary level = null;
			
			
			if (BaseApplication.mCurrentUser.city != null
					&& BaseApplication.mCurrentUser.city.key > 0) {
				parentCity = new Dictionary(BaseApplication.mCurrentUser.city.key,
						BaseApplication.mCurrentUser.city.text, "city");
			}
			if (BaseApplication.mCurrentUser.county != null
					&& BaseApplication.mCurrentUser.county.key > 0) {
				county = new Dictionary(BaseApplication.mCurrentUser.county.key,
						BaseApplication.mCurrentUser.county.text, "county");
			}
			if (BaseApplication.mCurrentUser.school != null
					&& BaseApplication.mCurrentUser.school.key > 0) {
				school = new Dictionary(BaseApplication.mCurrentUser.school.key,
						BaseApplication.mCurrentUser.school.text, "school");
			}
			if (BaseApplication.mCurrentUser.level != null
					&& BaseApplication.mCurrentUser.level.key > 0) {
				level = new Dictionary(BaseApplication.mCurrentUser.level.key,
						BaseApplication.mCurrentUser.level.text, "level"); 
			}
			
			if (isNull(parentCity)) {
				BaseApplication.showToast(getStr(R.string.address_select_required));
				return;
			} else {
				SelectSchoolFragment.add(mFragmentId, parentCity, county, school, level);	
			}
			break;
		}
	}
	
	private boolean isNull(Dictionary city) {
		return city == null || "".equals(city);
	}
	
	/**
	 * Needs the fragment attached, since it reads resources through getActivity().
	 */
	private String getStr(int stringId) {
		return getActivity().getResources().getString(stringId);
	}
	
	@SuppressLint("InflateParams") 
	public void showLevleDialog() {
		RelativeLayout attrLayout = (RelativeLayout) mInflater.inflate(R.layout.level_dialog, null);
		if (mLevelDialog == null || !mLevelDialog.isShowing()) {
			mLevelDialog = new Dialog(BaseApplication.mCurrentActivity, R.style.fullscreendialog);
			mLevelDialog.setCanceledOnTouchOutside(true);
			mLevelDialog.setContentView(attrLayout);
			RelativeLayout levelLayout = (RelativeLayout) attrLayout.findViewById(R.id.level_dialog_layout);
			levelList = DictionaryManager.getInstance().queryByField("type", "level");
			fillAttrLayout(levelLayout, levelList);
			Window dialogWindow = mLevelDialog.getWindow();
			
			// A transparent window background lets the layout's own shape show. The width is the
			// screen width less 40 dip, centred.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
			
			dialogWindow.setLayout(BaseApplication.mScreenWidth - CommonUtil.dip2px(40), LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setWindowAnimations(R.style.dialog_from_bottom);
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			mLevelDialog.show();
		}
	}
	
	@SuppressLint("InflateParams") 
	public void showSelectAvatarDialog() {
		LinearLayout sexLayout = (LinearLayout) mInflater.inflate(R.layout.camera_select_dialog, null);
		// Reuses nothing when closed: each fresh open builds a new dialog around a newly inflated
		// layout.
		if (mSelectAvatarDialog == null || !mSelectAvatarDialog.isShowing()) {
			mSelectAvatarDialog = buildAlertDialog(sexLayout, CommonUtil.dip2px(40));
			TextView camera = (TextView) sexLayout.findViewById(R.id.camera_select_dialog_camera);
			TextView album = (TextView) sexLayout.findViewById(R.id.camera_select_dialog_album);
			TextView cancle = (TextView) sexLayout.findViewById(R.id.camera_select_dialog_cancel);
			
			camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectAvatarDialog.dismiss();
					// Both buttons open CameraActivity. The second argument is true for the camera
					// button and false for the album button.
					CameraActivity.show(true, true);
				}
			});
			album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CameraActivity.show(true, false);
					mSelectAvatarDialog.dismiss();
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectAvatarDialog.dismiss();
				}
			});
			
			mSelectAvatarDialog.show();
		}
	}
	
	@SuppressLint("InflateParams") 
	public void showSexDialog(boolean isMale) {
		RelativeLayout sexLayout = (RelativeLayout) mInflater.inflate(R.layout.sex_select_dialog, null);
		mSexDialog = buildAlertDialog(sexLayout, CommonUtil.dip2px(40));
		TextView male = (TextView) sexLayout.findViewById(R.id.sex_select_dialog_male);
		TextView female = (TextView) sexLayout.findViewById(R.id.sex_select_dialog_femail);
		
		if (isMale) {
			male.setSelected(true);
			female.setSelected(false);
			male.setTextColor(BaseApplication.getResColor(R.color.theme_red));
			female.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
		} else {
			male.setSelected(false);
			female.setSelected(true);
			male.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
			female.setTextColor(BaseApplication.getResColor(R.color.theme_red));
		}
		
		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSexDialog.dismiss();
				updateUserInfo("sex", CONSTANT.SEX_MALE + "", CONSTANT.UPDATE_TYPE_DIC);
			}
		});
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSexDialog.dismiss();
				updateUserInfo("sex", CONSTANT.SEX_FEMALE + "", CONSTANT.UPDATE_TYPE_DIC);
			}
		});
		
		mSexDialog.show();
	}
	
	@SuppressLint("InflateParams") 
	public void showDatePicker() {
		RelativeLayout datePickerLayout = (RelativeLayout) mInflater.inflate(R.layout.date_select_dialog, null);
		if (mTimePicker != null && mTimePicker.isShowing()) {
			return;
		}
		
		mTimePicker = new Dialog(BaseApplication.mCurrentActivity, R.style.fullscreendialog); 
		mTimePicker.setCanceledOnTouchOutside(true);
		mTimePicker.setContentView(datePickerLayout);
		final BirthdaySelectView wheelMain = new BirthdaySelectView(datePickerLayout);
		wheelMain.initDate();
		TextView commitTxt = (TextView) datePickerLayout.findViewById(R.id.date_select_dialog_confirm);
		TextView cancelTxt = (TextView) datePickerLayout.findViewById(R.id.date_select_dialog_cancel);
		
		commitTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(wheelMain.getTime());
				updateUserInfo("birthday", wheelMain.getTime(), CONSTANT.UPDATE_TYPE_STRING);
				mTimePicker.dismiss();
			}
		});
		
		cancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(wheelMain.getTime());
				mTimePicker.dismiss();
			}
		});

		
		Window dialogWindow = mTimePicker.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		dialogWindow.setLayout(BaseApplication.mScreenWidth - CommonUtil.dip2px(40), LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.look_share_show);
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		mTimePicker.show();
	}
	
	/**
	 * Redraws every row from the shared user. Districts join each present part with a trailing
	 * space, e.g. "A B C ". Sex and level rows keep their old text when the value is null, and a
	 * school key of -1 shows the placeholder text.
	 */
	public void setView() {
		mNickValue.setText(BaseApplication.mCurrentUser.nick);
		if (TextUtils.isEmpty(BaseApplication.mCurrentUser.mobile)) {
			mAccountValue.setText(R.string.user_info_account_bind);
		} else {
			mAccountValue.setText(BaseApplication.mCurrentUser.mobile);
		}
		
		StringBuffer address = new StringBuffer();
		if (BaseApplication.mCurrentUser.province != null) {
			address.append(BaseApplication.mCurrentUser.province.text).append(" ");
		}
		if (BaseApplication.mCurrentUser.city != null) {
			address.append(BaseApplication.mCurrentUser.city.text).append(" ");
		}
		if (BaseApplication.mCurrentUser.county != null) {
			address.append(BaseApplication.mCurrentUser.county.text).append(" ");
		}
		mDistrictValue.setText(address.toString());
		
		
		if (BaseApplication.mCurrentUser.sex != null) {
			mSexValue.setText(BaseApplication.mCurrentUser.sex.text);
		}
		if (BaseApplication.mCurrentUser.level != null) {
			mLevelValue.setText(BaseApplication.mCurrentUser.level.text);
		}
		if (BaseApplication.mCurrentUser.school != null && BaseApplication.mCurrentUser.school.key != -1) {
			mSchoolValue.setText(BaseApplication.mCurrentUser.school.text);
		} else {
			mSchoolValue.setText(R.string.user_info_school_value);
		}
		
		mNickValue.setText(BaseApplication.mCurrentUser.nick);
		mNameValue.setText(BaseApplication.mCurrentUser.userName);
		mEmailValue.setText(BaseApplication.mCurrentUser.email);
		mBirthdayValue.setText(BaseApplication.mCurrentUser.birthday);
		mNickValue.setText(BaseApplication.mCurrentUser.nick);
		
		
		// Loads the avatar by its stored name, with the default profile image as fallback.
		HttpManager.getInstance().loadEditAvatar(mAvatarImg, BaseApplication.mCurrentUser.imgIdxName, R.drawable.profile_avatar_default);
	
	}
	
	
	/**
	 * Sends one field as key, value and type. An err of 0 triggers a full refetch, any other code
	 * shows the server message, and a null response does nothing.
	 */
	public void updateUserInfo(String key, String value, int type) {
		ResponseHandlerInterface responseHandler = new BaseJsonHandler<BaseResponse>() {
			@Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (response != null && response.getErr() == 0) {
					getUserInfo();
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}
			
		    @Override
		    protected BaseResponse parseResponse(String rawJsonData,
		    		boolean isFailure) throws Throwable{
		    	return (BaseResponse)mGson.fromJson(rawJsonData, BaseResponse.class);
		    }
		};
		
		HttpManager.getInstance().updateUserInfo(BaseApplication.mUserNo, key, value, type, responseHandler);
	}
	
	/**
	 * 
	 * @Description:设置省、市、区县、学校
	 * @param province
	 * @param city
	 * @param county
	 * @param schoolCode
	 * @param schoolName
	 */
	public void updateSchool(DicMap province, DicMap city, DicMap county, String schoolCode, String schoolName) {
		ResponseHandlerInterface responseHandler = new BaseJsonHandler<BaseResponse>() {
			@Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (response != null && response.getErr() == 0) { 
					getUserInfo();
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}
			
		    @Override
		    protected BaseResponse parseResponse(String rawJsonData,
		    		boolean isFailure) throws Throwable{
		    	return (BaseResponse)mGson.fromJson(rawJsonData, BaseResponse.class);
		    }
		};
		
		HttpManager.getInstance().updateAddressSchool(BaseApplication.mUserNo, province, city, county, schoolCode, schoolName, responseHandler);
	}
	
	/**
	 * Places chips left to right and wraps when the next one would pass the screen width. For
	 * example, with a 45 px margin, 300 px chips and a 1080 px screen, totalWidth runs 390, 735
	 * and 1080, so three chips fit because the check is "greater than". The fourth gives 1425,
	 * wraps below the row's first chip and resets totalWidth to 345.
	 */
	public void fillAttrLayout(RelativeLayout layout, List<Dictionary> list) {
		RelativeLayout.LayoutParams lp = null;
		int preIndex = 0;
		int firstIndex = 0;
		BorderTextView tv = null;
		int totalWidth = mAttrItemMargin;
		int tvWidth = 0;
		int count = list.size();
		for (int i = 0; i < count; i ++) {
			final Dictionary dictionary = list.get(i);
			tv = buildAttrTextView(dictionary, i);
			tvWidth = tv.getViewWidth();
			tv.setBackgroundResource(R.drawable.select_bg_selector);
			// Marks the chip whose code equals the user's current level so the selector background
			// shows it as chosen.
			if (BaseApplication.mCurrentUser.level != null
					&& BaseApplication.mCurrentUser.level.key == dictionary.code) {
				tv.setSelected(true);
			}
			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
			
			if (i == 0) {
				totalWidth += tvWidth + mAttrItemMargin;
				firstIndex = tv.getId();
				lp.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, mAttrItemMargin);
			} else {
				
				// Wrap to a new row when the item no longer fits the screen width
				if (totalWidth + tvWidth + mAttrItemMargin > BaseApplication.mScreenWidth) {
					// BELOW points at the first chip of the previous row, so each new row stacks
					// under the one above.
					lp.addRule(RelativeLayout.BELOW, firstIndex);
					lp.setMargins(mAttrItemMargin, 0, mAttrItemMargin, mAttrItemMargin);
					totalWidth = tvWidth + mAttrItemMargin;
					firstIndex = tv.getId();
				} else {
					totalWidth += tvWidth + mAttrItemMargin;
					lp.addRule(RelativeLayout.RIGHT_OF, preIndex);
					// Chip ids are (i+1)*10, so i*10 is the previous chip's id. For example, chip
					// 2 (id 30) aligns its bottom with chip 1 (id 20).
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, i * 10);
					lp.setMargins(0, 0, mAttrItemMargin, 0);
					
				}
			}
			
			// Replaces the empty listener set in buildAttrTextView, since a view keeps only one
			// click listener. Saves the level code and closes the level dialog.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateUserInfo("level", dictionary.code + "", CONSTANT.UPDATE_TYPE_DIC);
					mLevelDialog.dismiss();
				}
			});
			
			layout.addView(tv, lp);
			preIndex = tv.getId();
		}
	}
	
	/**
	 * Gives the chip id (i+1)*10 (10, 20, 30 …) so that layout rules can point at it. It also sets
	 * a width of at least mAttrMinWidth, so short labels do not make narrow chips.
	 */
	public BorderTextView buildAttrTextView(Dictionary dictionary, int i) {
		BorderTextView tv = new BorderTextView(BaseApplication.mContext, R.color.whiteColor);
		tv.setCustomText(dictionary.name, mAttrPaddingLeft * 2);
		tv.setTextColor(Color.GRAY);
		tv.setTag(dictionary);
		LogUtil.d("textView.width ==" + tv.getMeasuredWidth());
		tv.setTextSize(14);
		tv.setPadding(mAttrPaddingLeft, mAttrPaddingTop, mAttrPaddingLeft, mAttrPaddingTop);
		tv.setId(((i + 1) * 10));
		tv.setGravity(Gravity.CENTER);
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		int maxValue = Math.max(mAttrMinWidth, tv.getViewWidth());
		tv.setWidth(maxValue);
		return tv;
	}
	
	// To Get User Info
	public void getUserInfo() {
		ResponseHandlerInterface responseHandler = new BaseJsonHandler<UserResponse>() {
			@Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (response != null && response.getErr() == 0) {
					BaseApplication.mCurrentUser  = response.getData();
					BaseApplication.mCurrentUser.allDicStr();
					BaseApplication.mCurrentUser.isLogin = 1;
					UserManager.getInstance().insertOrUpdate(BaseApplication.mCurrentUser);
					setView();
					EventBus.getDefault().post(new UpdateLoginStatusEvent()); // the profile page shows it too (the new avatar after an upload)
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
            }
			
		    @Override
		    protected UserResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable{
		    	return (UserResponse) mGson.fromJson(rawJsonData, UserResponse.class);
		    }
		};
		
		HttpManager.getInstance().getUserInfo(BaseApplication.mUserNo, responseHandler);
	}
	
	 
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);	
		super.onDestroy();
	}
	
	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}

}
