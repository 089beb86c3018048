/*
 * Shows a paged, pull-to-refresh list of exams fetched through HttpManager, with an empty-state
 * panel and a demo entry. add places the fragment in a tab and initArgs stores that tab id. On
 * first creation, initView wires the adapter, the scroll-based load-more listener and the
 * pull-to-refresh listener, then schedules the first fetch. Every fetch goes through getExamList,
 * which sets the paging window from mLoadType and the shared start, limit and mIsLoading state;
 * the response handler fills mExams, and afterLoading ends the loading state. mLoadType must be
 * set before each getExamList call, because both the window and the async result handling read it.
 */
package com.landabex.CePing;

import android.graphics.Paint;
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
import com.minobex.landabex.base.TextParser;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.response.ExamListResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.exam_list)
public class ExamListFragment extends BaseFragment {
	
	@ViewById(R.id.exam_list_root)
    RelativeLayout mRootLayout;
	
	@ViewById(R.id.exam_list_empty_txt1)
	TextView whynodataTextview;
    
	@ViewById(R.id.exam_list)
	PullToRefreshListView mPullToRefreshListView;
	
	@ViewById(R.id.exam_list_empty_txt2)
	TextView txtTextView;
	
	@ViewById(R.id.exam_list_empty_layout)
	RelativeLayout mEmptyLayout;
	
	@ViewById(R.id.exam_list_goto_tiyan)
	TextView gototiyan;
	
    @ViewById(R.id.exam_list_progress)
    RelativeLayout mProgressLayout;

    /**
     * Used both to look up an existing instance in the current activity and to add the fragment to
     * a tab, so add reuses a fragment already added under this tag.
     */
    private static final String TAG = "exam_list";
    
    public boolean isFirstLoad=true;

    ExamListAdapter mAdapter;
    LayoutInflater mInflater;
    Handler mHandler;
    
    BaseOnScrollListener mBaseOnScrollListener;
    
    /**
     * Kind of the current request (first, refresh or more); the async callbacks read it again, so
     * it always describes the latest request started.
     */
    CONSTANT.LoadType mLoadType;
    
    /**
     * True when onCreateView found no kept layout; initView wires views only when it is true.
     */
    boolean mIsFirstLoad=true;
    
    /**
     * Every exam shown so far: cleared on first load and refresh, appended to on load more, and
     * handed to the adapter after each successful response.
     */
    List<Exam> mExams=new ArrayList<Exam>();
    
    /**
     * Reuses the fragment found under TAG, or else creates the annotation-generated subclass with
     * rootId in its arguments; that bundle only reaches a newly created instance, where initArgs
     * reads it into mFragmentId.
     */
    public static void add(int rootId){
    	Bundle bundle=new Bundle();
    	bundle.putInt("fragment_id", rootId);
    	Fragment fragment=((BaseActivity)BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
    	if(fragment==null){
    		fragment = Fragment.instantiate(BaseApplication.mContext, ExamListFragment_.class.getName(), bundle);
    	}
        ((BaseActivity)BaseApplication.mCurrentActivity).addInTab(rootId, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initView later posts the first fetch on this handler.
        mHandler = new Handler();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.mInflater = inflater;
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout=="+mRootLayout);
		// On first creation mRootLayout is still null, so null is returned here; when a layout is
		// kept from an earlier pass, its old parent is emptied so the same view can be returned
		// and attached again.
		mIsFirstLoad = mRootLayout == null;
		if (null != mRootLayout) {
			ViewGroup parent = (ViewGroup) mRootLayout.getParent();
			parent.removeAllViews();
		}
		return mRootLayout;
	}

    /**
     * The demo button opens the dial screen with a fixed sample exam (school "demo", njid 1, ksid
     * "10"); the underlined empty-state text opens the school binding screen in the same tab.
     */
    @Click({R.id.exam_list_empty_txt1,R.id.exam_list_goto_tiyan})
    public void Goto(View view){
    	switch (view.getId()) {
		case R.id.exam_list_goto_tiyan:
			Exam exam=new Exam();
			exam.schoolid="demo";
			exam.njid=1;
			exam.ksid="10";
			exam.ksmc="体验数据";
			CepingListDialActivity.show(mFragmentId, exam, exam.njid, exam.ksmc);
			break;
		case R.id.exam_list_empty_txt1:
			BindSchoollistFragment.add(mFragmentId);
			break;
		default:
			break;
		}
    }
    
    @AfterViews
    public void initView(){
    	// Guarded so a reused layout does not get a second adapter, second listeners or a second
    	// initial fetch.
    	if(mIsFirstLoad){
    		mRootLayout.setOnClickListener(null);
            mAdapter = new ExamListAdapter();
            mAdapter.setActionCallBack(new ExamListAdapter.ActionCallBack() {
				
				@Override
				public void onItemClick(int position, Exam exam) {
					CepingListDialActivity.show(mFragmentId, exam, exam.njid, exam.ksmc);
				}
			});
            mPullToRefreshListView.setAdapter(mAdapter);
            mPullToRefreshListView.setHeaderBackground(mRootLayout.getDrawingCacheBackgroundColor());
            mPullToRefreshListView.setHeaderBackground(mRootLayout.getDrawingCacheBackgroundColor());
    		mLoadType = CONSTANT.LoadType.load_first;
    		// The first fetch runs 300 ms later on mHandler, after view setup has returned.
    		mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getExamList();
                }
            }, 300);
    		
    		// Ignored while a request is in flight; otherwise the footer shows its loading state
    		// and the next page is requested.
    		mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getExamList();
                }
            });
    		mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
    		// Pull-down refresh restarts paging from the first page.
    		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = CONSTANT.LoadType.load_refresh;
                    getExamList();
				}
			});
    	}
    }
    
    private void getExamList() {
        // A call made while a request is pending does nothing.
        if (!mIsLoading) {
        	// With pageSize 10, a refresh asks for start 0, and later load-more calls ask for 10,
        	// then 20; any other load type resets start to 0 and limit to pageSize.
        	if(mLoadType==CONSTANT.LoadType.load_more){
        		start+=pageSize;
        	}else{
        		start=0;
        		limit=pageSize;
        	}
        	mIsLoading=true;
        	BaseListJsonHandler<ExamListResponse> response=new BaseListJsonHandler<ExamListResponse>() {
				private static final long serialVersionUID = 1L;
				@Override
                public void onStart() {
                    // The full-screen progress panel appears only for the first load; refresh and
                    // load more use the list's own indicators.
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String rawJsonResponse, ExamListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response)) {
                        // Compares the list size before appending with the server total. With
                        // count 25 and pages of 10, the second load more sees 20 and adds 5, and
                        // the third sees 25 and sets mIsEnd.
                        if (mLoadType == CONSTANT.LoadType.load_more) {
							if(mExams.size()==response.count)
								mBaseOnScrollListener.mIsEnd=true;
						}else{
							// First load and refresh replace the list and clear the end flag, so
							// scrolling can load more again.
							mExams.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
                        List<Exam> items=response.data;
                        if (items != null)
                            mExams.addAll(items);
                        // With no exams at all, the empty panel shows a three-part styled hint and
                        // underlines the text that leads to school binding.
                        if(mExams.size()>0){
                        	mEmptyLayout.setVisibility(View.GONE);
                        }else{
                        	TextParser parser = new TextParser();
        		            parser.append("还不了解", CommonUtil.dip2px(13), BaseApplication.getResColor(R.color.text_color_black));
        		            parser.append("51测评", CommonUtil.dip2px(13), BaseApplication.getResColor(R.color.red_corner_line));
        		            parser.append("?", CommonUtil.dip2px(13), BaseApplication.getResColor(R.color.text_color_black));
        		            parser.parse(txtTextView);
        		            whynodataTextview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        		            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setData(mExams);
                    }else{
                    	// An error result keeps the current list and shows the server message only
                    	// when a response was parsed.
                    	if(response!=null)
                    		BaseApplication.showToast(response.getErrMsg());
                    }
                    // Reached on both branches, so the loading state is released even when the
                    // server reports an error.
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, String rawJsonData,
                                      ExamListResponse errorResponse) {
                	// Undoes the advance made in getExamList, so the next load more asks for the
                	// same page again.
                	if (mLoadType == CONSTANT.LoadType.load_more) {
                		start -= pageSize;
                	}
                	afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected ExamListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Parses the raw body with Gson whether or not the request failed.
                    return mGson.fromJson(rawJsonData, ExamListResponse.class);
                }
			};
			// Without a current user, the request is sent with empty teid and mobile.
			String teid="";
			String mobile="";
			if(BaseApplication.mCurrentUser!=null){
				teid=BaseApplication.mCurrentUser.tsdId;
				mobile=BaseApplication.mCurrentUser.mobile;
			}
			HttpManager.getInstance().getExamList(null, null, teid, mobile, start, limit, response);
		}
    }   
    
    /**
     * Ends a request by closing the load-more footer with the no-more-data text once mIsEnd is
     * set, or resetting it otherwise.
     */
    public void afterLoading() {
        hideProgressBar(mProgressLayout);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        // The refresh header closes after 1000 ms, and the view is checked again at that time;
        // mIsLoading is cleared at once, so a new request may start before the header closes.
        if (mPullToRefreshListView != null) {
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
        mIsLoading = false;
    }

    @Override
    public void clear() {

    }

    /**
     * Reads the tab id that add put in the arguments; without arguments, mFragmentId keeps its
     * current value.
     */
    @Override
    public void initArgs(Bundle bundle) {
        if(bundle!=null){
        	mFragmentId=bundle.getInt("fragment_id");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
