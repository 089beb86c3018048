/*
 * Provides a search screen for weike videos: the user types or picks a past term, and the matching
 * list is fetched page by page from the server into a pull-to-refresh list. A single ListView
 * alternates between two adapters, showing stored search history until a result arrives and then
 * the result list. Each request gets a sequence number so that late replies from superseded
 * requests are dropped, and the loading flag keeps refresh and load-more calls from overlapping.
 * Like, look and play events posted on the EventBus patch the counters of already loaded items in
 * place and redraw the list.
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
import com.minobex.landabex.mode.SearchHistory;
import com.minobex.landabex.mode.Weike;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.WeikeListResponse;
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
public class WeikeSearchFragment extends BaseFragment{
    /**
     * Also used as the fragment tag when the screen is added to the activity.
     */
    static String TAG = "weike_search";
	@StringRes(R.string.search_history_clear)
    String clearStr;

    @ViewById(R.id.weike_search_ext)
    EditText mSearchExt;

	@ViewById(R.id.weike_search_root)
	RelativeLayout mRootLayout;

    @ViewById(R.id.weike_search_list)
    PullToRefreshListView mPullToRefreshListView;

    LayoutInflater mInflater;
	 
    
    @ViewById(R.id.weike_search_progress)
    RelativeLayout mProgressLayout;


    @ViewById(R.id.weike_search_empty_layout)
    RelativeLayout mEmptyLayout;

	WeikeListAdapter mWeikeListAdapter;
    SearchHistoryAdapter  mSearchHistorydapter;
    

    /**
     * Last submitted search term; sent with every page request, so refresh and load-more repeat
     * the same query.
     */
    String mWord;
    int mIndexMargin = CommonUtil.dip2px(6);

    
    CONSTANT.LoadType mLoadType;

    /**
     * Incremented once per request sent; a reply whose captured number no longer matches belongs
     * to a superseded request.
     */
    int mRequestSeq;
    BaseOnScrollListener mBaseOnScrollListener;
    Handler mHandler;

    /**
     * True until the root view has been built once; on later view creation the old root is reused
     * and initView skips all setup.
     */
    boolean mIsFirstLoad = true;
    boolean isSearch;

    List<SearchHistory>  mSearchHistory = new ArrayList<SearchHistory>();

    List<Weike> mWeikes = new ArrayList<Weike>();

	/**
	 * Stores the container id in the arguments, where initArgs reads it back into mFragmentId, and
	 * instantiates the generated subclass WeikeSearchFragment_ rather than this class.
	 */
	public static void add(int containerViewId) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", containerViewId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				WeikeSearchFragment_.class.getName(),  bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,fragment,
					TAG);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created on the main thread, so the delayed keyboard task runs there.
        mHandler = new Handler();
        // Registration makes onEventMainThread receive events; onDestroy removes it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater , container , savedInstanceState);

        
   	 	LogUtil.d("--mBaseLayout=="+mRootLayout);
        // A null root means the views are not injected yet, so this is the first creation.
        mIsFirstLoad = (mRootLayout == null);
        
        // Reuse the existing root view, detaching it from its old parent first
        if(mRootLayout != null ){
	        ((ViewGroup)mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView(){
        if(mIsFirstLoad){
            mSearchExt.setHint("微课视频");
            mRootLayout.setOnClickListener(null);

            
    		mWeikeListAdapter = new WeikeListAdapter();
    		mWeikeListAdapter.setAdatperCallBack(new WeikeListAdapter.AdapterCallBack() {
			    @Override
                public void onAvatorClick(int docId , int position) {
                    WeikeDetailPlayerFragment.add(mFragmentId , docId , position);
                }

			    @Override
			    public void onLoveClick(Weike weike , int position ,TextView view) {
			        if(BaseApplication.checkLogin()){
                        loveAction(weike , 1 , weike.isPraise , view);
                    }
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
            // Restores the previous term, if any, when the view is rebuilt.
            mSearchExt.setText(mWord);
            setSearchHistoryData();

    	   mSearchExt.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View view) {
                   mSearchExt.setFocusable(true);
                   setSearchHistoryData();
               }
    	   });


            mSearchExt.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Searches only when the call carries no KeyEvent, as for the soft keyboard's
                    // action button; calls with a key event are ignored. Returning false leaves
                    // the default handling in place.
                    if(event == null){
                        searchAction();
                    }

                    return false;

                }

                });

            // Delayed by 300 ms so the keyboard is requested after the edit field has been laid
            // out and focused.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(mSearchExt , true);
                }
            },300);

            mBaseOnScrollListener = new BaseOnScrollListener(
                    new BaseOnScrollListener.LoadMoreCallBack() {

                        @Override
                        public void loadMore() {
                            // Skips while a request is in flight, so a scroll does not advance the
                            // page offset twice.
                            if (mIsLoading) {
                                return;
                            }
                            mPullToRefreshListView.startLoadMore();
                            mLoadType = CONSTANT.LoadType.load_more;
                            getWeikeList();
                        }
                    });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

            mPullToRefreshListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                        @Override
                        public void onRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // A refresh resets the offset to the first page and replaces the list
                            // on success.
                            mLoadType = CONSTANT.LoadType.load_refresh;
                            getWeikeList();

                        }
                    });
            

        }
    }

    @Click(R.id.weike_search_back)
    public void back(){
        backAction(mFragmentId);
        showSoftKeyBoard(mSearchExt  , false);
    }

    public void setSearchHistoryData(){

        // Rebuilds the list from storage each call, so any clear-history entry added earlier is
        // discarded before a new one is appended.
        mSearchHistory = SearchHistoryManager.getInstance().queryByField("type" ,"weike");

        // A trailing entry acts as the "clear history" item
        if(mSearchHistory != null && mSearchHistory.size() > 0){
            // Timestamp 0 marks this entry as the synthetic one rather than a stored search.
            SearchHistory clearObj  = new SearchHistory(clearStr , 0l , "weike");
            mSearchHistory.add(clearObj);
        }
        // Swaps the shared ListView back to the history adapter, hiding any results until the next
        // reply.
        mPullToRefreshListView.setAdapter(mSearchHistorydapter);
        mSearchHistorydapter.setData(mSearchHistory);
    }
	
	private void getWeikeList(){
        // Requests are serialized: while one is in flight, further refresh or load-more calls are
        // dropped rather than queued, and afterLoading is the only place that clears the flag; a
        // new search is still sent and supersedes the pending one.
        if (!mIsLoading || mLoadType == CONSTANT.LoadType.load_first) {
            if(mLoadType == CONSTANT.LoadType.load_more){
                // With a page size of 10, load-more moves start from 0 to 10, then to 20;
                // onFailure subtracts it again so a retry asks for the same page.
                start += pageSize;
            }else{
                start = 0;
                limit = pageSize;
            }

            mIsLoading = true;
            // Captured per request and compared in the callbacks against the field, which any
            // later request has already incremented.
            final int seq = ++mRequestSeq;
            ResponseHandlerInterface response = new BaseListJsonHandler<WeikeListResponse>(){
                @Override
                public void onStart() {
                    // Only a fresh search shows the full-screen progress; refresh and load-more
                    // use the list's own indicators.
                    if(mLoadType == CONSTANT.LoadType.load_first)
                        showProgressBar(mProgressLayout);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,  String rawJsonResponse , WeikeListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse , response);
                    // A stale reply returns without calling afterLoading; the newer request has
                    // set the flag itself and will clear it.
                    if(seq != mRequestSeq)
                        return;
                    if(CommonUtil.responseSuccess(response)){
                        if(response.getData() != null){
                        		if(mLoadType == CONSTANT.LoadType.load_more){
                                    // The end flag is set when the items already held equal the
                                    // total count the server reports; this check runs before the
                                    // new page is appended.
                                    if(response.getData() != null && mWeikes.size() == response.getData().getCount())
                                        mBaseOnScrollListener.mIsEnd = true;
                                }else{
                                    // Refresh and first search replace the old results and allow
                                    // load-more again.
                                    mWeikes.clear();
                                    mBaseOnScrollListener.mIsEnd = false;
                                }
                            	
                            	List<Weike> list  = response.getData().getList();
                            	
                            	if(list != null)
                                    mWeikes.addAll(list);
                            	
                            	// Replaces the history adapter with the results adapter on the
                            	// same ListView.
                            	mPullToRefreshListView.setAdapter(mWeikeListAdapter);
                                
                            	if(mWeikes.size() > 0){
                            		mEmptyLayout.setVisibility(View.GONE);
                            	}else{
                            		mEmptyLayout.setVisibility(View.VISIBLE);
                            	}
                            	mWeikeListAdapter.setData(mWeikes);
                        }
                    }else{
                        // Server-reported errors show a toast but still fall through to
                        // afterLoading to clear the loading state.
                        BaseApplication.showToast(response.getErrMsg());
                    }

                    afterLoading();
           
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, String rawJsonData, WeikeListResponse errorResponse) {
                    if (seq == mRequestSeq) {
                        if (mLoadType == CONSTANT.LoadType.load_more) {
                            // Undoes the offset advance from getWeikeList, since that page never
                            // arrived.
                            start -= pageSize;
                        }
                        afterLoading();
                    }
                    // Called after the local cleanup, which runs only for the current request.
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected WeikeListResponse parseResponse(String rawJsonData ,  boolean isFailure) throws Throwable {
                    return mGson.fromJson(rawJsonData, WeikeListResponse.class);
                }
            };

            HttpManager.getInstance().getWeikeList(BaseApplication.mUserNo, start, limit , mWord , null , 0 , response);

        }
		
	}


    /**
     * Passes the item's current praise state with type 1; the reply is only checked by
     * responseSuccess and nothing in the list is changed here.
     */
    private void loveAction(final Weike weike ,final int type , final int isPraise , final TextView loveCountTxt){
        BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>(){
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,  String rawJsonResponse , BaseResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse , response);
                CommonUtil.responseSuccess(response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, String rawJsonData, BaseResponse errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData , boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, BaseResponse.class);
            }
        };
        HttpManager.getInstance().loveAction(BaseApplication.mUserNo, type, weike.coseId , isPraise , null ,response);
    }


    /**
     * Clears the flag that getWeikeList checks, so the next refresh or load-more can proceed.
     */
    public void afterLoading(){
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // Load-more ends either with the no-more-data footer, when the end flag is set, or with a
        // plain stop so scrolling can request the next page.
        if(mLoadType == CONSTANT.LoadType.load_more){
            if(mBaseOnScrollListener.mIsEnd){
                 mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.weike_no_more_data));
            }else{
                mPullToRefreshListView.stopLoadMore();
            }
        }

        // The refresh indicator is closed after a one-second delay, posted on the thread that
        // called afterLoading.
        if(null != mPullToRefreshListView)
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        if(mPullToRefreshListView != null){
                            mPullToRefreshListView.onRefreshComplete();
                            LogUtil.d("--onRefreshComplete afterloading");
                        }
                    }
                }, 1000);

    }

        



    public void searchAction(){
        // Clearing and then requesting focus leaves the field focused while the keyboard is
        // hidden.
        mSearchExt.clearFocus();
        mSearchExt.requestFocus();
        showSoftKeyBoard(mSearchExt  , false);
        mWord = mSearchExt.getText().toString();
        // Only non-empty terms are saved, stamped with the current time; an empty term is still
        // searched.
        if(!TextUtils.isEmpty(mWord)){
            SearchHistory searhcHistory = new SearchHistory(mWord , System.currentTimeMillis() , "weike");
            
            SearchHistoryManager.getInstance().insertOrUpdate(searhcHistory);
        }
        // The first-load type resets the offset and lets this request go out even while another is
        // loading.
        mLoadType = CONSTANT.LoadType.load_first;
        getWeikeList();
    }

    /**
     * Delivered on the main thread by EventBus by this method's name; the Object parameter
     * receives every posted event type, and unmatched types are ignored.
     */
    public void onEventMainThread(Object object) {
        if( object instanceof WeikeLoveEvent){
            WeikeLoveEvent event = (WeikeLoveEvent)object;
            // The event position indexes mWeikes directly, so it refers to the list as currently
            // loaded.
            mWeikes.get(event.position).isPraise = event.isPrised;
            // A value of 1 means liked and adds one to the count; any other value takes one away.
            if(event.isPrised == 1){
                mWeikes.get(event.position).praiseNum+=1;
            }else{
                mWeikes.get(event.position).praiseNum-=1;
            }
            mWeikeListAdapter.setData(mWeikes);
        }else if(object instanceof LookCountEvent){
            LookCountEvent event = (LookCountEvent)object;
            mWeikes.get(event.position).accessNum+=1;
            mWeikeListAdapter.setData(mWeikes);
        }else if(object instanceof WeikePlayEvent){
            WeikePlayEvent event = ( WeikePlayEvent)object;
            mWeikes.get(event.position).playNum+=1;
            mWeikeListAdapter.setData(mWeikes);
        }
    }

    @Override
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void clear() {
        // Hides the keyboard whenever the base class clears this screen.
        showSoftKeyBoard(mSearchExt  , false);
    }

    @Override
    public void initArgs(Bundle args) {
        // Null arguments leave mFragmentId unchanged.
        if(args != null){
            this.mFragmentId = args.getInt("fragment_id");
        }
    }

}
