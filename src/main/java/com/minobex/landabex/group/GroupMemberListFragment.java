/*
 * Shows the members of one group in a pull-to-refresh list that loads page by page. add() passes
 * the container id, group id and member count as arguments, which initArgs reads back. initView
 * sets the title and wires the adapter and listeners once, then schedules the first
 * getGroupMembers call. Each reply appends to or replaces mGroupMembers and ends in afterLoading.
 * As in the group list, mLoadType must be set before a load starts, because the reply handlers
 * read it when the reply arrives.
 */
package com.minobex.landabex.group;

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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.GroupMemberListResponse;
import com.minobex.landabex.profile.MyCommunityFragment;
import com.minobex.landabex.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 群成员列表
 *
 */
@EFragment(R.layout.group_member_list)
public class GroupMemberListFragment extends BaseFragment{

	static final String TAG = "group_member_list";
	
	@ViewById(R.id.group_member_list_title_back)    ImageView mBackAction;
	
	@ViewById(R.id.group_member_list_search)    ImageView mSearchAction;
	
	@ViewById(R.id.group_member_list_title)    TextView mTitle;
	
	@ViewById(R.id.group_member_list_root)    RelativeLayout mRootLayout;
	@ViewById(R.id.group_member_list_progress)    RelativeLayout mProgress;
	
	@ViewById(R.id.group_member_list_lv)    PullToRefreshListView mRefreshListView;
	
	private GroupMemberAdapter adapter; 
	
	BaseOnScrollListener mBaseOnScrollListener;
	
	private int mFragmentId;
	private String mGroupId;
	/**
	 * Member count passed in by add(). It is shown in the title only, not taken from the loaded
	 * list.
	 */
	private int mMember;
	
	boolean mIsFirstLoad = true;
	int mCurrentPosition = 0;
	CONSTANT.LoadType mLoadType;
	
	
	public static void add(int containerViewId,String groupId ,int member)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", containerViewId);
		bundle.putString("group_id", groupId);
		bundle.putInt("group_member", member);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				GroupMemberListFragment_.class.getName(), bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A non-null root means views from an earlier creation are reused. It is detached from its
		// old parent, and initView then skips its setup.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}
	
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Marks the root clickable even with a null listener, so taps are consumed by this
			// layer.
			mRootLayout.setOnClickListener(null);
			
			mTitle.setText("群成员(" + mMember + ")");
			
			adapter = new GroupMemberAdapter();
			mRefreshListView.setAdapter(adapter);
			
			adapter.setAdatperCallBack(new GroupMemberAdapter.AdapterCallBack() {
				@Override
				public void onViewClick(String memberID) {
					// A tapped member opens MyCommunityFragment in the same container, with the
					// member's id and this group's id.
					MyCommunityFragment.add(mFragmentId, memberID, mGroupId);
				}
			});
			
			// Set before the delayed load so that onStart shows the progress overlay.
			mLoadType = CONSTANT.LoadType.load_first;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getGroupMembers();
				}
			}, 300);
			
			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

				@Override
				public void loadMore() {
					// Returns before mLoadType changes, so a reply still in flight keeps the type
					// it was sent with.
					if (mIsLoading) {
						return;
					}
					mRefreshListView.startLoadMore();
					mLoadType = CONSTANT.LoadType.load_more;
					getGroupMembers();
				}
			});
			mBaseOnScrollListener.setFirstPositionCallBack(new BaseOnScrollListener.FirstPositionCallBack() {

				@Override
				public void firstPosition(int position) {
					mCurrentPosition = position;
				}
			});
			mRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Refresh resets start to 0 and replaces the list on success.
					mLoadType = CONSTANT.LoadType.load_refresh;
					getGroupMembers();
				}
			});
		}
	}
	
	/**
	 * 请求接口，获取群成员列表数据
	 */
	protected void getGroupMembers() {
		if (!mIsLoading) {
			// With pageSize 20, start goes 0, 20, 40 on successive load_more calls. A first load
			// or refresh resets it to 0.
			if (mLoadType == CONSTANT.LoadType.load_more) {
				start += pageSize;
			}else {
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;
			BaseListJsonHandler<GroupMemberListResponse> response = new BaseListJsonHandler<GroupMemberListResponse>() {

				@Override
				public void onStart() {
					if (mLoadType == CONSTANT.LoadType.load_first) {
						showProgressBar(mProgress);
					}	
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse,
						GroupMemberListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					
					if (CommonUtil.responseSuccess(response)) {
						if (mLoadType == CONSTANT.LoadType.load_more) {
							// The count is compared before this page is appended. With a count of
							// 25 and pages of 20, the load_more after 25 members are held marks
							// the end.
							if (response.getData() != null && mGroupMembers.size() == response.getData().getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						}else{
							mGroupMembers.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						if (response.getData() != null) {
							List<GroupMemberListResponse.Data.GroupMember> list = response.getData().getList();
							// The adapter is updated only when the reply carries a list. A reply
							// with a null list leaves the rows as they were, even after a refresh
							// has cleared mGroupMembers.
							if (list != null) {
								mGroupMembers.addAll(list);
								adapter.setData(mGroupMembers);
							}
						}
					}else{
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						GroupMemberListResponse errorResponse) {
					super.onFailure(statusCode, headers, throwable, rawJsonData,
							errorResponse);
					if (mLoadType == CONSTANT.LoadType.load_more) {
						// Rolls start back so the next load_more requests the same page.
						start -= pageSize;
					}
					afterLoading();
				}

				@Override
				protected GroupMemberListResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData, GroupMemberListResponse.class);
				}
			};
			List<Conds> conds = new ArrayList<Conds>();
			// The request carries the group id from the arguments and an empty condition list.
			HttpManager.getInstance().getGroupMemberList(BaseApplication.mUserNo,
					mGroupId, start, limit, null, conds, response);
		}
	}
	

	/**
	 * Backing list that is shared with the adapter. Replies clear it or append to it in place.
	 */
	List<GroupMemberListResponse.Data.GroupMember> mGroupMembers = new ArrayList<GroupMemberListResponse.Data.GroupMember>();

	protected void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgress);
		// Only load_more changes the footer: it shows the no-more-data text once mIsEnd is set,
		// and otherwise stops the spinner.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mRefreshListView.endLoadMore(BaseApplication.getResString(R.string.group_member_no_more_data));
			}else {
				mRefreshListView.stopLoadMore();	
			}
		}
		
		if (mRefreshListView != null) {
			// Ends the pull-to-refresh header after one second, checking the field again when the
			// Runnable runs.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mRefreshListView != null)
					{
						mRefreshListView.onRefreshComplete();
					}
				}
			}, 1000);
		}
	}
	
	@Click({R.id.group_member_list_title_back,R.id.group_member_list_search})
	public void actionClick(View v)
	{
		switch (v.getId())
		{
		case R.id.group_member_list_title_back:
			backAction(mFragmentId);
			break;
		case R.id.group_member_list_search:
			// Member search is opened for the same group in the same container.
			GroupMemberSearchFragment.add(mFragmentId, mGroupId);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle intent)
	{
		// Without arguments, the group id stays null and the count stays at its current value.
		if (intent != null) {
			mFragmentId = intent.getInt("fragment_id");
			mGroupId = intent.getString("group_id");
			mMember = intent.getInt("group_member");
		}
	}

}
