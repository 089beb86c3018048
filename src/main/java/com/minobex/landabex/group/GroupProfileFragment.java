/*
 * Shows one group's profile, lets the user join or leave it, and keeps the join/exit button in
 * step with the server. add() packs the fragment id and group id into arguments, which initArgs
 * reads back. On the first view creation, initView waits 300 ms and then calls getGroupProfile.
 * That call either fills the screen through setView or, when no group id is given, loads the
 * official group, makes it the app's current group and navigates to the index. Join and exit
 * requests share the mIsLoading guard, which afterLoading clears. A successful join posts a
 * ChangeGroupEvent, and this fragment answers that event by reloading the profile.
 */
package com.minobex.landabex.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.custom.RoundImageView;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.DicMap;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.mode.response.GroupDetailResponse;
import com.minobex.landabex.profile.MyCommunityFragment;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 群资料
 * 
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.group_profile)
public class GroupProfileFragment extends BaseFragment implements Serializable {
	static final String TAG = "group_profile";
	@ViewById(R.id.group_profile_title)
	TextView mTitleTxt;
	@ViewById(R.id.group_profile_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.group_profile_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.group_profile_name)
	TextView mGroupName;
	@ViewById(R.id.group_profile_district)
	TextView mGroupDisctrct;
	@ViewById(R.id.group_profile_member_count)
	TextView mGroupMemberCount;
	@ViewById(R.id.group_profile_apply)
	TextView mGroupApply;
	@ViewById(R.id.group_profile_introduce_desc)
	TextView mGroupIntroduce;
	@ViewById(R.id.group_profile_label_value)
	TextView mGroupLabel;
	@ViewById(R.id.group_profile_createtime_value)
	TextView mGroupCreateTime;
	@ViewById(R.id.group_profile_owner_name)
	TextView mGroupOwnerName;
	@ViewById(R.id.group_profile_owner_avatar)
	ImageView mOwnerAvatar;
	@ViewById(R.id.group_profile_avatar)
	ImageView mGroupAvatar;
	@ViewById(R.id.group_profile_member_avatar_layout)
	RelativeLayout mGroupMemberAvatarLayout;
	@ViewById(R.id.group_profile_member_count_layout)
	TextView mGroupMemberCountLayout;
	TGroup mGroup;
	String mGroupId;
	boolean mIsFirstLoad = true;
	LayoutInflater mInflater;
	/**
	 * Computed when the fragment is constructed, so BaseApplication.mScreenWidth must already be
	 * set by then.
	 */
	int mLayoutWidth = BaseApplication.mScreenWidth
			- BaseApplication.getResDimen(R.dimen.group_profile_margain_left);
	int columeSize = 6;
	int limitSize = 18;
	int mImageMargin = CommonUtil.dip2px(10);
	/**
	 * Side of each square avatar cell: the layout width split into columeSize columns, minus the
	 * cell's right margin; for example 660 px wide with a 30 px margin gives 660/6 - 30 = 80 px,
	 * using integer division.
	 */
	int mImageWidth = mLayoutWidth / columeSize - mImageMargin;
	Handler mHandler;

	public TGroup getmGroup() {
		return mGroup;
	}

	/**
	 * The fragment is built from the generated GroupProfileFragment_ class, and the current
	 * activity must be a BaseActivity or the cast throws; an empty or null groupId makes the later
	 * load fetch the official group instead.
	 */
	public static void add(int fragmentId, String groupId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		args.putString("group_id", groupId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				GroupProfileFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Registered here and unregistered in onDestroy, so ChangeGroupEvents reach this fragment
		// for its whole lifetime.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A non-null root means the views were already built by an earlier pass, so the flag stops
		// initView from fetching again, and the root is detached from its old parent so it can be
		// returned without an "already has a parent" error.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		// Only the first creation fetches; a reused root keeps the data it already shows.
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getGroupProfile(mGroupId);
				}
			}, 300);
		}
	}

	@Click({ R.id.group_profile_back })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.group_profile_back:
			backAction(mFragmentId);
			break;
		}
	}

	public void setView() {
		mTitleTxt.setVisibility(View.VISIBLE);
		mGroupName.setText(mGroup.name);
		// province must be non-null here; an empty text leaves the district view untouched.
		if (!TextUtils.isEmpty(mGroup.province.text)) {
			mGroupDisctrct.setText("群地区: " + mGroup.province.text);
		}
		mGroupMemberCount.setText("群人数: " + mGroup.memberCn + "人");
		mGroupIntroduce.setText(mGroup.description);
		if (!TextUtils.isEmpty(mGroup.tagNames)) {
			// Tags arrive comma-separated and are shown spaced, e.g. "a,b" becomes "a  b"; no tags
			// shows "无".
			mGroupLabel.setText(mGroup.tagNames.replaceAll(",", "  "));
		} else {
			mGroupLabel.setText("无");
		}
		if (!TextUtils.isEmpty(mGroup.createTime)) {
			// createTime is parsed as epoch milliseconds, so a non-numeric value throws
			// NumberFormatException.
			mGroupCreateTime.setText(CommonUtil.getDateStr(new Date(Long.parseLong(mGroup.createTime))));
		}
		if (mGroup.supers != null && mGroup.supers.size() > 0) {
			// The first entry of supers is shown as the owner.
			mGroupOwnerName.setText(mGroup.supers.get(0).nick);
			HttpManager.getInstance().loadEditAvatar(mOwnerAvatar, mGroup.supers.get(0).imgIdxName,
					R.drawable.headerimg_null);
		}
		mGroupMemberCountLayout.setText(mGroup.memberCn + "人");

		mGroupMemberCountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupMemberListFragment.add(mFragmentId, mGroupId, mGroup.memberCn);
			}
		});

		// Cleared before rebuilding so reloads do not stack duplicate avatars.
		mGroupMemberAvatarLayout.removeAllViews();
		if (mGroup.cms != null && mGroup.cms.size() > 0) {
			fillMemberLayout();
		}
		changeStatus(mGroup.status);
		HttpManager.getInstance().loadEditAvatar(mGroupAvatar, mGroup.imgIdxName, R.drawable.group_logo);
	}

	/**
	 * Key -1 offers joining but sends users who are not logged in to the login screen; 0 shows a
	 * pending look with no click action; 1 offers leaving; 2 and 3 offer joining without a login
	 * check. Any other key, or a null dic, leaves the button as it was.
	 */
	public void changeStatus(DicMap dic) {
		if (dic != null) {
			switch (dic.key) {
			case -1:
				mGroupApply.setText(BaseApplication.getResString(R.string.group_apply));
				mGroupApply.setBackgroundResource(R.drawable.red_corner_view);
				mGroupApply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (BaseApplication.checkLogin()) {
							groupApply(mGroup);
						} else {
							LoginActivity.show();
						}
					}
				});
				break;
			case 0:
				mGroupApply.setBackgroundResource(R.drawable.red_corner_view_disable);
				mGroupApply.setText(BaseApplication.getResString(R.string.group_apply_ing));
				mGroupApply.setOnClickListener(null);
				break;
			case 1:
				mGroupApply.setBackgroundResource(R.drawable.red_corner_view);
				mGroupApply.setText(BaseApplication.getResString(R.string.group_exit));
				mGroupApply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						groupExit(mGroup);
					}
				});
				break;
			case 2:
				mGroupApply.setBackgroundResource(R.drawable.red_corner_view);
				mGroupApply.setText(BaseApplication.getResString(R.string.group_apply));
				mGroupApply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						groupApply(mGroup);
					}
				});
				break;
			case 3:
				mGroupApply.setBackgroundResource(R.drawable.red_corner_view);
				mGroupApply.setText(BaseApplication.getResString(R.string.group_apply));
				mGroupApply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						groupApply(mGroup);
					}
				});
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Lays avatars out with RelativeLayout rules, using view ids i+1 so that RIGHT_OF i points at
	 * the previous cell and BELOW i-columeSize+1 points at the cell one row up; for example i=7 is
	 * row 1, column 1, placed below id 2 and right of id 7.
	 */
	public void fillMemberLayout() {
		int size = mGroup.cms.size();

		for (int i = 0; i < Math.min(mGroup.cms.size(), limitSize); i++) {
			RoundImageView imgView = new RoundImageView(BaseApplication.mContext);
			imgView.setId(i + 1);
			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(mImageWidth, mImageWidth);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int rowIndex = i / columeSize;
			int columnIndex = i % columeSize;
			if (rowIndex != 0) {
				int preIndex = i - columeSize;
				imgLp.addRule(RelativeLayout.BELOW, preIndex + 1);
			}
			if (columnIndex != 0) {
				imgLp.setMargins(0, 0, mImageMargin, mImageMargin);
				imgLp.addRule(RelativeLayout.RIGHT_OF, i);
			} else {
				imgLp.setMargins(0, 0, mImageMargin, mImageMargin);
			}
			final User user = mGroup.cms.get(i);
			// The 18th cell (i=17, id 18) shows a "more" icon instead of an avatar, and its click,
			// matched by id == limitSize, opens the full member list.
			if (i == limitSize - 1) {
				imgView.setImageResource(R.drawable.icon_more);
			} else {
				HttpManager.getInstance().loadEditAvatar(imgView, user.imgIdxName,
						R.drawable.headerimg_null);
			}

			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == limitSize) {
						GroupMemberListFragment.add(mFragmentId, mGroupId, mGroup.memberCn);
					} else {
						MyCommunityFragment.add(mFragmentId, user.userNo, mGroupId);
					}

				}
			});
			mGroupMemberAvatarLayout.addView(imgView, imgLp);
		}
	}

	/**
	 * 获取群资料
	 * 
	 * @param groupId
	 */
	private void getGroupProfile(final String groupId) {
		// onStart is empty, so this load shows no progress bar, but afterLoading still runs on
		// success and on failure.
		BaseListJsonHandler<GroupDetailResponse> response = new BaseListJsonHandler<GroupDetailResponse>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					GroupDetailResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					mGroup = response.data;
					if (mGroup != null) {
						// An empty groupId means the official group was requested, so it becomes
						// the current group and the screen navigates to the index instead of
						// showing it.
						if (TextUtils.isEmpty(groupId)) {
							BaseApplication.changeGroupAction(mGroup);
							gotoIndex(mFragmentId);
						} else {
							setView();
						}
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					GroupDetailResponse errorResponse) {
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected GroupDetailResponse parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				GroupDetailResponse response = mGson.fromJson(rawJsonData, GroupDetailResponse.class);
				return response;
			}
		};
		// The detail request reads the field mGroupId rather than the parameter; the emptiness
		// check itself uses the parameter.
		if(TextUtils.isEmpty(groupId)){
			HttpManager.getInstance().officialGroup(BaseApplication.mUserNo,response);
		}else{
			HttpManager.getInstance().getGroupDetail(BaseApplication.mUserNo, mGroupId, response);
		}
		
	}

	/**
	 * 申请入群
	 * 
	 * @param group
	 */
	private void groupApply(final TGroup group) {
		// Blocks a second join or exit while one is in flight; afterLoading clears the flag on
		// every outcome.
		if (!mIsLoading) {
			mIsLoading = true;
			BaseListJsonHandler<GroupDetailResponse> response = new BaseListJsonHandler<GroupDetailResponse>() {

				@Override
				public void onStart() {
					showProgressBar(mProgressLayout);

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						GroupDetailResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (CommonUtil.responseSuccess(response)) {
						if (response.data != null) {
							mGroup.status = response.data.status;
							changeStatus(mGroup.status);

							// Key 1 means the user joined at once, so the app switches to this
							// group.
							if (mGroup.status.getKey() == 1) {
								BaseApplication.changeGroupAction(mGroup);
							}
							// Delivered back to onEventMainThread, which reloads this profile.
							EventBus.getDefault().post(new ChangeGroupEvent());
						} else {
							BaseApplication.showToast(response.getErrMsg());
						}
					} else {
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						String rawJsonData, GroupDetailResponse errorResponse) {
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected GroupDetailResponse parseResponse(String rawJsonData, boolean isFailure)
						throws Throwable {
					return mGson.fromJson(rawJsonData, GroupDetailResponse.class);
				}
			};
			// Groups with isLimit key 0 accept a direct request; others open the validation screen
			// with this fragment, and loading is cleared at once because no request was sent.
			if (mGroup.isLimit.key == 0) {
				HttpManager.getInstance().groupApply(BaseApplication.mUserNo, group.groupId, null, null,
						response);
			} else {// 如果加群需要验证，则要填写验证信息
				GroupApplyValidateFragment.add(mFragmentId, this);
				afterLoading();
			}

		}
	}

	/**
	 * EventBus calls this on the main thread; any ChangeGroupEvent, including one this fragment
	 * posted, triggers a reload with the stored group id.
	 */
	public void onEventMainThread(Object obj) {
		if (obj instanceof ChangeGroupEvent) {
			getGroupProfile(mGroupId);
		}
	}

	/**
	 * 退群
	 * 
	 * @param group
	 */
	private void groupExit(final TGroup group) {
		if (!mIsLoading) {
			mIsLoading = true;

			BaseListJsonHandler<GroupDetailResponse> response = new BaseListJsonHandler<GroupDetailResponse>() {

				@Override
				public void onStart() {
					showProgressBar(mProgressLayout);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						GroupDetailResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					// Loading is cleared first; on success the status is set to -1 locally and the
					// button updated, while getGroupProfile(null) loads the official group, which
					// then becomes current and leads to the index.
					afterLoading();
					if (CommonUtil.responseSuccess(response)) {
						mGroup.status.key = -1;
						getGroupProfile(null);
						changeStatus(mGroup.status);
					} else {
						BaseApplication.showToast(response.getErrMsg());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						String rawJsonData, GroupDetailResponse errorResponse) {
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected GroupDetailResponse parseResponse(String rawJsonData, boolean isFailure)
						throws Throwable {
					return mGson.fromJson(rawJsonData, GroupDetailResponse.class);
				}
			};
			HttpManager.getInstance().groupExit(BaseApplication.mUserNo, group.groupId, "", response);
		}
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

	@Override
	public void clear() {
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void initArgs(Bundle args) {
		// Missing keys yield 0 for the fragment id and null for the group id.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mGroupId = args.getString("group_id");
		}
	}
}
