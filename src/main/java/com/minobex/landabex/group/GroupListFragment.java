/*
 * Shows the user's groups in a pull-to-refresh list that loads page by page, and reloads it when a
 * ChangeGroupEvent arrives on the EventBus. add() places the fragment in a container and stores
 * the container id in its arguments. initView wires the adapter, scroll and refresh listeners once
 * per instance and schedules the first load. Every load goes through getGroupList, which sets the
 * paging window from mLoadType, and every reply path ends in afterLoading. mIsLoading, mLoadType,
 * start and limit are shared by all these calls, so mLoadType must be set before getGroupList
 * runs: the reply handlers read it only when the reply arrives.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.custom.RoundImageView;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.GroupDetailResponse;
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
@EFragment(R.layout.group_list)
public class GroupListFragment extends BaseFragment
{
    /**
     * Same string that add() passes as the fragment tag.
     */
    static final String TAG = "group_list";
    
    @ViewById(R.id.group_list_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.group_list_progress)
    RelativeLayout mProgressLayout;

    @ViewById(R.id.group_list_list)
    PullToRefreshListView mPullToRefreshListView;
    
    GroupAdapter mMyGroupAdapter;

    RoundImageView mAvatar;

    RelativeLayout mHeaderLayout;

    LayoutInflater mInflater;

    ImageView mTheme;

    TextView mName;

    Handler mHandler;

    BaseOnScrollListener mBaseOnScrollListener;

    /**
     * onCreateView recomputes this on every view creation, so initView runs its setup only for the
     * first view this instance builds.
     */
    boolean mIsFirstLoad = true;

    /**
     * First visible row, as last reported by the scroll listener.
     */
    int mCurrentPosition = 0;

    /**
     * Set to load_first, load_refresh or load_more before each load. The reply handlers and
     * afterLoading read it to decide whether the progress bar shows, whether the list is cleared
     * and how the load-more footer ends.
     */
    CONSTANT.LoadType mLoadType;

    public static void add(int fragmentId)
    {
        Bundle intent = new Bundle();
        // initArgs reads this key back. The same container id is later passed to the fragments
        // opened from here and to backAction.
        intent.putInt("fragment_id", fragmentId);
        // Instantiates GroupListFragment_, the AndroidAnnotations subclass that performs the
        // @ViewById and @Click bindings, so this class itself is never instantiated directly.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, GroupListFragment_.class.getName(), intent);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, "group_list");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        mHandler = new Handler();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events for
        // the fragment's whole lifetime, even while its view is destroyed.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null mRootLayout means views from an earlier creation are still injected. The old
        // views are then reused and initView skips its setup.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null)
        {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView()
    {
        if (mIsFirstLoad)
        {
            // In Android's View, setting a click listener marks the view clickable even when the
            // listener is null. Taps on this layer are therefore consumed instead of reaching
            // views underneath.
            mRootLayout.setOnClickListener(null);
            mMyGroupAdapter = new GroupAdapter(true);
            mPullToRefreshListView.setAdapter(mMyGroupAdapter);
            // A tapped row opens the group's profile in the same container.
            mMyGroupAdapter.setAdatperCallBack(new GroupAdapter.AdapterCallBack()
            {
                @Override
                public void onViewClick(String groupId, int position)
                {
                    GroupProfileFragment.add(mFragmentId, groupId);
                }
            });
            
            // Set before the delayed load so that onStart sees load_first and shows the progress
            // overlay.
            mLoadType = CONSTANT.LoadType.load_first;
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    getGroupList();
                }
            }, 300);
            
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack()
            {
                @Override
                public void loadMore()
                {
                    // Checked before mLoadType is changed, because the request in flight would
                    // otherwise have its reply handled as a load_more.
                    if (mIsLoading)
                        return;
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getGroupList();
                }
            });
            mBaseOnScrollListener.setFirstPositionCallBack(new BaseOnScrollListener.FirstPositionCallBack()
            {
                @Override
                public void firstPosition(int position)
                {
                    mCurrentPosition = position;
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
            {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // load_refresh resets the window to the first page and clears the list on
                    // success, without the full-screen progress overlay.
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getGroupList();
                }
            });
        }
    }

    @Click({ R.id.group_list_back, R.id.group_list_search })
    public void actionClick(View v)
    {
        switch (v.getId())
        {
            case R.id.group_list_back:
                backAction(mFragmentId);
                break;
            case R.id.group_list_search:
                GroupSearchFragment.add(mFragmentId);
                break;
            default:
                break;
        }
    }

     /**
      * Does nothing while mIsLoading is set, so overlapping triggers are dropped rather than
      * queued.
      */
     private void getGroupList()
    {
        if (!mIsLoading)
        {
            if (mLoadType == CONSTANT.LoadType.load_more)
            {
                // With pageSize 20: a first load or refresh uses start 0. Each load_more then
                // moves start to 20, 40 and so on, while limit stays at pageSize.
                start += pageSize;
            }
            else
            {
                start = 0;
                limit = pageSize;
            }
            // Set before the request is sent; afterLoading clears it on both success and failure.
            mIsLoading = true;
            BaseListJsonHandler<GroupListResponse> response = new BaseListJsonHandler<GroupListResponse>()
            {
                @Override
                public void onStart()
                {
                    // Only the first load shows the overlay. Refresh and load more rely on the
                    // list's own header and footer indicators.
                    if (mLoadType == CONSTANT.LoadType.load_first)
                    {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GroupListResponse response)
                {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response))
                    {
                        if (mLoadType == CONSTANT.LoadType.load_more)
                        {
                            // The count is compared before this reply's items are appended. With a
                            // count of 40 and pages of 20, the load_more after the second page
                            // sees 40 == 40 and marks the end.
                            if (response.getData() != null && mMyGroups.size() == response.getData().getCount())
                            {
                                mBaseOnScrollListener.mIsEnd = true;
                            }
                        }
                        else
                        {
                            // A first load or refresh replaces the list and re-enables load more.
                            mMyGroups.clear();
                            mBaseOnScrollListener.mIsEnd = false;
                        }
                        if (response.getData() != null)
                        {
                            List<TGroup> list = response.getData().getList();
                            if (list != null && list.size() > 0)
                            {
                                mMyGroups.addAll(list);
                            }
                        }
                        // Pushed after every reply, so a refresh that returns nothing shows the
                        // cleared list.
                        mMyGroupAdapter.setData(mMyGroups);
                    }
                    else
                    {
                        // Even on an error reply, control falls through to afterLoading so the
                        // flags and indicators are reset.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GroupListResponse errorResponse)
                {
                    // Rolls start back so the next load_more asks for the same page again. For
                    // example, 40 returns to 20.
                    if (mLoadType == CONSTANT.LoadType.load_more)
                        start -= pageSize;
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected GroupListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable
                {
                    // Parses the raw reply body with Gson into the response type the callbacks
                    // receive.
                    return mGson.fromJson(rawJsonData, GroupListResponse.class);
                }
            };

            // Sends an empty condition list, so the request carries no filter conditions.
            List<Conds> conds = new ArrayList<Conds>();
            HttpManager.getInstance().getGroupList(BaseApplication.mUserNo, start, limit, null, conds, response);
        }
    }

    /**
     * The one list that backs the adapter. Replies append to it or clear it in place, and the same
     * list is handed to the adapter each time.
     */
    List<TGroup> mMyGroups = new ArrayList<TGroup>();

    /**
     * Sends an apply request for the group and stores the returned status on the row at position.
     * It shares the mIsLoading guard with getGroupList, so it cannot overlap a list load.
     */
    private void groupApply(final TGroup groups, final int position)
    {
        if (!mIsLoading)
        {
            mIsLoading = true;
            BaseListJsonHandler<GroupDetailResponse> response = new BaseListJsonHandler<GroupDetailResponse>()
            {

                @Override
                public void onStart()
                {
                    if (mLoadType == CONSTANT.LoadType.load_first)
                    {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GroupDetailResponse response)
                {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response))
                    {
                        if (response.data != null)
                        {
                            // position must still index mMyGroups, so the list must not have been
                            // replaced since the row was chosen.
                            mMyGroups.get(position).status = response.data.status;
                            mMyGroupAdapter.setData(mMyGroups);
                            
                            // On status key 1, the group is passed to changeGroupAction and the
                            // fragment closes itself.
                            if(response.data.status.key == 1)
                            {
                                BaseApplication.changeGroupAction(mMyGroups.get(position));
                                backAction(mFragmentId);
                            }
                        }
                        else
                        {
                            BaseApplication.showToast(response.getErrMsg());
                        }
                    }
                    else
                    {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GroupDetailResponse errorResponse)
                {
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected GroupDetailResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable
                {
                    return mGson.fromJson(rawJsonData, GroupDetailResponse.class);
                }
            };
            HttpManager.getInstance().groupApply(BaseApplication.mUserNo, groups.groupId, null, null, response);
        }
    }

    @Override
    public void clear()
    {
    }

    /**
     * EventBus 在主线程回调的事件方法，收到切换群事件时重新加载列表
     * 
     * @param obj
     */
    public void onEventMainThread(Object obj)
    {
        // While a request is in flight its reply is handled by its own type, so an event leaves
        // it alone. Otherwise the type is set to load_first for every event, even one that is not
        // a ChangeGroupEvent, so the progress bar shows on the next load.
        if (mIsLoading)
            return;
        mLoadType = CONSTANT.LoadType.load_first;
        if (obj instanceof ChangeGroupEvent)
        {
            getGroupList();
        }
    }

    public void afterLoading()
    {
        // Cleared first so that a scroll or refresh can start a new load right away.
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // Only load_more touches the footer. It shows the no-more-data text once mIsEnd is set,
        // and otherwise just stops the loading spinner.
        if (mLoadType == CONSTANT.LoadType.load_more)
        {
            if (mBaseOnScrollListener.mIsEnd)
            {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.group_no_more_data));
            }
            else
            {
                mPullToRefreshListView.stopLoadMore();

            }
        }
        if (mPullToRefreshListView != null)
        {
            // Ends the pull-to-refresh header one second later. The field is checked again inside
            // the Runnable because it is read only when the Runnable runs.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mPullToRefreshListView != null)
                    {
                        mPullToRefreshListView.onRefreshComplete();
                        LogUtil.d("--onRefreshComplete afterloading");
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initArgs(Bundle intent)
    {
        // Without arguments, mFragmentId keeps its previous value.
        if (intent != null)
        {
            mFragmentId = intent.getInt("fragment_id");
        }
    }
}
