/*
 * Pages the list of schools from HttpManager.getSchoolList into a pull-to-refresh list with
 * load-more. Three load types drive getSchoolList: load_first and load_refresh restart at offset
 * 0, while load_more, fired by BaseOnScrollListener, moves the offset one page on. The reply
 * handler appends or replaces rows, sets the scroll listener's end flag, and rolls the offset back
 * when a load-more fails. afterLoading then clears mIsLoading and settles the load-more footer and
 * the refresh indicator. The shared mIsLoading flag lets only one request run at a time.
 */
package com.landabex.CePing;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.school;
import com.minobex.landabex.mode.response.SchoolListResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * Opened from the empty exam list: tells why there is no exam data and pages the schools that are
 * bound to the CePing service, with pull-to-refresh and load-more.
 */
@EFragment(R.layout.ceping_list_nodata_reson)
public class BindSchoollistFragment extends BaseFragment {

	static final String TAG = "bind_schoollist";

	@ViewById(R.id.ceping_list_nodata_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.ceping_list_nodata_list)
	PullToRefreshListView mPullToRefreshListView;
	@ViewById(R.id.ceping_sschoollist_empty_layout)
	RelativeLayout mEmptyLayout;
	@ViewById(R.id.ceping_list_nodata_progress)
	RelativeLayout mProgressLayout;

	SchoolListAdapter mAdapter;
	/**
	 * Rows from all loaded pages: load_more appends to the list, and the other load types replace
	 * it.
	 */
	List<school> mSchools = new ArrayList<school>();
	BaseOnScrollListener mBaseOnScrollListener;
	CONSTANT.LoadType mLoadType;
	boolean mIsFirstLoad = true;
	Handler mHandler;

	public static void add(int fragmentId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				BindSchoollistFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On a later pass the earlier view is detached from its old parent and returned, and
		// mIsFirstLoad becomes false, so initView does no setup again.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@Click(R.id.ceping_list_title_back)
	public void back() {
		backAction(mFragmentId);
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mAdapter = new SchoolListAdapter();
			mPullToRefreshListView.setAdapter(mAdapter);
			mLoadType = CONSTANT.LoadType.load_first;
			// getSchoolList resets mBaseOnScrollListener.mIsEnd. The listener exists by the time
			// that runs, because the first request fires 300 ms after this setup finishes.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getSchoolList();
				}
			}, 300);
			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
				@Override
				public void loadMore() {
					// Returning here, before mLoadType changes, keeps a running request's reply
					// handled under its own load type.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					mLoadType = CONSTANT.LoadType.load_more;
					getSchoolList();
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = CONSTANT.LoadType.load_refresh;
					getSchoolList();
				}
			});
		}
	}

	private void getSchoolList() {
		if (mIsLoading) {
			return;
		}
		// Example with pageSize 20: the first load asks for start 0, and each load-more for 20, 40
		// and so on. Any other load type returns to 0 and clears the end flag, so load-more works
		// again.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			start += pageSize;
		} else {
			start = 0;
			limit = pageSize;
			mBaseOnScrollListener.mIsEnd = false;
		}
		mIsLoading = true;
		BaseListJsonHandler<SchoolListResponse> response = new BaseListJsonHandler<SchoolListResponse>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStart() {
				if (mLoadType == CONSTANT.LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					SchoolListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The views are gone when the user left before the reply came.
				if (mRootLayout == null) {
					mIsLoading = false;
					return;
				}
				if (CommonUtil.responseSuccess(response)) {
					// Load-more appends the new page; first load and refresh replace the list.
					if (mLoadType != CONSTANT.LoadType.load_more) {
						mSchools.clear();
					}
					if (response.data != null) {
						mSchools.addAll(response.data);
					}
					// Paging ends once the rows reach the server's total or a page comes back
					// empty. For example, with count 45 and pageSize 20, the third page brings the
					// size to 45 and sets the flag.
					if (mSchools.size() >= response.count || response.data == null || response.data.isEmpty()) {
						mBaseOnScrollListener.mIsEnd = true;
					}
					// The empty layout shows only when no rows at all are loaded.
					mEmptyLayout.setVisibility(mSchools.size() > 0 ? View.GONE : View.VISIBLE);
					mAdapter.setData(mSchools);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
				// A load-more whose reply fails the success check takes the offset back one page,
				// so the next scroll asks for the same page again. For example, an offset moved to
				// 40 returns to 20, and the retry moves it to 40 once more.
				if (!CommonUtil.responseSuccess(response) && mLoadType == CONSTANT.LoadType.load_more) {
					start -= pageSize;
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					SchoolListResponse errorResponse) {
				// Same rollback for a network or parse failure, so the failed page is requested
				// again.
				if (mLoadType == CONSTANT.LoadType.load_more) {
					start -= pageSize;
				}
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected SchoolListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, SchoolListResponse.class);
			}
		};
		HttpManager.getInstance().getSchoolList(start, limit, response);
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		// Only load-more uses the footer. It shows the no-more text once the end flag is set;
		// otherwise it returns to idle for the next scroll.
		if (mLoadType == CONSTANT.LoadType.load_more && mPullToRefreshListView != null) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.school_list_no_more));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		// The refresh indicator is ended one second later, and only if the list view field is
		// still set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}, 1000);
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle bundle) {
		// Only the fragment id is passed in, because the school request needs no other arguments.
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
		}
	}
}
