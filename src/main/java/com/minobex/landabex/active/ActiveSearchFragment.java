/*
 * Searches activities by keyword and lists the results in a pull-to-refresh list that also serves
 * as the search-history list. Submitting a term, by the keyboard action or by tapping a history
 * row, saves it to history, then getActiveList fetches the first page; scrolling to the bottom
 * fetches further pages by advancing start. The one ListView switches adapters: history when the
 * box is opened or clicked, results once a response arrives. mRequestSeq and mIsLoading keep
 * overlapping requests apart, and EventBus events adjust like and view counts of listed items in
 * place.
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
import com.minobex.landabex.mode.Active;
import com.minobex.landabex.mode.SearchHistory;
import com.minobex.landabex.mode.response.ActiveListResponse;
import com.minobex.landabex.mode.response.CommunityListResponse;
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

@SuppressLint("InflateParams") 
@EFragment(R.layout.active_search)
public class ActiveSearchFragment extends BaseFragment{
	
	static String TAG = "active_search";
	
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
	
	int mIndexMargin = CommonUtil.dip2px(6);
	
	SearchHistoryAdapter mSearchHistorydapter;
	
	ActiveListAdapter mActiveListAdapter;

	Handler mHandler;
	LayoutInflater mInflater;
	
	boolean mIsFirstLoad = true;
	
	List<SearchHistory> mSearchHistory = new ArrayList<SearchHistory>();
	
	@StringRes(R.string.search_history_clear)
	String clearStr;
	
	/**
	 * 是否在搜索
	 */
	boolean isSearch;
  
	List<Active> mActives = new ArrayList<Active>();
	
	CONSTANT.LoadType mLoadType;
	
	/**
	 * Incremented for every request; a response whose captured value no longer matches belongs to
	 * a superseded request and is ignored.
	 */
	int mRequestSeq;
	
	/**
	 * Sent with every page request, load-more included, so paging continues the last submitted
	 * search rather than whatever is typed now.
	 */
	String mWord;
	
	BaseOnScrollListener mBaseOnScrollListener;
	
	public static void add(int containerViewId){
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		Fragment f = Fragment.instantiate(BaseApplication.mContext, ActiveSearchFragment_.class.getName(), args);
		BaseActivity activity = (BaseActivity) BaseApplication.mCurrentActivity;
		activity.add(containerViewId, f, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Pairs with the unregister in onDestroy, so events reach onEventMainThread for the
		// fragment's whole lifetime, not only while it is visible.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
	  super.onCreateView(inflater, container, savedInstanceState);
	  LogUtil.d("--mBaseLayout=="+mRootLayout);
	  mIsFirstLoad =  (mRootLayout == null);//判断当前Fragment是不是第一次加载
    if(mRootLayout!=null)
    	((ViewGroup)mRootLayout.getParent()).removeAllViews();
    
		return mRootLayout;
	}
	
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {//如果是第一次加载
			// Setting a listener, even a null one, makes the root clickable, so touches stop here
			// instead of reaching fragments beneath.
			mRootLayout.setOnClickListener(null);//防止穿透
			mActiveListAdapter = new ActiveListAdapter();
			mActiveListAdapter.setAdatperCallBack(new ActiveListAdapter.AdapterCallBack() {
				
				@Override
				public void onLoveClick(Active active,int index,TextView loveCountTxt) {
					// Only logged-in users send a like; the request carries type 0 and the item's
					// current isPraise, and counts change only when an ActiveLoveEvent arrives.
					if(BaseApplication.checkLogin())
						loveAction(active, 0, active.isPraise, loveCountTxt);
				}
				
				@Override
				public void onAvatorClick(int actId,int pos) {
					ActiveDetailFragment.add(mFragmentId, actId, pos);
				}

			});
			// Pull gestures are off; further pages come from the scroll listener set below.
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
 		// Clicking the box shows the history list again, replacing any results on screen.
 		mSearchExt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchExt.setFocusable(true);//强制获取焦点
        setSearchHistoryData();
			}
		});
 		mSearchExt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means the call came from an IME action such as the search key rather than a
        // hardware key press; returning false leaves the default handling in place.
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
 		// Skips while a request is running; otherwise shows the footer and asks for the next page.
 		mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
			@Override
			public void loadMore() {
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
	
	@Click(R.id.active_search_cancel)
  public void back() {
	  backAction(mFragmentId);
	  showSoftKeyBoard(mSearchExt, false);
  }
	
	/**
	 * Reloads the saved active-type terms and shows them through the history adapter; a null query
	 * result is handed to the adapter as is.
	 */
	public void setSearchHistoryData(){
    mSearchHistory = SearchHistoryManager.getInstance().queryByField("type", "active");//查询活动搜索历史记录
    
    if (mSearchHistory != null && mSearchHistory.size() > 0) {
       // A sentinel row carrying the clear-history text and time 0 is appended last, only when at
       // least one real entry exists.
       SearchHistory clearObj = new SearchHistory(clearStr, 0, "active");
       mSearchHistory.add(clearObj);
    }
    // Swapping back to the history adapter hides the results until a later response sets the
    // results adapter again.
    mPullToRefreshListView.setAdapter(mSearchHistorydapter);
    mSearchHistorydapter.setData(mSearchHistory);
	}
	
	private void getActiveList(){
	  // The flag drops a page request made while another is still in flight, so one scroll cannot
	  // fire overlapping page loads; a new search is still sent and supersedes the pending one.
	  // afterLoading resets it on both success and failure.
	  if(mIsLoading && mLoadType != CONSTANT.LoadType.load_first)
	    return;
	  else
	  	mIsLoading = true;
	  // seq and loadType are captured per request so each callback can tell whether a newer
	  // request has superseded it.
	  final int seq = ++mRequestSeq;
	  final CONSTANT.LoadType loadType = mLoadType;
		BaseListJsonHandler<ActiveListResponse> response = new BaseListJsonHandler<ActiveListResponse>() {
      @Override
      public void onStart() {
        if(mLoadType == CONSTANT.LoadType.load_first)
        	showProgressBar(mProgressLayout);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ActiveListResponse response) {
        super.onSuccess(statusCode, headers, rawJsonResponse, response);
        if(seq != mRequestSeq)
          return;
        if(CommonUtil.responseSuccess(response)){
					if(mLoadType==CONSTANT.LoadType.load_more){
						// The check runs before this page is appended: e.g. holding 20 items with
						// a server count of 20 means this request is treated as past the end.
						if(response.getData()!=null && mActives.size()==response.getData().getCount())
							mBaseOnScrollListener.mIsEnd = true;
					}else{
						// Any load other than load-more replaces the list and reopens paging.
						mActives.clear();
						mBaseOnScrollListener.mIsEnd = false;
					}
					if(response.getData()!=null){
	          List<Active> list = response.getData().getList();
	          if(list!=null)
	          mActives.addAll(list);
	          // Setting the adapter here switches the list from search history to results.
	          mPullToRefreshListView.setAdapter(mActiveListAdapter);
						mActiveListAdapter.setData(mActives);
						if(mActives.size()>0){
							mEmptyLayout.setVisibility(View.GONE);
						}else{
							mEmptyLayout.setVisibility(View.VISIBLE);
						}
					}
          afterLoading();
        }else{
          BaseApplication.showToast(response.getErrMsg());
          // Undoes the advance made before sending, so the next load-more asks for the same page
          // again: e.g. start 10 becomes 20 on send and returns to 10 here.
          if(loadType==CONSTANT.LoadType.load_more)
            start -= pageSize;
          afterLoading();
        }
      };
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ActiveListResponse errorResponse) {
        // A failure from a superseded request changes no local state; only the base handler runs.
        if(seq == mRequestSeq){
          if(loadType==CONSTANT.LoadType.load_more)
            start -= pageSize;
          afterLoading();
        }
        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
      };
      @Override
      protected ActiveListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        return mGson.fromJson(rawJsonData, ActiveListResponse.class);
      }
    };
    // Load-more advances start by one page; any other load restarts at 0 with limit one page. With
    // a page size of 10, a search requests 0, then load-mores request 10 and 20.
    if(mLoadType==CONSTANT.LoadType.load_more)
    	start += pageSize;
    else{
    	start = 0;
    	limit = pageSize;
    }
    HttpManager.getInstance().getActiveList(BaseApplication.mUserNo, start, limit, mWord, null, 0, response);
	}
	
	/**
	 * Sends the like toggle for one activity; the response is only passed to responseSuccess, and
	 * mActives is not changed here.
	 */
	private void loveAction(final Active active,int type,int isPraise,final TextView loveCountTxt){
		BaseListJsonHandler<CommunityListResponse> response = new BaseListJsonHandler<CommunityListResponse>() {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommunityListResponse response) {
      super.onSuccess(statusCode, headers, rawJsonResponse, response);
      CommonUtil.responseSuccess(response);
    };
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommunityListResponse errorResponse) {
      super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    };
    @Override
    protected CommunityListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
      return mGson.fromJson(rawJsonData, CommunityListResponse.class);
    }
  };
  HttpManager.getInstance().loveAction(BaseApplication.mUserNo, type, active.actId, isPraise, null, response);
	}
	
	/**
	 * Ends a request on both paths: clears the loading flag, hides the progress layout, closes the
	 * load-more footer with the no-more-data text once paging has ended, then finishes any refresh
	 * animation.
	 */
	public void afterLoading(){
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd)
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.active_no_more_data));
			else
				mPullToRefreshListView.stopLoadMore();
		}
		 // onRefreshComplete is deferred 1 s on a new Handler; the view is checked again when the
		 // delayed task runs.
		 if( mPullToRefreshListView != null )
       new Handler().postDelayed(new Runnable() {
       @Override
       public void run() {
       	if(mPullToRefreshListView != null){
       		mPullToRefreshListView.onRefreshComplete();
           LogUtil.d("--onRefreshComplete afterloading");
       	}
       }
     }, 1000)      ;
	}
	
	/**
	 * Focus is dropped and taken back and the keyboard hidden before reading the term. An empty
	 * term is not saved to history but still sends a first-page request with that empty term.
	 */
	public void searchAction() {
    mSearchExt.clearFocus();//强制失去焦点再获取焦点
    mSearchExt.requestFocus();
    showSoftKeyBoard(mSearchExt, false);
    mWord = mSearchExt.getText().toString();
		if(!TextUtils.isEmpty(mWord)){
			SearchHistory searhcHistory = new SearchHistory(mWord, System.currentTimeMillis(), "active");
      SearchHistoryManager.getInstance().insertOrUpdate(searhcHistory);
    }
		mLoadType = CONSTANT.LoadType.load_first;
		getActiveList();
  }
	
	/**
	 * Called on the main thread by EventBus for every posted event; position indexes the current
	 * mActives. isPrised 1 adds one like and any other value removes one, while a view event adds
	 * one to accessNum.
	 */
	public void onEventMainThread(Object object){
		if (object instanceof ActiveLoveEvent) {
			//就修改赞的效果
			ActiveLoveEvent event = (ActiveLoveEvent)object;
			mActives.get(event.position).isPraise = event.isPrised;
			if(event.isPrised==1)
				mActives.get(event.position).praiseNum++;
			else{
				mActives.get(event.position).praiseNum--;
			}
			mActiveListAdapter.setData(mActives);
		}else if(object instanceof ActiveViewEvent){
			//就修改浏览的效果
			ActiveViewEvent event = (ActiveViewEvent)object;
			mActives.get(event.position).accessNum++;
			mActiveListAdapter.setData(mActives);
		}
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Hides the keyboard, which would otherwise stay open for the box.
	 */
	@Override
	public void clear() {
		showSoftKeyBoard(mSearchExt, false);
	}
	
	@Override
	public void initArgs(Bundle args) {
		if(args!=null)
			mFragmentId =  args.getInt("fragment_id");
	}
	
}
