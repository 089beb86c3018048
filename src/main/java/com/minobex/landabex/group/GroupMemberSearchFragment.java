/*
 * Lets the user search a group's members by a typed word and shows the paged results in a
 * pull-to-refresh list, opening a member's community page on tap. The search button, the list's
 * scroll-to-end listener and its pull-down refresh each set mLoadType and then call
 * getGroupMembers, which computes the page window and sends one request through HttpManager. The
 * response handler reads the shared mLoadType, start and mGroupMembers to replace or extend the
 * results. afterLoading then clears the busy flag, updates the list footer and resets mLoadType to
 * load_first, and a request counter discards responses that a newer request has superseded.
 */
package com.minobex.landabex.group;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.minobex.landabex.base.CONSTANT.LoadType;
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

@EFragment(R.layout.group_memeber_search)
public class GroupMemberSearchFragment extends BaseFragment {
    private static final String TAG = "group_member_search";
    @ViewById(R.id.group_member_search_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.group_member_search_progress)
    RelativeLayout mProgress;
    @ViewById(R.id.group_member_search_ext)
    EditText mSearchText;
    @ViewById(R.id.group_member_search_list)
    PullToRefreshListView mRefreshListView;
    @ViewById(R.id.group_member_search_empty_layout)
    RelativeLayout mEmptyLayout;
    BaseOnScrollListener mBaseOnScrollListener;
    /**
     * True until the first onCreateView; later views reuse mRootLayout, and initView then skips
     * building the adapter and listeners again.
     */
    boolean mIsFirstLoad = true;
    int mCurrentPosition = 0;
    CONSTANT.LoadType mLoadType;
    /**
     * Incremented for each request; every handler keeps its own copy and ignores its response
     * unless it is still the latest.
     */
    int mRequestSeq;
    /**
     * Accumulates every page of the current search; it is cleared on a first load or refresh and
     * handed whole to the adapter.
     */
    List<GroupMemberListResponse.Data.GroupMember> mGroupMembers = new ArrayList<>();
    /**
     * The last submitted word, reused by load-more and refresh so that they page through the same
     * search.
     */
    private String mWord;
    private int mFragmentId;
    private String mGroupId;

    private GroupMemberAdapter adapter;

    /**
     * Builds the bundle that initArgs reads back and adds a new instance to the current activity
     * under entityId, which becomes mFragmentId for back navigation and member pages.
     */
    public static void add(int entityId, String groupId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", entityId);
        args.putString("group_id", groupId);
        Fragment tFragment = GroupMemberSearchFragment_.instantiate(BaseApplication.mContext, GroupMemberSearchFragment_.class.getName(), args);
        BaseActivity activity = (BaseActivity) BaseApplication.mCurrentActivity;
        activity.add(entityId, tFragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reuse the already inflated root view, detaching it from its previous parent
        mIsFirstLoad = (mRootLayout == null);
        if (mRootLayout != null)
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        // Null on first creation, when mRootLayout is not yet bound; otherwise the cached view is
        // returned with its list and results intact.
        return mRootLayout;
    }


    @AfterViews
    public void initView() {
        mRootLayout.setOnClickListener(null);
        mSearchText.setFocusableInTouchMode(true);
        mSearchText.requestFocus();
        // Focus is requested on every view creation, but the adapter and listeners are wired only
        // once, because a reused root still holds them.
        if (!mIsFirstLoad)
            return;
        adapter = new GroupMemberAdapter();
        mRefreshListView.setAdapter(adapter);
        // Stays hidden until a search returns at least one member.
        mRefreshListView.setVisibility(View.INVISIBLE);
        mLoadType = LoadType.load_first;

        adapter.setAdatperCallBack(new GroupMemberAdapter.AdapterCallBack() {
            @Override
            public void onViewClick(String uuNo) {
                MyCommunityFragment.add(mFragmentId, uuNo, mGroupId);
            }
        });

        mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
            @Override
            public void loadMore() {
                // Skip while a request is running, so scrolling near the end does not advance
                // start twice for one page.
                if (mIsLoading) {
                    return;
                }
                mRefreshListView.startLoadMore();
                mLoadType = LoadType.load_more;
                getGroupMembers();
            }
        });
        mBaseOnScrollListener.setFirstPositionCallBack(new BaseOnScrollListener.FirstPositionCallBack() {
            @Override
            public void firstPosition(int firstPos) {
                mCurrentPosition = firstPos;
            }
        });
        mRefreshListView.setOnScrollListener(mBaseOnScrollListener);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mLoadType = LoadType.load_refresh;
                getGroupMembers();
            }
        });
    }

    @Click({R.id.group_member_search_back, R.id.group_member_search_ext, R.id.group_memeber_search_but})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.group_member_search_back:
                showSoftKeyBoard(mSearchText, false);
                backAction(mFragmentId);
                break;
            case R.id.group_member_search_ext:
                // Tapping the text box hides the previous results while the user edits, except
                // while a request is running.
                if (!mIsLoading) {
                    mRefreshListView.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.group_memeber_search_but:
                showSoftKeyBoard(mSearchText, false);
                searchAction();
                break;
        }
    }

    private void searchAction() {
        mWord = mSearchText.getText().toString();
        // An empty word sends nothing and only shows a hint toast; any non-empty word, including
        // one made of spaces, starts from the first page.
        if (!TextUtils.isEmpty(mWord)) {
            mLoadType = LoadType.load_first;
            getGroupMembers();
        } else {
            BaseApplication.showToast(R.string.group_member_search_tip);
        }
    }

    private void getGroupMembers() {
        // Only one request runs at a time. mIsLoading is cleared in afterLoading, which runs after
        // both success and failure, so an overlapping scroll or refresh is dropped rather than
        // queued. A new search is still sent and supersedes the pending one.
        if (!mIsLoading || mLoadType == LoadType.load_first) {
            // With a page size of 20, a search gives start 0 and limit 20; two load-mores then
            // give start 20 and then 40, with limit unchanged.
            if (mLoadType == LoadType.load_more)
                start += pageSize;
            else {
                start = 0;
                limit = pageSize;
            }
            mIsLoading = true;
            // The handler captures this value so it can tell whether it is still the latest
            // request.
            final int seq = ++mRequestSeq;
            BaseListJsonHandler<GroupMemberListResponse> response = new BaseListJsonHandler<GroupMemberListResponse>() {
                @Override
                public void onStart() {
                    // The full-screen progress shows only for a new search; load-more and refresh
                    // rely on the list's own indicators.
                    if (mLoadType == LoadType.load_first) {
                        showProgressBar(mProgress);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GroupMemberListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // A superseded response returns without calling afterLoading; the newer
                    // request clears the loading state when it finishes.
                    if (seq != mRequestSeq) {
                        return;
                    }
                    if (CommonUtil.responseSuccess(response)) {
                        if (mLoadType == LoadType.load_more) {
                            // This check runs before the new page is added. With a count of 45 and
                            // pages of 20, sizes go 20 and 40 and then 45, so the end is flagged
                            // only on the next load-more, when the size already equals 45.
                            if (response.getData() != null && mGroupMembers.size() == response.getData().getCount()) {
                                mBaseOnScrollListener.mIsEnd = true;
                            }
                        } else {
                            // A first load or refresh replaces the results and re-enables
                            // load-more.
                            mGroupMembers.clear();
                            mBaseOnScrollListener.mIsEnd = false;
                        }
                        if (response.getData() != null) {
                            List<GroupMemberListResponse.Data.GroupMember> list = response.getData().getList();
                            if (list != null) {
                                mGroupMembers.addAll(list);
                                adapter.setData(mGroupMembers);
                            }
                            // Only a non-empty result makes the list visible; an empty one shows
                            // the empty layout but leaves the list's visibility as it was. Null
                            // data changes neither view.
                            if (mGroupMembers.size()>0) {
                                mRefreshListView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                            }else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A server-reported error keeps the current results and only shows its
                        // message.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GroupMemberListResponse errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    if (seq == mRequestSeq) {
                        if (mLoadType == LoadType.load_more) {
                            // Undo the advance made before the request, so the next scroll to the
                            // end asks for the same page again.
                            start -= pageSize;
                        }
                        afterLoading();
                    }
                }

                @Override
                protected GroupMemberListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Success and error bodies are parsed the same way with Gson; isFailure is not
                    // consulted.
                    return mGson.fromJson(rawJsonData, GroupMemberListResponse.class);
                }

            };
                // Left empty, so the request carries no ordering conditions.
                List<Conds> orderConds = new ArrayList<Conds>();
            HttpManager.getInstance().getGroupMemberList(BaseApplication.mUserNo, mGroupId, start, limit, mWord, orderConds, response);
        }
    }

    protected void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgress);

        // Only load-more touches the footer: it shows the no-more-data text once the end is
        // flagged, or just stops the spinner.
        if (mLoadType == LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mRefreshListView.endLoadMore(BaseApplication.getResString(R.string.group_member_no_more_data));
            } else {
                mRefreshListView.stopLoadMore();
            }
        }
        if (mRefreshListView != null) {
            // Pull-to-refresh is completed one second later through a Handler on this thread's
            // looper. The null check is repeated inside because the view may be gone by then.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mRefreshListView != null)
                        mRefreshListView.onRefreshComplete();
                }
            }, 1000);
        }
        // Reset after every finished request; load-more and refresh set their own type explicitly
        // before calling getGroupMembers.
        mLoadType = LoadType.load_first;
    }

    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle args) {
        // Reads the keys written by add; with null args mFragmentId stays 0 and mGroupId stays
        // null.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mGroupId = args.getString("group_id");
        }
    }


}
