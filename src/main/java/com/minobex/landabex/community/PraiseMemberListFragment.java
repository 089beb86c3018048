/*
 * Shows a paged, pull-to-refresh list of the members who praised one item, identified by mTcId,
 * with the praise total in the title. Clicking a row's view opens that member's community page in
 * the same container. add() packs the container id, group id, item id and praise count into the
 * arguments, initArgs() reads them back, and initView() uses them once for the title, the adapter
 * callback and the first request. All loads go through getPraiseMemberList(), which derives start
 * and limit from mLoadType. Its handler merges pages into mPraiseMembers, and afterLoading()
 * clears mIsLoading and settles the list footer and refresh indicator.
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
import com.minobex.landabex.mode.response.PraiseMemberListResponse;
import com.minobex.landabex.profile.MyCommunityFragment;
import com.minobex.landabex.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.praise_member_list)
public class PraiseMemberListFragment extends BaseFragment {
    /**
     * Tag under which add() registers the fragment with the activity.
     */
    private static final String TAG = "praise_member_list";

    /**
     * Container id from "fragment_id"; used both for back navigation and as the target when
     * opening a member's page.
     */
    private int mFragmentId;
    /**
     * Item id from "tcId", sent with every list request.
     */
    private int  mTcId;
    /**
     * Group id from "group_id", passed on to MyCommunityFragment on click.
     */
    private String mGroupId;
    /**
     * True until the root view has been injected once; initView does nothing on a reused view.
     */
    boolean isFirstLoad = true;
    @ViewById(R.id.praise_member_list_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.praise_member_list_progress)
    RelativeLayout mProgress;
    @ViewById(R.id.praise_member_list_lv)
    PullToRefreshListView mRefreshListView;
    @ViewById(R.id.praise_member_list_title)
    TextView mTitleTxt;
    private PraiseMemberAdapter adapter;
    /**
     * Chooses paging and replace-or-append behaviour for the next request; set just before each
     * call to getPraiseMemberList.
     */
    CONSTANT.LoadType mLoadType;
    BaseOnScrollListener mBaseOnScrollListener;
    int mCurrentPosition = 0;
    /**
     * Rows accumulated across pages; the adapter receives this same list after each page.
     */
    List<PraiseMemberListResponse.Data.PraiseMember> mPraiseMembers = new ArrayList<>();
    /**
     * Total from "praise_number", shown in the title; it is not refreshed from responses.
     */
    private int praiseCount;

    /**
     * The keys written here must match those read in initArgs; the current activity must be a
     * BaseActivity or the cast throws.
     */
    public static void add(int containerId, String groupId, int tcId, int praiseNum) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerId);
        args.putString("group_id", groupId);
        args.putInt("praise_number", praiseNum);
        args.putInt("tcId", tcId);
        // Instantiates the generated subclass so the annotated views and click handler are
        // injected.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, PraiseMemberListFragment_.class.getName(), args);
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

        // A null root means the views are not injected yet, so this is the first creation.
        isFirstLoad = mRootLayout == null;

        // A reused root is detached from its old parent before being returned, since Android will
        // not add a view that already has a parent.
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        if (isFirstLoad) {
            mRootLayout.setOnClickListener(null);
            // Plain concatenation: a count of 12 gives "12人觉得很赞".
            mTitleTxt.setText(praiseCount + "人觉得很赞");
            adapter = new PraiseMemberAdapter();
            mRefreshListView.setAdapter(adapter);
            adapter.setAdatperCallBack(new PraiseMemberAdapter.AdapterCallBack() {
                @Override
                public void onViewClick(String userNo) {
                    // Opens the member's page in this fragment's own container.
                    MyCommunityFragment.add(mFragmentId, userNo, mGroupId);
                }
            });
            mLoadType = CONSTANT.LoadType.load_first;
            // The first request runs 100 ms later on mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPraiseMemberList();
                }
            }, 100);

            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Skipped during a running request so mLoadType and the footer stay consistent
                    // with it.
                    if (mIsLoading)
                        return;
                    mRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getPraiseMemberList();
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
                            // Unlike load-more, refresh also checks the flag here, before
                            // mLoadType is overwritten.
                            if (mIsLoading)
                                return;
                            mLoadType = CONSTANT.LoadType.load_refresh;
                            getPraiseMemberList();
                        }
                    });
        }

    }

    /**
     * Dropped while mIsLoading is set. load_more advances start by one page, any other type
     * restarts at 0 with limit = pageSize.
     */
    protected void getPraiseMemberList() {
        if (mIsLoading)
            return;
        if (mLoadType == CONSTANT.LoadType.load_more) {
            // If pageSize were 20, successive load-mores request offsets 20, 40 and so on.
            start = start + pageSize;
        } else {
            start = 0;
            limit = pageSize;
        }
        // Cleared only in afterLoading, reached from both onSuccess and onFailure.
        mIsLoading = true;
        BaseListJsonHandler<PraiseMemberListResponse> response = new BaseListJsonHandler<PraiseMemberListResponse>() {

            @Override
            public void onStart() {
                // Full-screen progress only for the initial load.
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgress);
                }

            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PraiseMemberListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                if (CommonUtil.responseSuccess(response)) {
                    //分页处理
                    if (mLoadType == CONSTANT.LoadType.load_more) {
                        // The size is compared before appending: with count 30 and 20 rows loaded,
                        // the page adds 10, and only the next load-more sees 30 == 30 and sets
                        // mIsEnd.
                        if (response.getData() != null && mPraiseMembers.size() == response.getData().getCount()) {
                            mBaseOnScrollListener.mIsEnd = true;
                        }
                    } else {
                        // A first load or refresh replaces the rows and reopens paging.
                        mPraiseMembers.clear();
                        mBaseOnScrollListener.mIsEnd = false;
                    }

                    //Praise member list
                    if (response.getData() != null) {
                        List<PraiseMemberListResponse.Data.PraiseMember> praiseMembers = response.getData().getList();
                        if (praiseMembers != null) {
                            mPraiseMembers.addAll(praiseMembers);
                            adapter.setData(mPraiseMembers);
                        }
                    }

                } else {
                    // A server-reported error is shown as a toast, and a load-more rolls start
                    // back so the same page is asked for again.
                    BaseApplication.showToast(response.getErrMsg());
                    if (mLoadType == CONSTANT.LoadType.load_more)
                        start = start - pageSize;
                }

                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PraiseMemberListResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Transport or parse failure: same rollback as the error branch above, so start
                // matches the rows actually shown.
                if (mLoadType == CONSTANT.LoadType.load_more)
                    start = start - pageSize;
                afterLoading();
            }


            @Override
            protected PraiseMemberListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parses the raw body with the inherited mGson.
                return mGson.fromJson(rawJsonData, PraiseMemberListResponse.class);
            }
        };
        List<Conds> conds = new ArrayList<>();
        // Requests one page for the current user and item mTcId, with a null argument and an empty
        // condition list.
        HttpManager.getInstance().getPraiseList(BaseApplication.mUserNo, mTcId, start, limit, null, conds, response);
    }


    /**
     * Resets the loading state after every response, successful or not.
     */
    protected void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgress);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            // Load-more ends with a "no more members" footer when mIsEnd is set, otherwise with a
            // plain stop.
            if (mBaseOnScrollListener.mIsEnd)
                mRefreshListView.endLoadMore(BaseApplication.getResString(R.string.group_member_no_more_data));
            else
                mRefreshListView.stopLoadMore();
        }
        // The pull-to-refresh indicator is closed one second later, on a new Handler.
        if (mRefreshListView != null)
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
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
            mGroupId = savedInstanceState.getString("group_id");
            praiseCount = savedInstanceState.getInt("praise_number");
            mTcId = savedInstanceState.getInt("tcId");
        }
    }

    /**
     * Back action for this screen, returning through the container id stored in mFragmentId.
     */
    @Click(2131231695)
    public void back() {
        backAction(mFragmentId);
    }
}
