/*
 * Shows a pull-to-refresh, paged list of TeacherKnowledge entries for one exam, which can be
 * narrowed to a single teacher. add() puts the exam and title into the arguments and hands the
 * teacher list over by setter, and initArgs reads the arguments back. On the first view creation,
 * initView pre-selects the teacher whose mobile matches the current user and then fetches after a
 * short delay. Pulls and popup choices all go through getTeacherKnowledge, which sends mExam and
 * mTeId and fills mScores. afterLoading ends each request, successful or not, by clearing the
 * loading flag and closing the refresh UI.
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
public class TeacherKnowledgeFragment extends BaseFragment{
	/**
	 * Tag under which add() registers the fragment with the current activity.
	 */
	static final String TAG = "teacher_knowledge";
	@ViewById(R.id.teacher_knowledge_list)
	PullToRefreshListView mPullToRefreshListView;
	
	@ViewById(R.id.teacher_knowledge_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.teacher_knowledge_progress)
	RelativeLayout mProgressLayout;
	
	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	
	/**
	 * Created once in initView and always given mScores, so it shows exactly the rows accumulated
	 * so far.
	 */
	TeacherKnowledgeAdapter mAdapter;
	
	/**
	 * Rows of all loaded pages: cleared on first load, refresh or a teacher change, and appended
	 * to on load more.
	 */
	List<TeacherKnowledge> mScores = new ArrayList<TeacherKnowledge>();
	
	@ViewById(R.id.teacher_knowledge_title)
	TextView mTitleTxt;
	
	@ViewById(R.id.teacher_knowledge_select)
	TextView mSelectTeacher;
	
	LayoutInflater mInflater;

	private PopupWindow mClassesPopup;
	
	Handler mHandler;
	/**
	 * Set before every fetch. It decides the paging offset, whether the progress overlay shows,
	 * whether rows are replaced or appended, and how afterLoading closes the list footer.
	 */
	CONSTANT.LoadType mLoadType;
	
	BaseOnScrollListener mBaseOnScrollListener;
	
	/**
	 * False when onCreateView finds a kept root, so initView skips re-binding and re-fetching.
	 */
	boolean mIsFirstLoad = true;
	
	String mTitle;

	Exam mExam;
	
	/**
	 * Teacher id sent with each request. It stays empty unless initSelectTeacher matches the user
	 * or a popup row is chosen.
	 */
	String mTeId = "";
	
	@StringRes(R.string.select_all_teacher)
	String mSelectAllStr;
	
	List<Teacher> mTeachers;
	
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	
	/**
	 * Back returns through backAction with the container id from the arguments; the select label
	 * toggles the teacher popup.
	 */
	@Click({R.id.teacher_knowledge_back, R.id.teacher_knowledge_select})
	public void actionClick(View v){
		switch (v.getId()) {
		case R.id.teacher_knowledge_back:
			backAction(mFragmentId);
			break;
		case R.id.teacher_knowledge_select:
			showClassesPop(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The teacher list is not put into the Bundle but is set directly on the new instance before
	 * the activity adds it. Fragment.instantiate names the generated TeacherKnowledgeFragment_
	 * subclass, which injects the annotated views and resources.
	 */
	public static void add(int containerViewId, String title, Exam exam, List<Teacher> teachers){
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		Fragment f;
		f = Fragment.instantiate(BaseApplication.mContext, TeacherKnowledgeFragment_.class.getName(), args);
		((TeacherKnowledgeFragment)f).setClasses(teachers);
		((BaseActivity)BaseApplication.mCurrentActivity).add(containerViewId, f, TAG);
	}
	
	public void setClasses(List<Teacher> classes){
		mTeachers = classes;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so that the delayed first fetch in initView has a handler
		// to post to.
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
		// A view can have only one parent, so the kept root is detached from its old container
		// before being returned again. On the first creation mRootLayout is still null and null is
		// returned.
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
		// Runs only for a fresh root, so listeners and the initial request are set up once per
		// instance.
		if(mIsFirstLoad){
			mRootLayout.setOnClickListener(null);
			// The default label is the all-teachers text; initSelectTeacher, called two lines
			// later, overwrites it if the user is among the teachers.
			mSelectTeacher.setText(mSelectAllStr);
			mTitleTxt.setText(mTitle);
			initSelectTeacher();
			mAdapter = new TeacherKnowledgeAdapter();
			mPullToRefreshListView.setAdapter(mAdapter);
			mLoadType = CONSTANT.LoadType.load_first;
			// The first fetch is posted 300 ms later on mHandler rather than run inline.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getTeacherKnowledge();
				}
			}, 300);
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-to-refresh reloads from offset zero and replaces the rows.
					mLoadType = CONSTANT.LoadType.load_refresh;
					getTeacherKnowledge();
				}
			});
		}
	}
	
	/**
	 * Picks the first teacher whose mobile equals the current user's. With no list, no match or a
	 * null user mobile, mTeId and the label stay as they are. Example: teachers with mobiles A and
	 * B and a user mobile of B selects the second teacher.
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
				mSelectTeacher.setText(teacher.temc);
				break;
			}
		}
	}

	private void getTeacherKnowledge(){
		// Drops a call while a request is in flight; afterLoading resets the flag on both success
		// and failure.
		if(mIsLoading){
			return;
		}
		// start and limit are inherited paging fields. Example with pageSize 20: the first load
		// sends start 0, then two load-more calls give 20 and 40; any other load type goes back to
		// 0.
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
				// Only the first load shows the full progress overlay; refresh and load more rely
				// on the list's own indicators.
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
						// The end check uses the size before appending: if the list already holds
						// response.count rows, e.g. 45 of 45, the scroll listener is marked as at
						// the end.
						if(mScores.size() == response.count){
							mBaseOnScrollListener.mIsEnd = true;
						}
					}else{
						// First load, refresh and a teacher change replace the rows instead of
						// appending.
						mScores.clear();
					}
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
				// Loading state is reset before the base handler's failure handling runs.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}
			
			@Override
			protected KnowledgeWrongResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Success and failure bodies are parsed the same way with Gson, ignoring
				// isFailure.
				return mGson.fromJson(rawJsonData, KnowledgeWrongResponse.class);
			}
		};
		if(mExam != null){
			HttpManager.getInstance().getTeacherKnowledgeWrong(mExam, mTeId, response);
		}
		
	}
	public void showClassesPop(View v){
		// Acts as a toggle: a visible popup is closed, otherwise a fresh one is built from the
		// current teacher list and shown under the label.
		if(mClassesPopup != null && mClassesPopup.isShowing()){
			mClassesPopup.dismiss();
		}else{
			mClassesPopup = initPopupWindowView("province");
			mClassesPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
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
		
		// Synthetic first row labelled with the all text. Only temc is set, so choosing it sends
		// this Teacher's default teid.
		Teacher allTeacher = new Teacher();
		allTeacher.temc = mSelectAllStr;
		List<Teacher> data = new ArrayList<Teacher>();
		data.add(allTeacher);
		if(mTeachers != null){
			data.addAll(mTeachers);
		}
		adapter.setData(data);
		adapter.setActionCallBack(new TeacherAdapter.ActionCallBack() {
			@Override
			public void onItemClick(Teacher teacher, int position) {
				// Choosing a row restarts from the first page for that teacher, with the progress
				// overlay.
				mLoadType = CONSTANT.LoadType.load_first;
				mTeId = teacher.teid;
				mSelectTeacher.setText(teacher.temc);
				mClassesPopup.dismiss();
				getTeacherKnowledge();
			}
		});
		// The height fits the rows up to half the screen, each row counting its dimen height plus
		// one pixel. Example: 48 px rows with 4 teachers plus the all row give 5 × 49 = 245, below
		// the 960 cap on a 1920 px screen.
		int postHeight = BaseApplication.getResDimen(R.dimen.dictionary_item_height) + 1;
		int mPopHeight = Math.min(BaseApplication.mScreenHeight / 2,  data.size() * postHeight);
		// The width leaves mPopMargin on each side, matching the x offset passed to
		// showAsDropDown.
		popupWindow = new PopupWindow(popupWindow_view, BaseApplication.mScreenWidth - mPopMargin * 2, mPopHeight);

		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		
		// A background drawable together with outside touchability lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		// Load more ends with the no-more-data footer once the end is reached; otherwise the
		// footer just stops loading.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if (mPullToRefreshListView != null) {

			// The pull-to-refresh header is closed one second later, and the view is checked again
			// when the runnable runs.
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
		// Reads the keys written by add(); a null Bundle leaves the fields at their defaults.
		if(args != null){
			mFragmentId = args.getInt("fragment_id");
			mExam =(Exam)args.getSerializable("exam");
			mTitle = args.getString("title");
		}
	}
}
