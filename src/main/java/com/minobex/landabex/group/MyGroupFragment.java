/*
 * Lists the groups the current user has joined, fetched page by page from getJoinList into a
 * pull-to-refresh list. On the first view creation, initView wires the adapter, the load-more
 * scroll listener and the refresh listener, then loads the first page after 300 ms. Each entry
 * point sets mLoadType and then calls getMyGroupList; its reply handler replaces or extends
 * mMyGroups, and afterLoading clears mIsLoading and settles the footer. The fragment is registered
 * with the EventBus from onCreate to onDestroy. The icon in the title opens GroupListFragment in
 * the same container.
 */
package com.minobex.landabex.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.minobex.landabex.custom.RoundImageView;
import com.minobex.landabex.group.GroupAdapter.AdapterCallBack;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.GroupListResponse;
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

@SuppressLint("InflateParams")
@EFragment(R.layout.my_group)
public class MyGroupFragment extends BaseFragment {
	
	/**
	 * Tag under which add registers the fragment with the activity.
	 */
	static final String TAG = "my_group";
	@ViewById(R.id.my_group_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.my_group_list)
	PullToRefreshListView mPullToRefreshListView;
	@ViewById(R.id.my_group_empty_layout)
	RelativeLayout mEmptyLayout;
	@ViewById(R.id.my_group_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.my_group_title)
	TextView mTitleTxt;

	BaseOnScrollListener mBaseOnScrollListener;
	LoadType mLoadType;
	GroupAdapter mMyGroupAdapter;
	/**
	 * True only when onCreateView finds no kept root view; initView wires listeners only in that
	 * case.
	 */
	boolean mIsFirstLoad = true;
	Handler mHandler;
	LayoutInflater mInflater;
	RoundImageView mAvatar;
	TextView mName;
	ImageView mTheme;
	RelativeLayout mHeaderLayout;
	int mCurrentPosition = 0;
	/**
	 * Holds every page loaded so far; the adapter is given this same list after each reply.
	 */
	List<TGroup> mMyGroups = new ArrayList<TGroup>();


	/**
	 * Builds MyGroupFragment_ with the container id under "fragment_id", which initArgs reads
	 * back, and adds it to the current activity.
	 */
	public static void add(int containerViewId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", containerViewId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, MyGroupFragment_.class.getName(),
				bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, MyGroupFragment.TAG);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Registration here pairs with unregister in onDestroy, so events arrive for the whole
		// fragment lifetime, including while its view is detached.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout=="+mRootLayout);
		// The root view is kept across view recreation and detached from its old parent so it can
		// be returned again with the list intact.
		mIsFirstLoad = (mRootLayout == null);
		if (mRootLayout != null) {
			ViewGroup parent = (ViewGroup) mRootLayout.getParent();
			if (parent != null) {
				parent.removeView(mRootLayout);
			}
		}
		return mRootLayout;
	}
	
	
	
	@AfterViews
	public void initView() {

		if (mIsFirstLoad) {
			// Setting a click listener makes the root clickable, so taps do not reach views
			// beneath this fragment.
			mRootLayout.setOnClickListener(null);
			mMyGroupAdapter = new GroupAdapter(false);
			mPullToRefreshListView.setAdapter(mMyGroupAdapter);
			mMyGroupAdapter.setAdatperCallBack(new AdapterCallBack() {
				@Override
				public void onViewClick(String groupId, int position) {
					GroupProfileFragment.add(mFragmentId,groupId);
				}
			});
			mLoadType = LoadType.load_first;
			// The first page loads 300 ms after the views are bound.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getMyGroupList();
				}
			}, 300);
			
			
			mBaseOnScrollListener = new BaseOnScrollListener(new LoadMoreCallBack() {

				@Override
				public void loadMore() {
					// Ignored while a request is running; load_more makes getMyGroupList advance
					// the offset.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					mLoadType = LoadType.load_more;
					getMyGroupList();
				}
			});
			mBaseOnScrollListener.setFirstPositionCallBack(new FirstPositionCallBack()
			{
				@Override
				public void firstPosition(int firstPosition) {
					mCurrentPosition = firstPosition;
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			
			
			mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull-down during a running request sends nothing.
					if (!mIsLoading) {
						mLoadType = CONSTANT.LoadType.load_refresh;
						getMyGroupList();
					}
				}
			});
		}

	}

	@Click({R.id.my_group_back, R.id.my_group_all_icon })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.my_group_back:
			backAction(mFragmentId);
			break;
		case R.id.my_group_all_icon:
			GroupListFragment.add(mFragmentId);
			break;
		}

	}

	/**
	 * All of it is skipped while a request is running, so calls made meanwhile are dropped.
	 */
	private void getMyGroupList() {
		if (!mIsLoading) {
			// load_more moves start forward by pageSize; any other type restarts at 0. E.g. with
			// pageSize 20, the offsets are 0, 20, 40.
			if(mLoadType == LoadType.load_more)
			{
				start += pageSize;
			}
			else{
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;
			BaseListJsonHandler<GroupListResponse> response = new BaseListJsonHandler<GroupListResponse>() {

				@Override
				public void onStart() {
					// The full-screen progress shows only for first loads.
					if(mLoadType == LoadType.load_first)
					{
						showProgressBar(mProgressLayout);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						GroupListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (CommonUtil.responseSuccess(response)) 
					{
						if(mLoadType == LoadType.load_more)
						{
							// Checked before appending, so mIsEnd is set by the load-more that
							// follows the one that brought the total count in.
							if(response.getData() != null && mMyGroups.size() == response.getData().getCount())
							{
								mBaseOnScrollListener.mIsEnd = true;
							}
						}else{
							// A first load or refresh replaces the list and re-enables paging.
							mMyGroups.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						if(response.getData() != null)
						{
							List<TGroup> groups = response.getData().getList();
							if(groups!=null)
								mMyGroups.addAll(groups);
							// Only the empty view is toggled; the list itself stays visible.
							if(mMyGroups.size()>0)
							{
								mEmptyLayout.setVisibility(View.GONE);
							}else
							{
								mEmptyLayout.setVisibility(View.VISIBLE);
							}
							mMyGroupAdapter.setData(mMyGroups);
						}
					}else{
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						String rawJsonData, GroupListResponse errorResponse) {
					// Undoes the offset step so the next load-more asks for the same page.
					if (mLoadType == LoadType.load_more) {
						start -= pageSize;
					}
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected GroupListResponse parseResponse(String rawJsonData, boolean isFailure)
						throws Throwable {
					return mGson.fromJson(rawJsonData, GroupListResponse.class);
				}

			};
			
			List<Conds> conds = new ArrayList<>();
			// No keyword is sent, and the condition list is empty.
			HttpManager.getInstance().getJoinList(BaseApplication.mUserNo, start, limit,null,conds,response);
			
		}
	}
	
	// Any EventBus event resets the next load to a first load, unless a request is in flight: its
	// reply is then handled by its own type.
	public void onEventMainThread(Object object) {
		if (mIsLoading) {
			return;
		}
		mLoadType = CONSTANT.LoadType.load_first;
	}

	/**
	 * Unlike the search screen, this leaves mLoadType unchanged; each caller of getMyGroupList
	 * sets it before the call.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication
						.getResString(R.string.group_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if (mPullToRefreshListView != null) {
			// The pull-to-refresh header is closed one second later, if the list view still
			// exists.
			new Handler().postDelayed(new Runnable() {
				@Override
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

	}

	@Override
	public void onDestroy() {
		// Must run before the fragment goes away, or the bus would keep delivering events to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			// Restores the container id that add stored under "fragment_id".
			mFragmentId = bundle.getInt("fragment_id");
		}
	}
}
