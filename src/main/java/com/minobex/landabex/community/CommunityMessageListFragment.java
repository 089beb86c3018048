/*
 * Shows a paged, pull-to-refresh list of community messages and tells the server they have been
 * read. When the views are first bound, initView sets up the adapter and the scroll and refresh
 * listeners. About 300 ms later it either shows locally stored unread messages or fetches the
 * first page, and then calls readCommunityMessage. All three load types go through
 * getCommunityMessageList, which uses mLoadType, the shared mCommunityMessages list and the
 * inherited paging offsets to decide what to do. afterLoading resets the loading flag and the list
 * indicators after each response, and onCreateView reuses the bound root layout so the list
 * survives view recreation.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.BaseOnScrollListener.LoadMoreCallBack;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.SplashActivity;
import com.minobex.landabex.manager.CommunityMessageManager;
import com.minobex.landabex.mode.CommunityMessage;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.CommunityMessageResponse;
import com.minobex.landabex.profile.MyCommunityFragment;
import com.minobex.landabex.utils.AppShortCutUtil;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@SuppressLint("InflateParams")
@EFragment(R.layout.community_message_list)
public class CommunityMessageListFragment extends BaseFragment {
    /**
     * Same text as the tag that add uses when it attaches the fragment.
     */
    static final String TAG = "community_message_list";
    @ViewById(R.id.community_message_list_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.community_message_list_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.community_message_list_empty_layout)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.community_message_list_list)
    PullToRefreshListView mPullToRefreshListView;
    Dialog mSearchDialog;
    @StringRes(R.string.select_all)
    String mSelectAllStr;

    String mUserNo;
    CommunityMessageListAdapter mCommunityMessageListAdapter;
    BaseOnScrollListener mBaseOnScrollListener;
    Handler mHandler;
    LoadType mLoadType;
    /**
     * Stays true only while no root layout has been bound yet. initView checks it so that setup
     * and the first request happen once per fragment instance.
     */
    boolean mIsFirstLoad = true;
    String mWord;
    LayoutInflater mInflater;
    boolean mHasUnRead;
    EditText mSearchExt;
    int mCurrentPosition = 0;
    List<View> mViewList = new ArrayList<>();
    /**
     * The one backing list handed to the adapter. First loads and refreshes clear it, load-more
     * appends to it, and adapter click positions index into it.
     */
    List<CommunityMessage> mCommunityMessages = new ArrayList<>();
    int mSelectAllKey = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created on the thread that runs onCreate, so the runnable posted in initView runs on
        // that same thread.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // mRootLayout is null only before the first binding, so null marks a first load. On a
        // later recreation it still holds the earlier view, which must be detached from its old
        // parent before being returned, because a view with a parent can't be attached again.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null && mRootLayout.getParent() != null) {
            ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }

        return mRootLayout;
    }

    @Override
    public void initArgs(Bundle args) {
        // With no arguments, the id, user number and unread flag keep their default values.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mUserNo = args.getString("user_id");
            mHasUnRead = args.getBoolean("has_unread");
        }
    }

    /**
     * Builds the argument bundle and instantiates the generated subclass
     * CommunityMessageListFragment_. It then adds the fragment to the current activity, which must
     * be a BaseActivity for the cast to hold. The container id is also stored as fragment_id, so
     * back() later passes that same id to backAction.
     */
    public static void add(String userNo, boolean hasUnRead, int containerViewId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putString("user_id", userNo);
        args.putBoolean("has_unread", hasUnRead);
        Fragment f = Fragment.instantiate(BaseApplication.mContext, CommunityMessageListFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, f, "community_message_list");
    }

    @Click(R.id.base_head_title_back_img_txt)
    public void back() {
        backAction(mFragmentId);
    }

    @Override
    public void clear() {

    }

    @AfterViews
    public void initView() {

        // On a recreated view the adapter, listeners and data already exist, so everything below
        // is skipped.
        if (mIsFirstLoad) {
            mCommunityMessageListAdapter = new CommunityMessageListAdapter();
            mPullToRefreshListView.setAdapter(mCommunityMessageListAdapter);
            mCommunityMessageListAdapter.setAdatperCallBack(new CommunityMessageListAdapter.AdapterCallBack() {

                @Override
                public void onAvatorClick(String userNo) {
                    MyCommunityFragment.add(mFragmentId, userNo, null);
                }

                @Override
                public void onCommunityClick(int type, int communityId, int position) {
                    // A type of 1 becomes true for the first argument. The group id is read from
                    // mCommunityMessages at the clicked position, which relies on the adapter
                    // showing exactly that list.
                    CommunityDetailActivity.show(type == 1, communityId, mUserNo, false, -1, mCommunityMessages.get(position).groupId);
                }
            });

            // Marking the first load makes onStart show the full-screen progress layout.
            mLoadType = LoadType.load_first;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When opened with unread messages, only the local store is shown, and each
                    // record is parsed with parseObject before display. No page is fetched from
                    // the server in this branch.
                    if (mHasUnRead) {
                        List<CommunityMessage> local = CommunityMessageManager.getInstance().queryUnRead();
                        if (local != null && local.size() > 0) {
                            int size = local.size();
                            for (int i = 0; i < size; i++) {
                                local.get(i).parseObject();
                            }
                            mCommunityMessages.addAll(local);
                            mCommunityMessageListAdapter.setData(mCommunityMessages);
                        }
                    } else {
                        getCommunityMessageList();
                    }
                    // Runs after the local query in both branches. The query finishes before this
                    // request is sent, and a successful read call clears the local store.
                    readCommunityMessage();
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new LoadMoreCallBack() {

                @Override
                public void loadMore() {
                    // Ignores scroll triggers while a request is running, so the page offset isn't
                    // advanced twice.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = LoadType.load_more;
                    getCommunityMessageList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

            mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull-down refresh reloads from offset 0 and replaces the list.
                    mLoadType = LoadType.load_refresh;
                    getCommunityMessageList();
                }
            });
        }
    }

    private void getCommunityMessageList() {
        // While a request is running, the call does nothing.
        if (!mIsLoading) {
            if (mLoadType == LoadType.load_more) {

                // With a pageSize of 20, a first load or refresh requests start 0 and limit 20,
                // and each load-more adds 20 to start, giving 20, then 40. limit keeps its last
                // value.
                start += pageSize;
            } else {
                start = 0;
                limit = pageSize;
            }
            mIsLoading = true;
            BaseListJsonHandler<CommunityMessageResponse> response = new BaseListJsonHandler<CommunityMessageResponse>() {

                @Override
                public void onStart() {
                    // Only the first load shows the progress layout; refresh and load-more rely on
                    // the list's own indicators.
                    if (mLoadType == LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      CommunityMessageResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);

                    if (CommonUtil.responseSuccess(response)) {
                        if (response.getData() != null) {
                            if (mLoadType == LoadType.load_more) {
                                // Compares the server count with the number of messages held
                                // before this page is appended. For example, a count of 40 with 40
                                // already held marks the end.
                                if (response.getData() != null && mCommunityMessages.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // First and refresh loads start a new list and reopen paging.
                                mCommunityMessages.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<CommunityMessage> list = response.getData().getList();

                            if (list != null) {
                                mCommunityMessages.addAll(list);
                            }

                            // The empty layout is shown only when no messages are held after this
                            // page.
                            if (mCommunityMessages.size() > 0) {
                                mEmptyLayout.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }

                            mCommunityMessageListAdapter.setData(mCommunityMessages);
                        }

                    } else {
                        // On a failed response code, the server's message is shown as a toast, and
                        // afterLoading still runs below.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String rawJsonData, CommunityMessageResponse errorResponse) {
                    if (mLoadType == LoadType.load_more) {
                        // Rolls the offset back so the next load-more asks for the same page
                        // again. For example, 40 goes back to 20 after a failed request.
                        start -= pageSize;
                    }
                    // Clears the loading flag and indicators before the base failure handling
                    // runs.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected CommunityMessageResponse parseResponse(String rawJsonData, boolean isFailure)
                        throws Throwable {
                    // Both success and failure bodies are parsed with Gson into the response
                    // class.
                    return mGson.fromJson(rawJsonData, CommunityMessageResponse.class);
                }
            };
            List<Conds> conds = new ArrayList<>();
             // The request uses the user number from BaseApplication rather than mUserNo, with an
             // empty condition list and null for the fourth argument.
             HttpManager.getInstance().getCommunityMessageList(BaseApplication.mUserNo, start, limit, null, conds, response);
        }

    }

    private void readCommunityMessage() {

        BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {

            @Override
            public void onStart() {
                if (mLoadType == LoadType.load_first) {
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    // On success, the launcher shortcut count is set to "0" and the stored
                    // CommunityMessage records are cleared, so a later unread open finds nothing
                    // local.
                    AppShortCutUtil.addNumShortCut(BaseApplication.mContext, SplashActivity.class, true, "0", true);
                    CommunityMessageManager.getInstance().clear(CommunityMessage.class);
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
                // Also resets the loading flag and indicators, according to whatever mLoadType
                // currently holds.
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  BaseResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return mGson.fromJson(rawJsonData,
                        BaseResponse.class);
            }
        };
        HttpManager.getInstance().readCommunityMessage(BaseApplication.mUserNo, response);
    }

    /**
     * Clears the loading flag and hides the progress layout. After a load-more, the footer either
     * shows the "no more data" text or stops. Refresh completion is signalled one second later,
     * and the view is checked for null again at that point.
     */
    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (mPullToRefreshListView != null) {
            // The Handler is bound to the thread that calls afterLoading.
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

    public void showSearchDialog() {
        // A new search layout is inflated on every call.
        RelativeLayout share_layout = (RelativeLayout) mInflater.inflate(R.layout.search_pop, null);
        // A new dialog is built only when none exists or the current one is hidden, so calling
        // again while it is open has no effect.
        if (mSearchDialog == null || !mSearchDialog.isShowing()) {
            mSearchDialog = new Dialog(BaseApplication.mCurrentActivity, R.style.fullscreendialog);
            mSearchDialog.setCanceledOnTouchOutside(true);
            mSearchDialog.setContentView(share_layout);
            ImageView back = (ImageView) share_layout.findViewById(R.id.search_pop_back);
            mSearchExt = (EditText) share_layout.findViewById(R.id.search_pop_ext);
            // Restores the last search word, which may be null.
            mSearchExt.setText(mWord);
            mSearchExt.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false;
                }
            });

            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSearchDialog.dismiss();
                }
            });
            Window window = mSearchDialog.getWindow();
            // Gives the dialog a transparent background, the full stored screen size and top
            // alignment.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(BaseApplication.mScreenWidth, BaseApplication.mScreenHeight);
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.look_share_show);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mSearchDialog.show();
           // The keyboard is kept hidden while the dialog first appears, and this switches it to
           // always visible once show() has run.
           window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
