/*
 * Searches news articles by keyword and shows matches in one pull-to-refresh list that switches
 * between two adapters: saved search history before a search, and paged results after one.
 * searchAction saves the word to history and starts a first load, and getActiveList pages through
 * results using the shared start/limit/pageSize fields and mLoadType. Each request gets a number
 * from mRequestSeq so that replies to older requests are ignored. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy, and praise and view events change counts in
 * the loaded list.
 */
package com.minobex.landabex.active;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.minobex.landabex.event.ActiveLoveEvent;
import com.minobex.landabex.event.ActiveViewEvent;
import com.minobex.landabex.manager.SearchHistoryManager;
import com.minobex.landabex.mode.News;
import com.minobex.landabex.mode.SearchHistory;
import com.minobex.landabex.mode.response.CommunityListResponse;
import com.minobex.landabex.mode.response.NewsListResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.weike.SearchHistoryAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * 资讯搜索fragment
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.active_search)
public class ConsultSearchFragment extends BaseFragment {

	static String TAG = "active_search";
	@StringRes(R.string.search_history_clear)
	String clearStr;
	/**
	 * Never read or written in this class.
	 */
	boolean isSearch;

	BaseOnScrollListener mBaseOnScrollListener;

	@ViewById(R.id.active_search_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.active_search_ext)
	EditText mSearchExt;

	@ViewById(R.id.active_search_list)
	PullToRefreshListView mPullToRefreshListView;

	@ViewById(R.id.active_search_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.active_search_empty_layout)
	RelativeLayout mEmptyLayout;

	/**
	 * Set once from 6 dp, but never read here.
	 */
	int mIndexMargin = CommonUtil.dip2px(6);

	/**
	 * True only when the root view has not been built yet, so initView runs its one-time setup
	 * once.
	 */
	boolean mIsFirstLoad = true;
	ConsultListAdapter mNewsListAdapter;
	SearchHistoryAdapter mSearchHistorydapter;
	List<SearchHistory> mSearchHistory = new ArrayList<>();
	List<News> mActives = new ArrayList<>();
	/**
	 * Chosen by the caller before getActiveList runs, and read again in the response callbacks and
	 * afterLoading, so it describes the request in flight.
	 */
	CONSTANT.LoadType mLoadType;

	/**
	 * Counter that gives each request a number; a reply whose number is no longer the latest is
	 * dropped.
	 */
	int mRequestSeq;

	/**
	 * The search word last submitted; getActiveList reuses it for refresh and load-more.
	 */
	String mWord;
	Handler mHandler;
	LayoutInflater mInflater;

	public static void add(int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		// Uses the generated subclass ConsultSearchFragment_ so the annotation-based view binding
		// is applied.
		Fragment f = Fragment.instantiate(BaseApplication.mContext, ConsultSearchFragment_.class.getName(),
				args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, f, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// If the root layout survives from an earlier view, it is detached from its old parent and
		// returned again, so views and adapters are reused rather than rebuilt.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			ViewGroup p = (ViewGroup) mRootLayout.getParent();
			if (p != null) {
				p.removeView(mRootLayout);
			}
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		mSearchExt.setHint("资讯");
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mNewsListAdapter = new ConsultListAdapter();
			mNewsListAdapter.setAdatperCallBack(new ConsultListAdapter.AdapterCallBack() {

				@Override
				public void onAvatorClick(int NewsId, int position) {
					NewsDetailFragment.add(mFragmentId, NewsId, position);
				}

				@Override
				public void onLoveClick(News active, int position, TextView view) {
					if (BaseApplication.checkLogin())
						loveAction(active, 4, active.isPraise, view);
				}
			});
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

			mSearchHistorydapter = new SearchHistoryAdapter();
			mSearchHistorydapter.setAdatperCallBack(new SearchHistoryAdapter.AdapterCallBack() {

				@Override
				public void onViewClick(String name) {
					mSearchExt.setText(name);
					searchAction();
				}
			});
			mSearchExt.setFocusable(true);
			mSearchExt.setFocusableInTouchMode(true);
			mSearchExt.requestFocus();
			setSearchHistoryData();
			mSearchExt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSearchExt.setFocusable(true);
					setSearchHistoryData();
				}
			});

			// 软键盘监听回车
			mSearchExt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				// A null event means the keyboard's action button was pressed rather than a
				// hardware key. Returning false lets the default action handling continue as well.
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (event == null) {
						// 搜索
						searchAction();
					}
					return false;
				}
			});

			// 延后弹出软键盘
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The 300 ms delay lets the view attach and take focus before the keyboard is
					// opened.
					showSoftKeyBoard(mSearchExt, true);
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

				@Override
				public void loadMore() {
					// Scrolling to the end while a request runs is ignored, so no second page
					// request is sent.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					mLoadType = CONSTANT.LoadType.load_more;
					getActiveList();
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = CONSTANT.LoadType.load_refresh;
					getActiveList();
				}
			});
		}
	}

	@Click(R.id.common_back)
	public void back() {
		backAction(mFragmentId);
		showSoftKeyBoard(mSearchExt, false);
	}

	public void setSearchHistoryData() {
		// Only entries of type consult are loaded. A non-empty list gets an extra "clear" row with
		// time 0 at its end, while an empty or null list gets no such row.
		mSearchHistory = SearchHistoryManager.getInstance().queryByField("type", "consult");
		if (mSearchHistory != null && mSearchHistory.size() > 0) {
			SearchHistory clearObj = new SearchHistory(clearStr, 0L, "consult");
			mSearchHistory.add(clearObj);
		}
		// Puts the history adapter back on the list, replacing any search results that were shown.
		mPullToRefreshListView.setAdapter(mSearchHistorydapter);
		mSearchHistorydapter.setData(mSearchHistory);
	}

	// 获取资讯列表
	private void getActiveList() {
		// Only one request runs at a time; a load-more or refresh during a load is dropped, not
		// queued. A new search is still sent and supersedes the pending one.
		if (!mIsLoading || mLoadType == CONSTANT.LoadType.load_first) {
			mIsLoading = true;
			// Taking a new number here makes any reply still pending from an earlier request
			// stale.
			final int seq = ++mRequestSeq;
			BaseListJsonHandler<NewsListResponse> response = new BaseListJsonHandler<NewsListResponse>() {

				@Override
				public void onStart() {
					if (mLoadType == CONSTANT.LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
				}

				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						com.minobex.landabex.mode.response.NewsListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (seq != mRequestSeq) {
						return;
					}
					if (CommonUtil.responseSuccess(response)) {
						if (mLoadType == CONSTANT.LoadType.load_more) {
							// The count is checked before this page is added. For example, with a
							// count of 20 and 20 items already held, the list is marked as ended.
							if (response.getData() != null && mActives.size() == response.getData().getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							// A first load or refresh replaces the list, so old items are cleared
							// and the end flag is reset.
							mActives.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						if (response.getData() != null) {
							List<News> list = response.getData().getList();
							if (list != null) {
								mActives.addAll(list);
							}

							// Switches the list from the history adapter to the results adapter.
							mPullToRefreshListView.setAdapter(mNewsListAdapter);
							mNewsListAdapter.setData(mActives);
							if (mActives.size() > 0) {
								mEmptyLayout.setVisibility(View.GONE);
							} else {
								mEmptyLayout.setVisibility(View.VISIBLE);
							}
						}
						afterLoading();
					} else {
						// On an unsuccessful response code a toast is shown and afterLoading
						// still clears the loading flag and progress.
						BaseApplication.showToast(response.getErrMsg());
						afterLoading();
					}
				};

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
						NewsListResponse errorResponse) {
					if (seq == mRequestSeq) {
						if (mLoadType == CONSTANT.LoadType.load_more) {
							// Undoes the advance made before the request, so the next load-more
							// asks for the same page again. For example, with pageSize 10, start
							// goes from 10 to 20 and back to 10.
							start -= pageSize;
						}
						afterLoading();
					}
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				};

				@Override
				protected NewsListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData, NewsListResponse.class);
				}
			};
			// start is moved forward before sending. A first load or refresh starts again at 0 and
			// asks for one page.
			if (mLoadType == CONSTANT.LoadType.load_more) {
				start += pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}
			HttpManager.getInstance().getNewsList(BaseApplication.mUserNo, start, limit, mWord, null, 0, response);
		}
	}

	// 点赞
	private void loveAction(final News active, int type, final int isPraise, final TextView loveCountTxt) {
		// The reply is only checked with responseSuccess. This handler never changes mActives, so
		// praise counts here change only through onEventMainThread.
		BaseListJsonHandler<CommunityListResponse> response = new BaseListJsonHandler<CommunityListResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					CommunityListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				CommonUtil.responseSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					CommunityListResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected CommunityListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CommunityListResponse.class);
			}

		};
		HttpManager.getInstance().loveAction(BaseApplication.mUserNo, type, active.newsId, isPraise, null, response);
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		// The footer shows the "no more" text once the end is reached, and otherwise goes back to
		// normal for the next page.
		if (mLoadType == CONSTANT.LoadType.load_more) {

			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.active_no_more_consult));
			} else
				mPullToRefreshListView.stopLoadMore();
		}
		// onRefreshComplete is delayed by 1 s, and the list view is null-checked again when the
		// delay runs out.
		if (mPullToRefreshListView != null)
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete" + " afterloading");
					}
				}
			}, 1000);
	}

	public void searchAction() {
		mSearchExt.clearFocus();
		mSearchExt.requestFocus();
		showSoftKeyBoard(mSearchExt, false);
		mWord = mSearchExt.getText().toString();
		// An empty word is not saved to history, but the search is still sent with it.
		if (!TextUtils.isEmpty(mWord)) {
			SearchHistory searhcHistory = new SearchHistory(mWord, System.currentTimeMillis(), "consult");
			SearchHistoryManager.getInstance().insertOrUpdate(searhcHistory);
		}
		mLoadType = CONSTANT.LoadType.load_first;
		getActiveList();
	}

	// 更新列表中的赞数和浏览数
	public void onEventMainThread(Object object) {
		if (object instanceof ActiveLoveEvent) {
			ActiveLoveEvent event = (ActiveLoveEvent) object;
			// event.position is used as an index into mActives. A value of 1 adds one praise, and
			// any other value removes one.
			mActives.get(event.position).isPraise = event.isPrised;
			if (event.isPrised == 1) {
				mActives.get(event.position).praiseNum++;
			} else {
				mActives.get(event.position).praiseNum--;
			}
			mNewsListAdapter.setData(mActives);
		} else if (object instanceof ActiveViewEvent) {
			ActiveViewEvent event = (ActiveViewEvent) object;
			mActives.get(event.position).accessNum++;
			mNewsListAdapter.setData(mActives);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void clear() {
		showSoftKeyBoard(mSearchExt, false);
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			// Reads the container id that add() stored under fragment_id.
			mFragmentId = args.getInt("fragment_id");
		}
	}
}
