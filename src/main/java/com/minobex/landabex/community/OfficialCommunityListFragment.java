/*
 * Shows a paged, pull-to-refresh list of official communities loaded from the server, and opens a
 * community's detail screen when a row is tapped. add() creates the annotation-generated subclass
 * with the container id and places it through the current activity. initView() wires the adapter,
 * scroll and refresh listeners once, then schedules the first request. Every load goes through
 * getOfficialCommunityList(), which sets the inherited start/limit paging fields from mLoadType.
 * Its response handler fills mOfficalCommunity, then afterLoading() resets the shared mIsLoading
 * flag and the list's footer and refresh states.
 */
package com.minobex.landabex.community;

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
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.OfficialCommunityListResponse;
import com.minobex.landabex.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.community_official_list)
public class OfficialCommunityListFragment extends BaseFragment {
    /**
     * Tag under which add() registers the fragment with the activity.
     */
    private static final String TAG = "official_community_list";

    /**
     * Container view id, read from the "fragment_id" argument by initArgs and handed to backAction
     * on back.
     */
    private int mFragmentId;
    @ViewById(R.id.community_official_list_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.community_official_list_progress)
    RelativeLayout mProgress;
    @ViewById(R.id.community_official_list_list)
    PullToRefreshListView mRefreshListView;
    private OfficialCommunityListAdapter adapter;
    /**
     * True until the root view has been injected once; lets initView skip all setup when an
     * existing view is reused.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Chooses how getOfficialCommunityList computes paging and whether a response replaces or
     * extends the list; it is set just before each request.
     */
    CONSTANT.LoadType mLoadType;
    BaseOnScrollListener mBaseOnScrollListener;
    /**
     * Last first-visible row reported by the scroll listener.
     */
    int mCurrentPosition = 0;
    /**
     * Rows accumulated across pages; the adapter receives this same list after each successful
     * page.
     */
    private List<OfficialCommunityListResponse.Data.CommunityDetail> mOfficalCommunity = new ArrayList<>();

    /**
     * Puts the container id into the arguments and adds the fragment there; the current activity
     * must be a BaseActivity or the cast throws.
     */
    public static void add(int containerId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerId);
        // Instantiates the generated subclass so the annotated views and click bindings are
        // injected.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, OfficialCommunityListFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler used by initView to delay the first request.
        mHandler = new Handler();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A null root means the views have not been injected yet, so this is the first creation
        // and full setup must run.
        mIsFirstLoad = mRootLayout == null;

        // On re-creation the same root is returned again, so it is first detached from its old
        // parent; Android refuses to add a view that still has a parent.
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // Listeners and the first load are set up only once; a reused view keeps its adapter and
        // loaded rows.
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            adapter = new OfficialCommunityListAdapter();
            mRefreshListView.setAdapter(adapter);
            adapter.setAdatperCallBack(new OfficialCommunityListAdapter.AdapterCallBack() {
                @Override
                public void onItemClick(int tcId, int position) {
                    // Opens the detail screen for the tapped community id with the current user
                    // number; the other arguments are fixed values.
                    CommunityDetailActivity.show(true, tcId, BaseApplication.mUserNo, true, -1);
                }
            });
            mLoadType = CONSTANT.LoadType.load_first;
            // The first request runs 100 ms later on mHandler rather than inline.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOfficialCommunityList();
                }
            }, 100);

            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Ignored while a request is in flight, so the footer is not started and
                    // mLoadType is not switched under a running request.
                    if (mIsLoading)
                        return;
                    mRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getOfficialCommunityList();
                }
            });
            mBaseOnScrollListener.setFirstPositionCallBack(new BaseOnScrollListener.FirstPositionCallBack() {
                @Override
                public void firstPosition(int firstPosition) {
                    mCurrentPosition = firstPosition;
                }
            });
            mRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mRefreshListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            // Pull-down reload: resets paging to the first page and replaces the
                            // list.
                            mLoadType = CONSTANT.LoadType.load_refresh;
                            getOfficialCommunityList();
                        }
                    });
        }

    }

    @Click(R.id.community_official_list_back)
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.community_official_list_back:
                backAction(mFragmentId);
                break;
        }
    }

    /**
     * Guarded by mIsLoading, so a call made during a running request is dropped. Paging: load_more
     * advances start by one page, any other type restarts at 0 with limit = pageSize.
     */
    protected void getOfficialCommunityList() {
        if (mIsLoading)
            return;
        if (mLoadType == CONSTANT.LoadType.load_more) {
            // If pageSize were 20, the first load requests start 0, and two load-mores then
            // request 20 and 40.
            start = start + pageSize;
        } else {
            start = 0;
            limit = pageSize;
        }
        // Cleared only in afterLoading, which both onSuccess and onFailure call.
        mIsLoading = true;
        BaseListJsonHandler<OfficialCommunityListResponse> response = new BaseListJsonHandler<OfficialCommunityListResponse>() {

            @Override
            public void onStart() {
                // Full-screen progress only for the initial load; refresh and load-more use the
                // list's own indicators.
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgress);
                }

            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, OfficialCommunityListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                if (CommonUtil.responseSuccess(response)) {
                    //分页处理
                    if (mLoadType == CONSTANT.LoadType.load_more) {
                        // The size is compared before this page is appended: with count 45, a list
                        // at 40 gets 5 more, and the next load-more sees 45 == 45 and sets mIsEnd.
                        if (response.getData() != null && mOfficalCommunity.size() == response.getData().getCount()) {
                            mBaseOnScrollListener.mIsEnd = true;
                        }
                    } else {
                        // A first load or refresh replaces the rows and reopens paging.
                        mOfficalCommunity.clear();
                        mBaseOnScrollListener.mIsEnd = false;
                    }

                    //Community List
                    if (response.getData() != null) {
                        List<OfficialCommunityListResponse.Data.CommunityDetail> officalCommuList = response.getData().getList();
                        if (officalCommuList != null) {
                            mOfficalCommunity.addAll(officalCommuList);
                            adapter.setData(mOfficalCommunity);
                        }
                    }

                } else
                    BaseApplication.showToast(response.getErrMsg());

                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, OfficialCommunityListResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                if (mLoadType == CONSTANT.LoadType.load_more) {
                    // Rolls start back so the next load-more asks for the same page again; with
                    // pageSize 20, a failed request at 40 leaves start at 20.
                    start = start - pageSize;
                }
                afterLoading();
            }


            @Override
            protected OfficialCommunityListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parses the raw body with the inherited mGson into the response type.
                return mGson.fromJson(rawJsonData, OfficialCommunityListResponse.class);
            }
        };
        List<Conds> conds = new ArrayList<>();
        // Sends the user number with the start and limit set above, a null argument and an empty
        // condition list.
        HttpManager.getInstance().getOfficialCommunityList(BaseApplication.mUserNo, start, limit, null, conds, response);
    }


    protected void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgress);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            // Load-more ends with either a "no more data" footer or a plain stop, depending on
            // mIsEnd.
            if (mBaseOnScrollListener.mIsEnd)
                mRefreshListView.endLoadMore(BaseApplication.getResString(R.string.group_no_more_data));
            else
                mRefreshListView.stopLoadMore();
        }
        // The pull-to-refresh indicator is closed one second later, on a new Handler.
        if (mRefreshListView != null)
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checked again because the field is read only when the delayed task runs.
                    if (mRefreshListView != null)
                        mRefreshListView.onRefreshComplete();
                }
            }, 1000);


    }


    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mFragmentId = savedInstanceState.getInt("fragment_id");
        }
    }
}
