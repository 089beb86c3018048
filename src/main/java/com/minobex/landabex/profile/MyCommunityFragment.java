/*
 * Shows one user's community posts as a paged pull-to-refresh list under a profile header, loaded
 * through HttpManager.getMyCommunityList. The static add packs the container id, user number and
 * group id into a bundle, and initArgs reads them back. initView wires the adapter, the scroll and
 * refresh listeners and the header once per inflated root layout, then schedules the first load.
 * Every load goes through getMyCommunityList, which sets the paging fields from mLoadType and
 * sends nothing while mIsLoading is set. Its reply fills mMyCommunitys, the header and the
 * end-of-list flag, and afterLoading then clears the busy state.
 */
package com.minobex.landabex.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.BaseOnScrollListener.FirstPositionCallBack;
import com.minobex.landabex.base.BaseOnScrollListener.LoadMoreCallBack;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.camera.CommunityPublishActivity;
import com.minobex.landabex.community.CommunityDetailActivity;
import com.minobex.landabex.community.CommunityMessageListFragment;
import com.minobex.landabex.custom.RoundImageView;
import com.minobex.landabex.mode.MyCommunity;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.MyCommunityListResponse;
import com.minobex.landabex.profile.MyCommunityAdapter.AdapterCallBack;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@SuppressLint("InflateParams")
@EFragment(R.layout.my_community)
public class MyCommunityFragment extends BaseFragment {
	/**
	 * Tag under which add registers the fragment with the current activity.
	 */
	static final String TAG = "my_community";
	@ViewById(R.id.my_community_root)
	RelativeLayout mRootLayout;
	/**
	 * 1 when mMyCommunitys starts with the blank publish entry, else 0; it is subtracted from the
	 * list size when that size is compared with the server count.
	 */
	int mNewCount;
	/**
	 * Stays true until onCreateView finds a root layout from an earlier creation; it gates all
	 * one-time setup in initView.
	 */
	boolean mIsFirstLoad = true;
	int mCurrentPosition = 0;
	List<View> mViewList = new ArrayList<>();
	/**
	 * Backing data for the adapter, shared by the load and delete callbacks; it may begin with one
	 * empty MyCommunity used as the owner's publish entry, so adapter positions count that entry.
	 */
	List<MyCommunity> mMyCommunitys = new ArrayList<>();
	@ViewById(R.id.my_community_list)
	PullToRefreshListView mPullToRefreshListView;
	Handler mHandler;
	/**
	 * Kind of load being made; getMyCommunityList, its callbacks and afterLoading all read it, so
	 * it must be set before each call.
	 */
	LoadType mLoadType;
	@ViewById(R.id.my_community_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.my_community_title)
	TextView mTitleTxt;
	@ViewById(R.id.my_community_message)
	ImageView mTitleMessage;
	@StringRes(R.string.select_all)
	String mSelectAllStr;
	LayoutInflater mInflater;
	int mSelectAllKey = -1;
	MyCommunityAdapter mCommunityListAdapter;
	/**
	 * Injected from the layout first, then replaced in initHeaderView by the field inside the
	 * inflated list header.
	 */
	@ViewById(R.id.my_community_header_sign)
	EditText mSignExt;
	ImageView mTheme;
	RoundImageView mAvatar;
	TextView mName;
	RelativeLayout mHeaderLayout;
	/**
	 * User whose posts are shown, taken from each successful list reply; isSameUser == 1 marks the
	 * current user's own page.
	 */
	User mToUser;
	/**
	 * Arguments from add, read back in initArgs and sent with every list and delete request.
	 */
	String mToUserNo;
	String mGroupId;
	BaseOnScrollListener mBaseOnScrollListener;

	/**
	 * Builds an instance of the generated subclass with the keys initArgs expects and adds it to
	 * the current activity's container under TAG.
	 */
	public static void add(int containerViewId, String userNo, String mGroupId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", containerViewId);
		bundle.putString("user_id", userNo);
		bundle.putString("group_id", mGroupId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				MyCommunityFragment_.class.getName(), bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Receives every event posted on the default bus until onDestroy unregisters it.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A non-null root means the fragment kept its view from an earlier creation, so the root
		// is detached from its old parent before being returned, and initView then skips setup.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}

		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		// Runs only for a freshly inflated layout; a reused layout keeps its adapter, listeners
		// and header.
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			initHeaderView();
			mCommunityListAdapter = new MyCommunityAdapter();
			mPullToRefreshListView.setAdapter(mCommunityListAdapter);
			mCommunityListAdapter
					.setAdatperCallBack(new AdapterCallBack() {

						@Override
						public void onViewClick(int comment_num,
								int communityId, String groupId) {
							// Passes whether comment_num equals 1 as the first flag, and always
							// the current user number rather than the viewed user's.
							CommunityDetailActivity.show(comment_num == 1,
									communityId, BaseApplication.mUserNo,
									false, -1, groupId);
						}

						@Override
						public void onDeleteClick(int communityId,
								int position) {
							deleteCommunity(communityId, position);
						}

						@Override
						public void onPublishCommunity() {
							CommunityPublishActivity.show();
						}
					});
			// The first page is requested after 300 ms; load_first makes the request's onStart
			// show the progress layout.
			mLoadType = LoadType.load_first;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getMyCommunityList(true);

				}
			}, 300);
			mBaseOnScrollListener = new BaseOnScrollListener(new LoadMoreCallBack() {

				@Override
				public void loadMore() {
					// Ignores the scroll trigger while a request is pending, so start is not
					// advanced a second time.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					mLoadType = LoadType.load_more;
					getMyCommunityList(false);

				}
			});
			mBaseOnScrollListener.setFirstPositionCallBack(new FirstPositionCallBack() {
				
				@Override
				public void firstPosition(int first) {
					mCurrentPosition = first;
					
				}
			});
			// Puts the inflated profile header above the posts in the list.
			mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderLayout);
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView
					.setOnRefreshListener(new OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-down refresh restarts from the first page without showing the
							// progress layout.
							mLoadType = LoadType.load_refresh;
							getMyCommunityList(true);
						}
					});

		}

	}
	/**
	 * Sends one key and value change for the current user; a non-null reply with err 0 shows the
	 * success toast and hides the keyboard, and any other reply shows the failure toast.
	 */
	public void updateUserInfo(String myKey, String myValue, final int type) {
		BaseJsonHandler<BaseResponse>  response = new BaseJsonHandler<BaseResponse>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if(response!= null&& response.getErr() == 0){
					BaseApplication.showToast(R.string.common_save_success);
					showSoftKeyBoard(mSignExt, false);
				}else{
					BaseApplication.showToast(R.string.common_save_failed);
				}
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		HttpManager.getInstance().updateUserInfo(BaseApplication.mUserNo, myKey, myValue, type, response);
		
	}

	@Click({ R.id.my_community_back, R.id.my_community_message,
			R.id.my_community_release })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.my_community_back:
			// Leaves through the container id and hides the keyboard the sign field may have
			// opened.
			backAction(mFragmentId);
			showSoftKeyBoard(mSignExt, false);
			break;
		case R.id.my_community_message:
			CommunityMessageListFragment.add(BaseApplication.mUserNo, false,
					mFragmentId);
			break;
		case R.id.my_community_release:
			CommunityPublishActivity.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Inflates the header without a parent and caches its views; this must run before
	 * setHeaderView and before the header is added to the list.
	 */
	public void initHeaderView() {
		mHeaderLayout = (RelativeLayout) mInflater.inflate(
				R.layout.my_community_header, null);
		mAvatar = (RoundImageView) mHeaderLayout.findViewById(R.id.my_community_header_avatar);
		mTheme = (ImageView) mHeaderLayout.findViewById(R.id.my_community_header_theme);
		mName = (TextView) mHeaderLayout.findViewById(R.id.my_community_header_name);
		mSignExt = (EditText) mHeaderLayout.findViewById(R.id.my_community_header_sign);
	}
	/**
	 * Fills the header from mToUser, which must be non-null, on every successful load. The owner
	 * gets an editable sign that saves on an editor action. For any other user the sign is
	 * disabled and the title shows the nick with a fixed suffix.
	 */
	public void setHeaderView() {
		mTitleTxt.setVisibility(View.VISIBLE);
		// Passes the ownership flag on to the adapter.
		mCommunityListAdapter.isSameUser = mToUser.isSameUser;
		mSignExt.setText(mToUser.sign);
		
		if(mToUser.isSameUser == 1){
			mTitleMessage.setVisibility(View.VISIBLE);
			mSignExt.setEnabled(true);
			mSignExt.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					LogUtil.d("---------execute login actionId==" + actionId + ",--event=="+event);
					// Saves only when no key event comes with the action, as with the keyboard's
					// action button; returning false lets the editor's default handling run as
					// well.
					if(event == null){
						updateUserInfo("sign", mSignExt.getText().toString(), CONSTANT.UPDATE_TYPE_STRING);
					}
					return false;
				}
			});
		}else{
			mTitleTxt.setText(mToUser.nick+"的吐槽");
			mTitleMessage.setVisibility(View.GONE);
			mSignExt.setHint("");
			mSignExt.setEnabled(false);
		}
		mName.setText(mToUser.nick);
		mAvatar.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				// mToUser is read at click time, so the full-size avatar follows the latest loaded
				// user.
				if(mToUser != null){
					BigHeaderActivity.show(mToUser.imgIdxName);
				}
			}
		});
		// Without an image name the avatar keeps the picture it already has.
		if(!TextUtils.isEmpty(mToUser.imgIdxName)){
			HttpManager.getInstance().loadEditAvatar(mAvatar, mToUser.imgIdxName, R.drawable.myhome_headerimgbg);
		}
	}
	
	/**
	 * Asks the server to delete a post, and on success removes the row locally instead of
	 * reloading; position indexes mMyCommunitys, including any publish entry.
	 */
	private void deleteCommunity(int communityId,final int position){
		BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					BaseResponse resposne) {
				super.onSuccess(arg0, arg1, arg2, resposne);

				if (CommonUtil.responseSuccess(resposne)) {
					mMyCommunitys.remove(position);
					mCommunityListAdapter.setData(mMyCommunitys);
					// Keeps the selection inside the shortened list: removing position 5 of 6
					// items leaves 5 rows, and min(5, 5) selects 5.
					int selection = Math.min(position, mMyCommunitys.size());
					mPullToRefreshListView.getRefreshableView().setSelection(selection);
				} else {
					BaseApplication.showToast(resposne.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, BaseResponse response) {

				super.onFailure(arg0, arg1, arg2, arg3, response);
			}

			@Override
			protected BaseResponse parseResponse(String arg0, boolean arg1)
					throws Throwable {
				return mGson.fromJson(arg0, BaseResponse.class);
			}
		};
		HttpManager.getInstance().deleteCommunity(BaseApplication.mUserNo,
				communityId, mGroupId, response);
	}

	/**
	 * isUser is passed straight to HttpManager; nothing is sent while mIsLoading is set.
	 */
	private void getMyCommunityList(boolean isUser) {
		if(!mIsLoading){
			// Example with pageSize 10: two load_more calls move start from 0 to 10 to 20, while
			// any other load type resets start to 0 and limit to one page.
			if(mLoadType == LoadType.load_more){
				start += pageSize;
			}else{
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;
			BaseListJsonHandler<MyCommunityListResponse> response = new BaseListJsonHandler<MyCommunityListResponse>() {

				@Override
				public void onStart() {
					if(mLoadType == LoadType.load_first){
						showProgressBar(mProgressLayout);
					}
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2,
						MyCommunityListResponse resposne) {
					super.onSuccess(arg0, arg1, arg2, resposne);
					if(CommonUtil.responseSuccess(resposne)){
						if(resposne.getData() != null){
							// Every successful reply replaces the shown user and redraws the
							// header.
							mToUser = resposne.getData().user;
							if(mToUser != null){
								setHeaderView();
							}
							if(mLoadType == LoadType.load_more){
								// Compares the list size, before this page is appended, with the
								// server total.
								if(mMyCommunitys.size() == resposne.getData().getCount()){
									mBaseOnScrollListener.mIsEnd = true;
								}
							}else{
								// Any load other than load_more replaces the whole list.
								mMyCommunitys.clear();
							}
							
							List<MyCommunity> list = resposne.getData().getList();
							if(list != null && list.size() >0){
								// the owner gets a blank "publish" entry on top when nothing was posted today
								if(mLoadType == LoadType.load_more){
									// a later page goes below: the entry on top stays the only one
								}else if(mToUser != null && mToUser.isSameUser == 1){
									if(!CommonUtil.isToday(list.get(0).createTime)){
										MyCommunity add = new MyCommunity();
										mMyCommunitys.add(add);
										mNewCount = 1;
									}else{
										mNewCount = 0;
									}
								}else{
									mNewCount = 0;
								}
								mMyCommunitys.addAll(list);
							}else{
								// An empty first page or refresh still gives the owner the single
								// publish entry.
								if(mToUser != null && mToUser.isSameUser == 1 && mLoadType != LoadType.load_more){
									MyCommunity add = new MyCommunity();
									mMyCommunitys.add(add);
									mNewCount = 1;
								}
							}
							
							// Example: a count of 20, one publish entry and 21 rows after
							// appending gives 21 - 1 == 20, so mIsEnd is set and afterLoading
							// shows the no-more-data footer.
							if(mLoadType == LoadType.load_more){
								if(mMyCommunitys.size() -mNewCount == resposne.getData().getCount()){
									mBaseOnScrollListener.mIsEnd = true;
								}
							}else{
								// A fresh first page clears any end flag left from earlier paging.
								mBaseOnScrollListener.mIsEnd = false;
							}
							mCommunityListAdapter.setData(mMyCommunitys);
						}
					}else{
						// A rejected load_more steps start back one page, so the next scroll asks
						// for the same page again.
						if(mLoadType == LoadType.load_more){
							start -= pageSize;
						}
						BaseApplication.showToast(resposne.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2,
						String arg3, MyCommunityListResponse response) {
					// A failed load_more steps start back one page for the same reason.
					if(mLoadType == LoadType.load_more){
						start -= pageSize;
					}
					// Both reply paths end in afterLoading, which clears mIsLoading; without it no
					// further load could start.
					afterLoading();
					super.onFailure(arg0, arg1, arg2, arg3, response);
				}

				@Override
				protected MyCommunityListResponse parseResponse(String arg0,
						boolean arg1) throws Throwable {
					return mGson.fromJson(arg0, MyCommunityListResponse.class);
				}
			};
			List<Conds> conds = new ArrayList<>();
			HttpManager.getInstance().getMyCommunityList(
					BaseApplication.mUserNo, mToUserNo, mGroupId,start, limit, null,
					conds, isUser, response);
		}
		
	}

	/**
	 * Any event posted on the bus triggers a full reload from the first page, whatever its type,
	 * unless a request is in flight: its reply is then handled by its own type.
	 */
	public void onEventMainThread(Object object) {
		if (mIsLoading) {
			return;
		}
		mLoadType = LoadType.load_first;
		getMyCommunityList(true);
	}

	/**
	 * Clears the busy flag and the progress layout. For load_more it ends the footer with the
	 * no-more-data text once mIsEnd is set, or just stops it. The refresh header is closed a
	 * second later, and the runnable rechecks the list because it may run after the view is gone.
	 */
	public void afterLoading(){
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if(mLoadType == LoadType.load_more){
			if(mBaseOnScrollListener.mIsEnd){
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.community_no_more_data));
			}else{
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if(mPullToRefreshListView != null){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete afterloading");
					}
				}
			}, 1000);
		}
	}
	@Override
	public void clear() {
		// Hides the keyboard that the sign field may have opened.
		showSoftKeyBoard(mSignExt, false);
		
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void initArgs(Bundle bundle) {
		// Reads the keys written by add; a null bundle leaves the earlier values in place.
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
			mToUserNo = bundle.getString("user_id");
			mGroupId = bundle.getString("group_id");
		}
		
	}

}
