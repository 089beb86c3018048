/*
 * Lets the user find groups either by typing a keyword or by tapping one of the tag labels fetched
 * from the server, and shows the paged results in a pull-to-refresh list. On the first view
 * creation, initView wires the adapter, the load-more scroll listener and the refresh listener,
 * then fetches the tags after 300 ms; fillLabelLayout lays those out as a three-column grid. Every
 * search path sets mLoadType and then calls searchAction. Its reply handler replaces or extends
 * mGroups, and afterLoading then clears mIsLoading, settles the load-more footer and resets
 * mLoadType to load_first. mRequestSeq lets a newer first-load search discard replies to older
 * requests.
 */
package com.minobex.landabex.group;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.minobex.landabex.group.GroupAdapter.AdapterCallBack;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.GroupListResponse;
import com.minobex.landabex.mode.response.GroupTagListResponse;
import com.minobex.landabex.mode.response.GroupTagListResponse.Data;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.group_search)
public class GroupSearchFragment extends BaseFragment {

	/**
	 * Tag under which add registers the fragment with the activity.
	 */
	private static final String TAG = "group_search_fragment";

	/**
	 * Container view id taken from the arguments; it is passed to backAction and
	 * GroupProfileFragment.add, so the next screen opens in the same container.
	 */
	private int mFragmentId;
	/**
	 * Last searched keyword, reused by load-more and pull-to-refresh so they page the same query.
	 */
	private String mWord;
	/**
	 * True only when onCreateView finds no kept root view; initView wires listeners only in that
	 * case.
	 */
	private boolean isFirstLoad = true;
	protected int mCurrentPosition = 0;
	@ViewById(R.id.group_search_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.group_search_empty_layout)
	RelativeLayout mEmptyLayout;
	@ViewById(R.id.group_search_list)
	PullToRefreshListView mRefreshListView;
	@ViewById(R.id.group_search_progress)
	RelativeLayout mProgress;
	@ViewById(R.id.group_search_ext)
	EditText mSearchContent;
	@ViewById(R.id.group_search_label)
	LinearLayout mLabel;
	@ViewById(R.id.group_search_label_layout)
	RelativeLayout mLabelLayout;
	@ViewById(R.id.group_search_label_tag)
	TextView mTag;
	private GroupAdapter adapter;
	LoadType mLoadType;

	/**
	 * Incremented for each search request; a reply whose captured seq differs from it belongs to a
	 * superseded request.
	 */
	int mRequestSeq;
	BaseOnScrollListener mBaseOnScrollListener;

	List<TGroup> mGroups = new ArrayList<>();
	private List<String> labelData;
	private int column_size = 3;
	int layoutPadding = CommonUtil.dip2px(40);
	int layoutMargin = CommonUtil.dip2px(10);
	/**
	 * Three labels share the screen width minus 40 dp of padding; e.g. on a 1080 px screen where
	 * 40 dp is 120 px, each label is (1080 - 120) / 3 = 320 px wide.
	 */
	int mLaybelWidth = (BaseApplication.mScreenWidth - layoutPadding) / column_size;

	public static void add(int containerViewId) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, GroupSearchFragment_.class.getName(),
                bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, GroupSearchFragment.TAG);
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
		// The root view is kept across view recreation; it is detached from its old parent because
		// a view can have only one parent, and returning it keeps the list and labels as they
		// were.
		isFirstLoad = (mRootLayout == null);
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

        if (isFirstLoad) {
        	// Setting any click listener makes the root clickable, so taps are consumed here
        	// instead of reaching views beneath this fragment.
        	mRootLayout.setOnClickListener(null);
            adapter = new GroupAdapter(true);
			mRefreshListView.setAdapter(adapter);
			// The list stays hidden until a search returns at least one group.
			mRefreshListView.setVisibility(View.INVISIBLE);
            adapter.setAdatperCallBack(new AdapterCallBack() {
				@Override
				public void onViewClick(String groupId, int position) {
					GroupProfileFragment.add(mFragmentId,groupId);
				}
			});
			
           	mLoadType = LoadType.load_first;
			// The tag fetch starts 300 ms after the views are bound, through the handler created
			// in onCreate.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getGroupLabels();
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(new LoadMoreCallBack() {
				@Override
				public void loadMore() {
					// Ignored while any request is running; load_more makes searchAction advance
					// the page offset.
					if (!mIsLoading) {
						mRefreshListView.startLoadMore();
						mLoadType = LoadType.load_more;
						searchAction(mWord);
					}
				}
			});
			mBaseOnScrollListener.setFirstPositionCallBack(new FirstPositionCallBack()
			{
				@Override
				public void firstPosition(int firstPosition) {
					mCurrentPosition = firstPosition;
				}
			});
			mRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			
			
			mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull-down reloads the first page of the current keyword.
					mLoadType = LoadType.load_refresh;
					searchAction(mWord);
				}
			});
		}

	}

	@Click({R.id.group_search_back,R.id.group_search_ext,R.id.group_search_but})
	public void actionClick(View v) {
        switch (v.getId()) {
        case R.id.group_search_back:
        	showSoftKeyBoard(mSearchContent, false);
            backAction(mFragmentId);
            break;
        case R.id.group_search_ext:
        	// Tapping the search box brings the labels back over the results, unless a request is
        	// running.
        	if(!mIsLoading)
        	{
            	mRefreshListView.setVisibility(View.INVISIBLE);
            	mLabel.setVisibility(View.VISIBLE);
        	}
        	break;
        case R.id.group_search_but:
        	showSoftKeyBoard(mSearchContent, false);
        	mLabel.setVisibility(View.GONE);
        	mWord = mSearchContent.getText().toString();
        	// An empty keyword only shows a hint toast and sends no request.
        	if(!TextUtils.isEmpty(mWord))
			{
        		mLoadType = LoadType.load_first;
        		searchAction(mWord);
			}else{
				BaseApplication.showToast(R.string.group_search_tip);
			}
        	break;
        }
    }
	
	/**
	 * Searches groups by the given keyword.
	 */
	private void searchAction(String word) {
		// mIsLoading is shared with getGroupLabels, so only one request of either kind runs at a
		// time and calls made meanwhile are dropped, not queued; a new search is still sent and
		// supersedes the pending one.
		if(!mIsLoading || mLoadType == LoadType.load_first)
		{
			// Paging: with pageSize 20, a first load asks for start 0, and two load-mores then ask
			// for 20 and 40; a failed load-more steps start back so a retry asks for the same
			// page.
			if(mLoadType == LoadType.load_more)
			{
				start += pageSize;
			}
			else{
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;
			// Captured per request so its callbacks can tell whether a newer request has been sent
			// since.
			final int seq = ++mRequestSeq;
			BaseListJsonHandler<GroupListResponse> response = new BaseListJsonHandler<GroupListResponse>() {

				@Override
				public void onStart() {
					// The full-screen progress shows only for first loads; refresh and load-more
					// use the list's own indicators.
					if(mLoadType == LoadType.load_first)
					{
						showProgressBar(mProgress);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						GroupListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					// A stale reply is dropped without calling afterLoading, because the newer
					// request now owns mIsLoading and the loading views.
					if(seq != mRequestSeq)
						return;
					if (CommonUtil.responseSuccess(response)) 
					{
						if(mLoadType == LoadType.load_more)
						{
							// The size is compared before this page is appended; e.g. with a count
							// of 45 and pages of 20, the load-more that brings 45 items in sets no
							// end, and only the next one, finding 45 == 45, sets mIsEnd.
							if(response.getData() != null && mGroups.size() == response.getData().getCount())
							{
								mBaseOnScrollListener.mIsEnd = true;
							}
						}else{
							// Any load other than load-more replaces the results and re-enables
							// paging.
							mGroups.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						if(response.getData() != null)
						{
							List<TGroup> groups = response.getData().getList();
							if(groups!=null)
								mGroups.addAll(groups);
					   		adapter.setData(mGroups);
							// With no results only the empty view is shown; the list keeps
							// whatever visibility it had.
							if(mGroups.size()>0){
								mRefreshListView.setVisibility(View.VISIBLE);
								mEmptyLayout.setVisibility(View.GONE);
							}
							else{
								mEmptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}else{
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						String rawJsonData, GroupListResponse errorResponse) {
					// Failures of superseded requests leave the offset and loading state alone.
					if(seq == mRequestSeq)
					{
						if(mLoadType == LoadType.load_more)
						{
							start -= pageSize;
						}
						afterLoading();
					}
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected GroupListResponse parseResponse(String rawJsonData, boolean isFailure)
						throws Throwable {
					return mGson.fromJson(rawJsonData, GroupListResponse.class);
				}

			};
			
			List<Conds> conds = new ArrayList<>();
			HttpManager.getInstance().getGroupList(BaseApplication.mUserNo, start, limit,word,conds,response);
			
		}
	}

	/**
	 * Loads the group tags shown as search labels.
	 */
	protected void getGroupLabels() {
		// Skipped outright if a search is running; the labels are not requested again later.
		if (!mIsLoading) {
			mIsLoading = true;
			BaseListJsonHandler<GroupTagListResponse> response = new BaseListJsonHandler<GroupTagListResponse>() {

				@Override
				public void onStart() {
					showProgressBar(mProgress);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						GroupTagListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (CommonUtil.responseSuccess(response)) 
					{
						if(response.getData() != null)
						{
							// The list is refilled in place so repeated loads do not grow it.
							if (labelData != null) {
					   			labelData.clear();
							} else {
						   		labelData = new ArrayList<String>();
							}
							for(Data data : response.getData())
							{
						   		labelData.add(data.getTagName());
							}
							setView();
						}
					}else{
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						String rawJsonData, GroupTagListResponse errorResponse) {
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected GroupTagListResponse parseResponse(String rawJsonData, boolean isFailure)
						throws Throwable {
					return mGson.fromJson(rawJsonData, GroupTagListResponse.class);
				}

			};
			HttpManager.getInstance().getGroupTagList(BaseApplication.mUserNo, response);
		}
	}

	/**
	 * mLoadType is read for the footer before it is reset at the end; after any load, the next
	 * request counts as a first load unless its caller sets another type.
	 */
	protected void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgress);
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mRefreshListView.endLoadMore(BaseApplication
						.getResString(R.string.group_no_more_data));
			} else {
				mRefreshListView.stopLoadMore();
			}
		}
		if (mRefreshListView != null) {
			// The pull-to-refresh header is closed one second later, and only if the list view
			// still exists then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					if (mRefreshListView != null) {
						mRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete afterloading");
					}
				}
			}, 1000);
		}
		mLoadType = LoadType.load_first;
	}

	/**
	 * Focuses the search box and builds the label grid only when at least one tag arrived.
	 */
	private void setView()
	{
		mSearchContent.setFocusableInTouchMode(true);
		mSearchContent.requestFocus();
		if(labelData!=null && labelData.size()>0)
		{
			fillLabelLayout(mLabelLayout);
		}
	}
	private void fillLabelLayout(RelativeLayout mLayout)
	{
		mLayout.removeAllViews();
		int count = labelData.size();
		for (int i = 0; i < count; i++)
		{
			TextView tv = new TextView(BaseApplication.mContext);
			String label = labelData.get(i);
			tv.setGravity(Gravity.CENTER);
			tv.setText(label);
			tv.setTextColor(Color.GRAY);
			// Ids start at 1 because RelativeLayout treats an anchor id of 0 as no anchor, so
			// label i has id i + 1.
			tv.setId(i+1);
			tv.setBackgroundResource(R.drawable.group_search_label);
			LayoutParams params = new LayoutParams(mLaybelWidth,LayoutParams.WRAP_CONTENT);
			// Example for i = 4: row 1, column 1; it goes below id 2 (label 1, above it) and right
			// of id 4 (label 3, to its left).
			int row = i/column_size;
			int column = i % column_size;
			if(row != 0)
			{
				params.addRule(RelativeLayout.BELOW,i-column_size+1);
			}
			if(column != 0)
			{
				params.setMargins(layoutMargin, layoutMargin, 0, 0);
				params.addRule(RelativeLayout.RIGHT_OF,i);
			}else{
				params.setMargins(0, layoutMargin, 0, 0);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSoftKeyBoard(mSearchContent, false);
					mLabel.setVisibility(View.GONE);
					mSearchContent.setText("");
					// Tapping a label clears the typed text and runs a first-load search for the
					// label text.
					mWord = label;
					mLoadType = LoadType.load_first;
					searchAction(mWord);
				}
			});
			mLayout.addView(tv,params);
			// The tag heading is shown once any label has been added.
			mTag.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle bundle) {
		if(bundle != null)
		{
			// Restores the container id that add stored under "fragment_id".
			mFragmentId = bundle.getInt("fragment_id");
		}
	}

}
