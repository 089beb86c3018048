/*
 * Shows the user's messages in a pull-to-refresh list, loading them page by page from the server
 * and opening a detail screen when a row is tapped. initView wires up the adapter, the load-more
 * scroll listener and the pull-to-refresh listener, then starts the first load. Every load goes
 * through getMessageList, whose response handler fills mMessages, pushes it to the adapter and
 * calls afterLoading. The shared mLoadType tells the handler whether to replace or append, and
 * mIsLoading stops a second request from starting until afterLoading clears it. When the view is
 * created again, the kept root layout is reused and setup is skipped.
 */
package com.minobex.landabex.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Message;
import com.minobex.landabex.mode.response.MessageListResponse;
import com.minobex.landabex.profile.MessageDetailFragment.ReadCallBack;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.message_list)
public class MessageListFragment extends BaseFragment
{
    static final String TAG = "message_list";

    @ViewById(R.id.message_list_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.message_list_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.message_list_list)
    PullToRefreshListView mPullToRefreshListView;
    @ViewById(R.id.message_list_empty_layout)
    RelativeLayout mEmptyLayout;

    LayoutInflater mInflater;
    Handler mHandler;
    /** 是否是第一次加载 */
    boolean mIsFirstLoad = true;
    MessageListAdapter mAdapter;
    BaseOnScrollListener mBaseOnScrollListener;
    LoadType mLoadType;
    /**
     * The single list the adapter shows. It is cleared and refilled in place, and the read
     * callback marks entries in it by position.
     */
    List<Message> mMessages = new ArrayList<Message>();
    int photoMargin = CommonUtil.dip2px(1);
    int nameTextColor = BaseApplication.getResColor(R.color.text_color_black);
    /**
     * Width of one of three equal columns after two margins are taken off; height equals width.
     * With a 1080 px screen and a 3 px margin it is (1080 - 6) / 3 = 358.
     */
    int mImageWidth = (BaseApplication.mScreenWidth - photoMargin * 2) / 3;
    int mImageHeight = (mImageWidth);

    int column = 3;
    int mIconMarginTop = CommonUtil.dip2px(30);
    int mNameMarginTop = CommonUtil.dip2px(10);

    /**
     * Builds the fragment through MessageListFragment_, storing the container id as the
     * fragment_id argument that initArgs reads back, and adds it to the current activity under
     * TAG.
     */
    public static void add(int containerViewId)
    {
        Bundle arguments = new Bundle();
        arguments.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, MessageListFragment_.class.getName(), arguments);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public void clear()
    {
    }

    @Override
    public void initArgs(Bundle bundle)
    {
        if (bundle != null)
            mFragmentId = bundle.getInt("fragment_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The handler is created here on the main thread, so the delayed first load that initView
        // posts through it also runs there.
        mHandler = new Handler();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A root layout still held from an earlier creation means the view is being shown again.
        // It is detached by clearing its old parent and returned as is, and initView then skips
        // its setup because mIsFirstLoad is false.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null)
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();

        return mRootLayout;
    }

    /**
     * 初始化界面
     */
    @AfterViews
    public void initView()
    {
        // Everything below runs once per fragment instance; the adapter, the listeners and the
        // loaded messages survive when the view is created again.
        if (mIsFirstLoad)
        {
            mAdapter = new MessageListAdapter();
            mPullToRefreshListView.setAdapter(mAdapter);
            mAdapter.setActionCallBack(new MessageListAdapter.ActionCallBack()
            {

                @Override
                public void onItemClick(int position, Message message)
                {
                    // The detail screen reports back the position it was opened with. readSuccess
                    // sets that entry's isRead to 1 and hands the same list back to the adapter,
                    // so the unread marker disappears.
                    MessageDetailFragment.add(mFragmentId, message.sysMesId,position, message.url,message.groupId, new ReadCallBack()
                    {
                        
                        @Override
                        public void readSuccess(int position)
                        {
                            mMessages.get(position).isRead=1;
                            mAdapter.setData(mMessages);
                        }
                    });
                }

                @Override
                public void onAvatorClick(long teachId)
                {
                }

            });
            mLoadType = LoadType.load_first;
            // The first request is posted 300 ms later rather than made at once. Its progress
            // overlay is shown from onStart because mLoadType is load_first.
            mHandler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    getMessageList();
                }
            }, 300);

            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack()
            {
                @Override
                public void loadMore()
                {
                    // Both the scroll and the pull callbacks return early while a request is in
                    // flight, so mLoadType is never changed under a running request.
                    if (mIsLoading)
                        return;
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = LoadType.load_more;
                    getMessageList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>()
            {
                @Override
                public void onRefresh(final PullToRefreshBase<ListView> refreshView)
                {
                    if (mIsLoading)
                        return;
                    mLoadType = LoadType.load_refresh;
                    getMessageList();
                }
            });

        }
    }

    @Click(R.id.message_list_back)
    public void actionClick(View view)
    {

        switch (view.getId())
        {
            case R.id.message_list_back:
                backAction(mFragmentId);
                break;
            default:
                break;
        }
    }

    /**
     * 调用网络请求，获得消息列表数据请求
     */
    private void getMessageList()
    {
        // A load-more moves start forward by one page, while first load and refresh go back to the
        // top with one page as the limit. For example, with a page size of 20, two load-mores ask
        // for start 20 and then start 40.
        if (mIsLoading)
            return;
        if (mLoadType == LoadType.load_more)
        {
            start += pageSize;
        }
        else
        {
            start = 0;
            limit = pageSize;
        }
        mIsLoading = true;
        BaseListJsonHandler<MessageListResponse> response = new BaseListJsonHandler<MessageListResponse>()
        {
            @Override
            public void onStart()
            {
                if (mLoadType == LoadType.load_first)
                    showProgressBar(mProgressLayout);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MessageListResponse response)
            {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response))
                {
                    if (mLoadType == LoadType.load_more)
                    {
                        // End detection compares the count held before this page is appended with
                        // the total the server reports. When they match, the scroll listener is
                        // told there is nothing more to load.
                        if (response.getData() != null && mMessages.size() == response.getData().getCount())
                        {
                            mBaseOnScrollListener.mIsEnd = true;
                        }
                    }
                    else
                    {
                        // First load and refresh replace the whole list and reopen paging by
                        // clearing the end flag.
                        mMessages.clear();
                        mBaseOnScrollListener.mIsEnd = false;
                    }
                    List<Message> messages = response.getData().getList();
                    if (messages != null)
                    {
                        mMessages.addAll(messages);
                    }
                    // The empty layout follows the combined list, not just the page that just
                    // arrived.
                    if (mMessages.size() > 0)
                    {
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setData(mMessages);
                }
                else
                {
                    BaseApplication.showToast(response.getErrMsg());
                    // A rejected load-more undoes its start advance, so the same page is asked for
                    // next time.
                    if (mLoadType == LoadType.load_more)
                        start -= pageSize;
                }
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MessageListResponse errorResponse)
            {
                // A network failure rolls back the page advance in the same way, and afterLoading
                // runs before the base failure handling.
                if (mLoadType == LoadType.load_more)
                    start -= pageSize;
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected MessageListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable
            {
                return mGson.fromJson(rawJsonData, MessageListResponse.class);
            }
        };
        HttpManager.getInstance().getMessageList(BaseApplication.mUserNo, start, limit, null, null, response);
    }

    public void afterLoading()
    {
        hideProgressBar(mProgressLayout);
        // Only a load-more changes the footer. It ends with the no-more-data text once mIsEnd is
        // set, and otherwise just stops its spinner.
        if (mLoadType == LoadType.load_more)
        {
            if (mBaseOnScrollListener.mIsEnd)
            {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
            }
            else
            {
                mPullToRefreshListView.stopLoadMore();
            }
        }

        if (mPullToRefreshListView != null)
        {
            // The pull-to-refresh header is closed one second later through a new handler, and the
            // view is checked for null again when the delay runs.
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

        // Clearing the flag here is what lets the scroll and pull listeners start another request.
        mIsLoading = false;
    }
}
