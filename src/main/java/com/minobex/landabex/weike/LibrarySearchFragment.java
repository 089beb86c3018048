/*
 * Search screen for teaching documents. One pull-to-refresh list shows either the saved search
 * history or the results, and each path swaps the adapter: tapping the box or showing history puts
 * history back, a finished request puts results in. searchAction stores the word and requests the
 * first page; scrolling to the end asks for the next page through the shared start offset. Each
 * request takes a new sequence number and only the latest one may change the list or loading
 * state. Detail screens post praise and read events through EventBus, registered in onCreate and
 * dropped in onDestroy.
 */
package com.minobex.landabex.weike;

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
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.event.LookCountEvent;
import com.minobex.landabex.event.WeikeLoveEvent;
import com.minobex.landabex.event.WeikePlayEvent;
import com.minobex.landabex.manager.SearchHistoryManager;
import com.minobex.landabex.mode.Library;
import com.minobex.landabex.mode.SearchHistory;
import com.minobex.landabex.mode.response.LibraryListResponse;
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
@EFragment(R.layout.weike_search)
public class LibrarySearchFragment extends BaseFragment {

    @ViewById(R.id.weike_search_ext)
    EditText mSearchExt;
    @ViewById(R.id.weike_search_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.weike_search_empty_layout)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.weike_search_list)
    PullToRefreshListView mPullToRefreshListView;
    @ViewById(R.id.weike_search_root)
    RelativeLayout mRootLayout;

    /**
     * Label of the extra last history row, added only when history is non-empty.
     */
    @StringRes(R.string.search_history_clear)
    String clearStr;
    static String TAG = "weike_search";
    LayoutInflater mInflater;
    int mIndexMargin = CommonUtil.dip2px(6);
    /**
     * Whether the injected root was still null in onCreateView; all setup in initView runs only
     * then.
     */
    boolean mIsFirstLoad = true;
    SearchHistoryAdapter mSearchHistorydapter;
    /**
     * Replaced by a fresh query each time history is shown.
     */
    List<SearchHistory> mSearchHistory = new ArrayList<SearchHistory>();
    /**
     * Single result list handed to the adapter; requests clear and refill it, and events index
     * into it by position.
     */
    List<Library> mWeikes = new ArrayList<Library>();
    LibraryListAdapter mWeikeListAdapter;
    /**
     * Last submitted search word, sent with every page request including load-more and refresh.
     */
    String mWord;
    Handler mHandler;
    /**
     * Set before each getWeikeList call and read again inside its callbacks and in afterLoading.
     */
    CONSTANT.LoadType mLoadType;

    /**
     * Raised by one per request; a callback whose captured number no longer matches belongs to a
     * superseded request.
     */
    int mRequestSeq;
    BaseOnScrollListener mBaseOnScrollListener;
    boolean isSearch;

    public static void add(int containerViewId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, LibrarySearchFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        // Paired with unregister in onDestroy, so onEventMainThread receives events for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = mRootLayout == null;
        // On a rebuild the root is detached by emptying its old parent, which removes every child
        // of that parent, not just the root.
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            mSearchExt.setHint("教学文档");
            // Setting a listener, even null, makes the root clickable, so taps stop at this screen
            // instead of reaching views below it.
            mRootLayout.setOnClickListener(null);
            mWeikeListAdapter = new LibraryListAdapter();
            mWeikeListAdapter.setAdatperCallBack(new LibraryListAdapter.AdapterCallBack() {
                @Override
                public void onAvatorClick(int weikeId, int position) {
                    // Opens the detail screen for the tapped document in the same container,
                    // passing its row position.
                    LibraryDetailFragment.add(mFragmentId, weikeId, position);
                }
            });
            // Pull gestures are off; more pages come only from the scroll listener below.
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
            mSearchExt.setText(mWord);
            setSearchHistoryData();
            mSearchExt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the box again puts the history back in the list in place of results.
                    mSearchExt.setFocusable(true);
                    setSearchHistoryData();
                }
            });
            mSearchExt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // An IME action such as the search key arrives with a null event, while a
                    // hardware Enter key sends KeyEvents, so only the IME action starts a search.
                    // Returning false leaves the default handling in place.
                    if (event == null) {
                        searchAction();
                    }
                    return false;
                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(mSearchExt, true);
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

                @Override
                public void loadMore() {
                    // A page request still in flight blocks another.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getWeikeList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getWeikeList();
                }
            });
        }
    }

    @Click(R.id.header_right)
    public void back() {
        backAction(mFragmentId);
        showSoftKeyBoard(mSearchExt, false);
    }

    public void setSearchHistoryData() {
        // Only history rows of type library are loaded, matching what searchAction stores.
        mSearchHistory = SearchHistoryManager.getInstance().queryByField("type", "library");
        if (mSearchHistory != null && mSearchHistory.size() > 0) {
            // The clear row has timestamp 0 and the same type as real entries.
            SearchHistory clearObj = new SearchHistory(clearStr, 0L, "library");
            mSearchHistory.add(clearObj);
        }
        mPullToRefreshListView.setAdapter(mSearchHistorydapter);
        mSearchHistorydapter.setData(mSearchHistory);
    }

    /**
     * 描述:获取文档列表
     */
    private void getWeikeList() {
        // A request already in progress blocks new ones; mIsLoading is reset only in afterLoading,
        // which runs on both success and failure. A new search is still sent and supersedes the
        // pending one.
        if (!mIsLoading || mLoadType == CONSTANT.LoadType.load_first) {
            // Paging by offset: with pageSize 20, a first or refresh request asks for start 0 and
            // limit 20, each load-more moves start to 20, 40 and so on, and limit stays one page.
            if (mLoadType == CONSTANT.LoadType.load_more) {
                start += pageSize;
            } else {
                start = 0;
                limit = pageSize;
            }
            mIsLoading = true;
            final int seq = ++mRequestSeq;
            ResponseHandlerInterface response = new BaseListJsonHandler<LibraryListResponse>() {

                @Override
                public void onStart() {
                    // 显示loading
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        // Only a first search shows the full progress layout; load-more uses the
                        // list footer.
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, LibraryListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // A stale response is dropped without calling afterLoading, so the newer
                    // request still owns the loading flag.
                    if (seq != mRequestSeq) {
                        return;
                    }
                    if (CommonUtil.responseSuccess(response)) {
                        if (response.getData() != null) {
                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // The end is found by comparing the count held before this page is
                                // added with the server total: with a total of 45 and pages of 20,
                                // sizes go 20, 40, 45, and the next load-more finds 45 equal to 45
                                // and marks the end.
                                if (response.getData() != null && mWeikes.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // A first search or refresh starts a new result set and allows
                                // loading more again.
                                mWeikes.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<Library> tempList = response.getData().getList();
                            if (tempList != null) {
                                mWeikes.addAll(tempList);
                            }
                            // Results replace the history adapter; the empty layout shows when
                            // nothing matched.
                            mPullToRefreshListView.setAdapter(mWeikeListAdapter);
                            if (mWeikes.size() > 0) {
                                mEmptyLayout.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                            mWeikeListAdapter.setData(mWeikes);
                        }
                    } else {
                        // A server-side error only shows a toast; the current list stays and
                        // afterLoading still runs.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, LibraryListResponse errorResponse) {
                    // Only the current request rewinds start, so a failed load-more is retried
                    // from the same offset; a stale failure changes nothing here.
                    if (seq == mRequestSeq) {
                        if (mLoadType == CONSTANT.LoadType.load_more) {
                            start -= pageSize;
                        }
                        afterLoading();
                    }
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected LibraryListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Success and failure bodies are both parsed with Gson into
                    // LibraryListResponse.
                    return mGson.fromJson(rawJsonData, LibraryListResponse.class);
                }

            };
            // Sends mUserNo, the offset, the page size and the search word; the result arrives in
            // the handler above.
            HttpManager.getInstance().getLibraryList(BaseApplication.mUserNo, start, limit, mWord, null, 0, response);
        }
    }

    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // The footer either shows the no-more-data text or simply stops, depending on the end flag
        // set by the response.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.weike_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (mPullToRefreshListView != null) {
            // The refresh indicator is completed one second later, checking again that the list
            // still exists.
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

    public void searchAction() {
        mSearchExt.clearFocus();
        mSearchExt.requestFocus();
        showSoftKeyBoard(mSearchExt, false);
        // The word is read even when empty; empty words are not saved but the search still runs.
        mWord = mSearchExt.getText().toString();
        if (!TextUtils.isEmpty(mWord)) {
            // 保存搜索记录
            SearchHistory searhcHistory = new SearchHistory(mWord, System.currentTimeMillis(), "library");
            // Saved with the current time under type library, which setSearchHistoryData queries.
            SearchHistoryManager.getInstance().insertOrUpdate(searhcHistory);
        }
        mLoadType = CONSTANT.LoadType.load_first;
        getWeikeList();
    }

    /**
     * 描述:点赞、阅读数更新
     */
    public void onEventMainThread(Object object) {
        if (object instanceof WeikeLoveEvent) {
            WeikeLoveEvent event = (WeikeLoveEvent) object;
            // event.position must still index mWeikes; isPrised 1 adds one to praiseNum and any
            // other value takes one away, so 7 becomes 8 or 6.
            mWeikes.get(event.position).isPraise = event.isPrised;
            if (event.isPrised == 1) {
                mWeikes.get(event.position).praiseNum++;
            } else {
                mWeikes.get(event.position).praiseNum--;
            }
            // setData with the same list makes the adapter redraw the changed counts.
            mWeikeListAdapter.setData(mWeikes);
        } else if (object instanceof LookCountEvent) {
            LookCountEvent event = (LookCountEvent) object;
            // Read and play events both add one to accessNum of the row at that position.
            mWeikes.get(event.position).accessNum++;
            mWeikeListAdapter.setData(mWeikes);
        } else if (object instanceof WeikePlayEvent) {
            WeikePlayEvent event = (WeikePlayEvent) object;
            mWeikes.get(event.position).accessNum++;
            mWeikeListAdapter.setData(mWeikes);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void clear() {
        // Leaving the screen hides the keyboard that may still be open on the search box.
        showSoftKeyBoard(mSearchExt, false);
    }

    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            // Container id used for back navigation and for opening details in the same place.
            mFragmentId = args.getInt("fragment_id");
        }
    }
}
