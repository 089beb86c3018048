/*
 * Shows a paged list of knowledge resources for one exam and lets the user open an entry in a web
 * view. add packs the container id, exam and title into the arguments, hands over the class list
 * through setClasses, and attaches the fragment to the current activity; initArgs reads those
 * arguments back. On first creation initView wires the adapter, the load-more scroll listener and
 * the pull-to-refresh listener, and schedules the first load. Every path sets mLoadType before
 * calling getStudentScore, and the response callbacks read it to decide whether to append or
 * replace rows and how to close the list footer. mIsLoading blocks overlapping requests until
 * afterLoading clears it.
 */
package com.landabex.CePing;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.minobex.landabex.base.WebViewFragment;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.KnowledgeResource;
import com.minobex.landabex.mode.response.KnowledgeResourceResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@EFragment(R.layout.knowledge_resource)
@SuppressLint("InflateParams")
public class KnowledgeResourceFragment extends BaseFragment {
	/**
	 * Tag under which add registers the fragment with the activity.
	 */
	static final String TAG = "knowledge_resource";
	@ViewById(R.id.knowledge_resource_progress)RelativeLayout mProgressLayout;
	@ViewById(R.id.knowledge_resource_root)RelativeLayout mRootLayout;
	@ViewById(R.id.knowledge_resource_list) PullToRefreshListView mPullToRefreshListView;
	@StringRes(R.string.select_all) String mSelectAllStr;
	@ViewById(R.id.knowledge_resource_select) TextView mSelectClasses;
	@ViewById(R.id.knowledge_resource_title) TextView mTitleTxt;
	@ColorRes(R.color.theme_dark_blue) int mLinkColor;
	/**
	 * Rows gathered across pages: load_more appends to this list, while first load, refresh and
	 * class selection replace its contents.
	 */
	List<KnowledgeResource> mScores = new ArrayList<KnowledgeResource>();
	BaseOnScrollListener mBaseOnScrollListener;
	KnowledgeResourceAdapter mAdapter;
	Handler mHandler;
	/**
	 * Decides whether initView does its one-time wiring; onCreateView sets it from whether a root
	 * view already exists.
	 */
	boolean mIsFirstLoad = true;
	LayoutInflater mInflater;
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	CONSTANT.LoadType mLoadType;
	/**
	 * Popup inset of 5 dp, used as the drop-down x offset and taken off the screen width once for
	 * each side.
	 */
	int mPopMargin = CommonUtil.dip2px(5);
	Exam mExam;
	List<Classes> mClasses;
	private PopupWindow	mClassesPopup;
	/**
	 * Starts at -1 and is replaced by the bjid of the class picked in the popup.
	 */
	int mBjId = -1;
	String mTitle;
	/**
	 * Precondition: the current activity must be a BaseActivity, or the cast throws
	 * ClassCastException. The class list goes through setClasses rather than the bundle, so only
	 * the instance created here holds it.
	 */
	public static void add (int containerViewId,String title,Exam exam,List<Classes> classes) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		// Instantiates the AndroidAnnotations-generated subclass, which performs the view and
		// resource injection; the cast on the next line works because it extends this class.
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, KnowledgeResourceFragment_.class.getName(),args);
		((KnowledgeResourceFragment)fragment).setClasses(classes);
		BaseActivity.class.cast(BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}
	public void setClasses(List<Classes> classes){
		mClasses = classes;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before anything posts to it; initView uses it to delay the first request.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so initPopupWindowView can inflate the popup layout later.
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout=="+mRootLayout);
		// On the first call mRootLayout is still null. On a later call the earlier view tree is
		// reused: its old parent is emptied so it can be attached again, and initView skips its
		// setup.
		mIsFirstLoad = mRootLayout == null;
		if(mRootLayout!= null){
			((ViewGroup)mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}
	@Click({R.id.knowledge_resource_back,R.id.knowledge_resource_select})
	public void actionClick(View v){
		switch (v.getId()) {
		case R.id.knowledge_resource_back:
			backAction(mFragmentId);
			break;
		case R.id.knowledge_resource_select:
			break;
		default:
			break;
		}
	}
	@Override
	public void clear() {
		
	}
	@AfterViews
	public void initView(){
		if(mIsFirstLoad){
			// Setting the load type to load_first makes the request's onStart show the full-screen
			// progress overlay.
			mRootLayout.setOnClickListener(null);
			mSelectClasses.setVisibility(View.GONE);
			mTitleTxt.setText(mTitle);
			mAdapter = new KnowledgeResourceAdapter();
			mPullToRefreshListView.setAdapter(mAdapter);
			mLoadType = CONSTANT.LoadType.load_first;
			mAdapter.setActionCallBack(new KnowledgeResourceAdapter.ActionCallBack() {
				public void onZsdClick(int position , String url , String zsd) {
					WebViewFragment.add(mFragmentId, url, zsd);
				}
			});
			// The first request runs 300 ms after setup, not at once.
			mHandler.postDelayed(new Runnable() {
				public void run() {
				   getStudentScore();
				}
			}, 300);
			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
				public void loadMore() {
					// Ignored while a request is running; otherwise the footer shows loading and
					// the next page is requested.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					mLoadType = CONSTANT.LoadType.load_more;
					getStudentScore();
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
							// A refresh resets paging to the first page.
							mLoadType = CONSTANT.LoadType.load_refresh ;
							getStudentScore();
						}
					});
		}
	}
	
	/**
	 * Paging: load_more moves start forward by pageSize (with pageSize 20, start goes 0, 20, 40).
	 * Every other type resets start to 0, limit to pageSize, and clears the end flag.
	 */
	private void getStudentScore(){
		if(!mIsLoading){
			if(mLoadType == CONSTANT.LoadType.load_more){
				start+=pageSize;
			}else {
				start = 0;
				limit = pageSize;
				mBaseOnScrollListener.mIsEnd = false;
			}
			// Set before the request is built, so loadMore and repeated calls return early until
			// afterLoading runs.
			mIsLoading = true;
			BaseListJsonHandler<KnowledgeResourceResponse> handler = new BaseListJsonHandler<KnowledgeResourceResponse>(){
				private static final long serialVersionUID = 1L;

            	@Override
				public void onStart() {
					// Only the first load uses the overlay; refresh and load-more rely on the
					// list's own indicators.
					if(mLoadType == CONSTANT.LoadType.load_first){
						showProgressBar(mProgressLayout);
					}
					super.onStart();
				}
            	public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse,
						KnowledgeResourceResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if(CommonUtil.responseSuccess(response)){
						if(mLoadType == CONSTANT.LoadType.load_more){
							 // The end check runs before the new page is added. If a load_more
							 // finds the row count already equal to response.count (for example 40
							 // of 40), the list is marked as ended.
							 if(mScores.size() == response.count){
								mBaseOnScrollListener.mIsEnd = true;
							}
						}else {
							// For any type other than load_more, the old rows are dropped before
							// the new page is added.
							mScores.clear();
						}
						List<KnowledgeResource> list = response.data;
						if (list!= null) mScores.addAll(list);
						mAdapter.setData(mScores);
					}else {
						// A null response means nothing to report, so no toast is shown.
						if(response!= null){
							BaseApplication.showToast(response.getErrMsg());
						}
					}
					afterLoading();
				}
				 @Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						KnowledgeResourceResponse errorResponse) {
					// Resets the loading state before the base handler deals with the failure.
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}
				@Override
				protected KnowledgeResourceResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					// Gson parses both success and failure bodies into the same response type.
					return mGson.fromJson(rawJsonData, KnowledgeResourceResponse.class);
				}
            };
		if(mExam!=null)HttpManager.getInstance().getKnowledgeRescourse(mExam, handler);
		}
	}
	
	/**
	 * Works as a toggle: it closes an open popup, otherwise it builds a fresh one and shows it
	 * below v.
	 */
	public void showClassesPop(final View v){
		if(mClassesPopup!= null && mClassesPopup.isShowing()){
			mClassesPopup.dismiss();
		}else{
			// The popup is rebuilt on each opening, so it lists the current contents of mClasses.
			mClassesPopup = initPopupWindowView("province");
			mClassesPopup.showAsDropDown(v,mPopMargin,CommonUtil.dip2px(1));
		}
		
	}
	
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView(String type) {
	    View customView = mInflater.inflate(R.layout.dictionary_popup, null, false);
	    ListView listView = (ListView) customView.findViewById(R.id.dictionary_popup_list);
	    ClassesAdapter adapter = new ClassesAdapter();
	    listView.setAdapter(adapter);
	    Classes classes = new Classes();
	    // A fixed entry is put ahead of the supplied classes as the first row.
	    classes.bjmc="\u5168\u90e8\u73ed\u7ea7";
	    List<Classes> list = new ArrayList<Classes>();
	    list.add(classes);
	    if (mClasses != null) {
	        list.addAll(mClasses);
	    }
	    adapter.setData(list);
	    adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {
			public void onItemClick(Classes classes,int position) {
				// Picking a class restarts loading as a first load, so the overlay shows, then
				// stores bjid, updates the label and closes the popup.
				mLoadType = CONSTANT.LoadType.load_first;
				mBjId = classes.bjid;
				mSelectClasses.setText(classes.bjmc);
				mClassesPopup.dismiss();
				getStudentScore();
			}
		});
	    // Each row counts as its dimension plus 1 px. With 40 px rows and 3 entries the height is
	    // 123, capped at half the screen height.
	    int itemMixHeigth = BaseApplication.getResDimen(R.dimen.dictionary_item_height)+1;
	    int height = Math.min(BaseApplication.mScreenHeight/2, itemMixHeigth*list.size());
	    // 创建PopupWindow对象， 其中：
	    // 第一个参数是用于PopupWindow中的View，
	    // 第二个参数是PopupWindow的宽度，
	    // 第三个参数是PopupWindow的高度
	    final PopupWindow window = new PopupWindow(customView, BaseApplication.mScreenWidth - mPopMargin*2, height);
	    // Together with focus, a background drawable and outside touchability let a touch outside
	    // the popup dismiss it.
	    window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    window.setFocusable(true);
	    // 设置PopupWindow的背景
	    window.setBackgroundDrawable(new BitmapDrawable());
	    window.setOutsideTouchable(true);
	    return window;
	}
	
	
	/**
	 * Clears the loading flag and hides the overlay. After a load_more, the footer shows the
	 * no-more-data message or simply stops. The refresh indicator is closed 1 s later, and the
	 * view is checked again when that runs.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication
						.getResString(R.string.message_no_more_data));
			} else {
				mPullToRefreshListView
						.stopLoadMore();
			}
		}
		if (mPullToRefreshListView != null)
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete afterloading");
					}
				}
			}, 1000);
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mExam = (Exam) args.getSerializable("exam");
			mTitle = args.getString("title");
		}
	}
}
