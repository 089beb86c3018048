/*
 * Shows a pull-to-refresh, paged list of TeacherKnowledge entries for one exam, fetched through
 * getWorstKnowledge. add() passes the exam and title through the arguments and the teacher list by
 * setter. On the first view creation, initView looks up the current user among the teachers to set
 * mTeId, hides the teacher selector, and requests the first page after a short delay. Refresh
 * reuses the same request path. Results accumulate in mScores, which backs the adapter, and
 * afterLoading closes the loading state after each reply.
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
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.Teacher;
import com.minobex.landabex.mode.TeacherKnowledge;
import com.minobex.landabex.mode.response.KnowledgeWrongResponse;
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

@SuppressLint("InflateParams")
@EFragment(R.layout.teacher_knowledge)
public class WorstKnowledgeFragment extends BaseFragment{
	/**
	 * Differs from the teacher view's tag, so the activity registers this fragment under its own
	 * name.
	 */
	static final String TAG = "teacher_knowledge_worst";
	@ViewById(R.id.teacher_knowledge_list)
	PullToRefreshListView mPullToRefreshListView;
	
	@ViewById(R.id.teacher_knowledge_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.teacher_knowledge_progress)
	RelativeLayout mProgressLayout;
	
	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	
	TeacherKnowledgeAdapter mAdapter;
	
	/**
	 * Backs mAdapter: replaced on first load and refresh, extended on load more.
	 */
	List<TeacherKnowledge> mScores = new ArrayList<TeacherKnowledge>();
	
	@ViewById(R.id.teacher_knowledge_title)
	TextView mTitleTxt;
	
	@ViewById(R.id.teacher_knowledge_select)
	TextView mSelectTeacher;
	
	LayoutInflater mInflater;

	private PopupWindow mTeacherPopup;
	
	Handler mHandler;
	CONSTANT.LoadType mLoadType;
	
	BaseOnScrollListener mBaseOnScrollListener;
	
	boolean mIsFirstLoad = true;
	
	String mTitle;

	Exam mExam;
	
	/**
	 * Null until initSelectTeacher finds the user's teacher entry, and passed to each request as
	 * it stands.
	 */
	String mTeId;
	
	@StringRes(R.string.select_all)
	String mSelectAllStr;
	
	List<Teacher> mTeachers;
	
	int mBjId = -1;
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	/**
	 * Only the back id has a case here; a click on the select id falls to default.
	 */
	@Click({R.id.teacher_knowledge_back, R.id.teacher_knowledge_select})
	public void actionClick(View v){
		switch (v.getId()) {
		case R.id.teacher_knowledge_back:
			backAction(mFragmentId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same creation path as the teacher view, but it instantiates the generated
	 * WorstKnowledgeFragment_ and registers under this fragment's TAG.
	 */
	public static void add(int containerViewId, String title, Exam exam, List<Teacher> teachers){
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		Fragment f;
		f = Fragment.instantiate(BaseApplication.mContext, WorstKnowledgeFragment_.class.getName(), args);
		((WorstKnowledgeFragment)f).setTeacher(teachers);
		((BaseActivity)BaseApplication.mCurrentActivity).add(containerViewId, f, TAG);
	}
	
	public void setTeacher(List<Teacher> classes){
		mTeachers = classes;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler must exist before initView posts the delayed first request.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// Reuse the already built root layout when the view is recreated
		mIsFirstLoad = mRootLayout == null;
		// Detaching keeps a returning root from being added under a second parent; when nothing
		// was kept, null goes back to the caller.
		if(mRootLayout != null){
			final ViewGroup parent = (ViewGroup)mRootLayout.getParent();
			if(parent != null){
				parent.removeView(mRootLayout);
			}
		}
		return mRootLayout;
	}
	@AfterViews
	public void initView(){
		// Skipped when the root was reused, so the list is not re-bound and no second initial
		// request is sent.
		if(mIsFirstLoad){
			mRootLayout.setOnClickListener(null);
			initSelectTeacher();
			mTitleTxt.setText(mTitle);
			// With the selector hidden, the only teacher filter is the user match made by
			// initSelectTeacher.
			mSelectTeacher.setVisibility(View.GONE);
			mAdapter = new TeacherKnowledgeAdapter();
			mPullToRefreshListView.setAdapter(mAdapter);
			mLoadType = CONSTANT.LoadType.load_first;
			// The first page is requested after 300 ms on the handler from onCreate.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getWorstKnowledge();
				}
			}, 300);
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = CONSTANT.LoadType.load_refresh;
					getWorstKnowledge();
				}
			});
		}
	}
	
	/**
	 * Unlike the teacher view, this sets only mTeId, and the first teacher with the user's mobile
	 * wins. A null user mobile, an empty list or no match keeps mTeId null.
	 */
	public void initSelectTeacher(){
		if(mTeachers == null || mTeachers.size() <= 0){
			return;
		}
		int num = mTeachers.size();
		Teacher teacher;
		for(int i = 0; i < num; ++ i){
			teacher = mTeachers.get(i);
			if(BaseApplication.mCurrentUser.mobile != null && BaseApplication.mCurrentUser.mobile.equals(teacher.mobile)){
				mTeId = teacher.teid;
				break;
			}
		}
	}

	private void getWorstKnowledge(){
		if(mIsLoading){
			return;
		}
		// With pageSize 15, load more moves start from 0 to 15 to 30; refresh and first load reset
		// start to 0 and limit to pageSize.
		if(mLoadType == CONSTANT.LoadType.load_more){
			start = start + pageSize;
		}else{
			start = 0;
			limit = pageSize;
		}
		mIsLoading = true;
		BaseListJsonHandler<KnowledgeWrongResponse> response = new BaseListJsonHandler<KnowledgeWrongResponse>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStart() {
				// The progress overlay appears only on the first load.
				if (mLoadType == CONSTANT.LoadType.load_first) {
					showProgressBar(mProgressLayout);
				} 
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, KnowledgeWrongResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if(CommonUtil.responseSuccess(response)){
					if(mLoadType == CONSTANT.LoadType.load_more){
						// Compares the rows held before this page with the server count; when they
						// are equal, the scroll listener is flagged as at the end.
						if(mScores.size() == response.count){
							mBaseOnScrollListener.mIsEnd = true;
						}
					}else{
						mScores.clear();
					}
					// A null data list adds nothing, but the adapter is still given the list.
					List<TeacherKnowledge> scores = response.data;
					if(scores != null){
						mScores.addAll(scores);
					}
					mAdapter.setData(mScores);
				}else if(response != null){
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					KnowledgeWrongResponse errorResponse) {
				// Clears mIsLoading first so a later pull can fetch again.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}
			
			@Override
			protected KnowledgeWrongResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Gson parses the raw body the same way for both outcomes.
				return mGson.fromJson(rawJsonData, KnowledgeWrongResponse.class);
			}
		};
		if(mExam != null){
			HttpManager.getInstance().getWorstKnowledge(mExam, mTeId, response);
		}
	}

	/**
	 * Closes a showing popup, or builds a new one and drops it below v.
	 */
	public void showTeacherPop(View v){
		if(mTeacherPopup != null && mTeacherPopup.isShowing()){
			mTeacherPopup.dismiss();
		}else{
			mTeacherPopup = initPopupWindowView("province");
			mTeacherPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
		}
	}
	
	int mPopMargin = CommonUtil.dip2px(5);
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView(String type){
		View popupWindow_view = mInflater.inflate(R.layout.dictionary_popup, null, false);
		PopupWindow popupWindow = null;
		ListView listView = (ListView) popupWindow_view.findViewById(R.id.dictionary_popup_list);
		TeacherAdapter adapter = new TeacherAdapter();
		listView.setAdapter(adapter);
		
		// Blank leading row ahead of the teachers; none of its fields are set.
		Teacher allTeacher = new Teacher();
		List<Teacher> data = new ArrayList<Teacher>();
		data.add(allTeacher);
		if (mTeachers != null) {
			data.addAll(mTeachers);
		}
		adapter.setData(data);
		// The height is fixed at half the screen regardless of row count; the width leaves
		// mPopMargin on both sides.
		popupWindow = new PopupWindow(popupWindow_view, BaseApplication.mScreenWidth - mPopMargin * 2, BaseApplication.mScreenHeight / 2);

		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		
		// A background plus outside touchability make outside taps dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		// For load more, shows the end footer or simply stops the footer spinner, depending on
		// mIsEnd.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if (mPullToRefreshListView != null) {

			// Closing the header is delayed by one second, and the view is checked again first.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete afterloading");
					}
				}
			}, 1000);
		}
	}
	
	@Override
	public void clear() {
		
	}
	
	@Override
	public void initArgs(Bundle args) {
		// Mirrors the keys put into the Bundle by add().
		if(args != null){
			mFragmentId = args.getInt("fragment_id");
			mExam =(Exam)args.getSerializable("exam");
			mTitle = args.getString("title");
		}
	}
}
