/*
 * Shows a bar chart of per-teacher average scores for one exam, with a popup for filtering by
 * teacher. add packs the exam and title into arguments and attaches the fragment; initArgs reads
 * them back. On first creation initView schedules getTeacherAverageScore, which sends a request to
 * HttpManager and, on success, refills mScores and rebuilds the chart. The first batch that holds
 * data also fills mTeachers, which feeds the popup list. Choosing a popup entry sets mTeId and
 * reloads, with mIsLoading stopping overlapping requests.
 */
package com.landabex.CePing;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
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

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.Teacher;
import com.minobex.landabex.mode.TeacherAverageScore;
import com.minobex.landabex.mode.response.TeacherAverageScoreResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * 查询教师平均分图表
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.classes_average_score)
public class TeacherAverageScoreFragment extends BaseFragment{

	/**
	 * Also passed as the fragment tag when add attaches the fragment.
	 */
	final static String TAG = "classes_average_score";

	@ViewById(R.id.classes_average_score_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.classes_average_score_title)
	TextView mTitleTxt;

	@ViewById(R.id.classes_average_score_chart_layout)
	RelativeLayout mChartLayout;

	@ViewById(R.id.classes_average_score_select)
	TextView mSelectTeacher;
	
	@ViewById(R.id.classes_average_score_progress)
	RelativeLayout mProgressLayout;

	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	
	/**
	 * Label for the synthetic "all" entry in the popup, and the initial text of the selector.
	 */
	@StringRes(R.string.select_all_teacher)
	String mSelectAllStr;

	/**
	 * Created in onCreate; delays the first load and posts the reload triggered by the preset
	 * teacher in initSelectTeacher.
	 */
	Handler mHandler;
	/* 是否第一次加载 */
	boolean mIsFirstLoad = true;
	/* 班主任工作指定老师id */
	String mTeId = "";

	/**
	 * Request subject; when it is null no request is sent.
	 */
	Exam mExam;
	
	String mTitle;

	/**
	 * Current chart rows; a successful load that is not load_more clears the list before the new
	 * rows are added.
	 */
	List<TeacherAverageScore> mScores = new ArrayList<TeacherAverageScore>();
	
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	
	LayoutInflater mInflater;
	/**
	 * Starts null, so the first request resets paging but shows no progress bar; popup selections
	 * set it to load_first.
	 */
	CONSTANT.LoadType mLoadType;
	/**
	 * Popup choices, built once from the first batch of scores that holds data.
	 */
	List<Teacher> mTeachers = new ArrayList<Teacher>();
	/**
	 * Horizontal inset of the popup, used both as its x offset and, doubled, to narrow its width.
	 */
	int mPopMargin = CommonUtil.dip2px(5);
	int barColor = BaseApplication.getResColor(R.color.bar_chart_color);
	/**
	 * 添加fragment
	 */
	public static void add(int containerViewId, String title, Exam exam, List<Teacher> teacher) {
		// Keys written here are the ones initArgs reads.
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		// Instantiates the AndroidAnnotations-generated subclass by name, since the injected
		// views, resources and @AfterViews hooks live there.
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, TeacherAverageScoreFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	public void onCreate(Bundle savedInstanceState) {
		// The handler is created before super.onCreate so it exists by the time initView schedules
		// work.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A non-null root means the view survived an earlier pass, for example a return from the
		// back stack; it is detached from its old parent so it can be returned again, and
		// mIsFirstLoad goes false so initView does not reload.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	};

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mSelectTeacher.setText(mSelectAllStr);
			mTitleTxt.setText(mTitle);
			// The request starts 300 ms after the views are ready.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getTeacherAverageScore();
				}
			}, 300);
		}
	}

	/**
	 * 
	 * @Description 获取信息
	 */
	private void getTeacherAverageScore() {
		// Drops the call while a request is running; afterLoading clears the flag on both success
		// and failure.
		if (mIsLoading) {
			return;
		}
		// load_more advances the offset by one page (with pageSize 20: 0, 20, 40); any other type
		// resets to the first page.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			start += pageSize;
		} else {
			start = 0;
			limit = pageSize;
		}
		mIsLoading = true;
		
		BaseListJsonHandler<TeacherAverageScoreResponse> resp = new BaseListJsonHandler<TeacherAverageScoreResponse>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStart() {
				// Only load_first shows the progress overlay; the first automatic request, with a
				// null type, does not.
				if (mLoadType == CONSTANT.LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, TeacherAverageScoreResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					int dataSize = 0;
					if (mLoadType == CONSTANT.LoadType.load_more) {
						dataSize = mScores.size() + response.count;
					} else {
						mScores.clear();
						dataSize = response.count;
					}
					List<TeacherAverageScore> scores = response.data;
					if (scores != null) {
						mScores.addAll(scores);

						// Runs only while the teacher list is empty, so later filtered results
						// never shrink the popup choices.
						if (mTeachers.size() == 0) {
							initSelectTeacher();
						}
						
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						if(mScores.size() > 0){
							// 替换旧图表，避免切换老师后图表叠加
							mChartLayout.removeAllViews();
							mChartLayout.addView(buildChart(), lp);
						}else if(mChartLayout.getChildCount() > 0){
							mChartLayout.removeAllViews();
						}
					}
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, TeacherAverageScoreResponse errorResponse) {
				// Clears the loading flag and hides the progress overlay before the base handler
				// runs.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected TeacherAverageScoreResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Parses the raw body with mGson straight into the response type.
				return mGson.fromJson(rawJsonData, TeacherAverageScoreResponse.class);
			}
		};
		if(mExam != null){
			HttpManager.getInstance().getTeacherAverageScore(mExam, mTeId, resp);
		}
		
	}

	@Click({ R.id.classes_average_score_back, R.id.classes_average_score_select  })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.classes_average_score_back:
			// Leaves through backAction with the container id read in initArgs.
			backAction(mFragmentId);
			break;
		case R.id.classes_average_score_select:
			showTeacherPop(view);
			break;
		default:
			break;
		}
	}
	
	private PopupWindow mTeacherPopup;
	public void showTeacherPop(View v){
		// A second tap on the selector closes an open popup instead of opening another.
		if (mTeacherPopup != null && mTeacherPopup.isShowing()) {
			mTeacherPopup.dismiss();
		} else {
			// A new popup is built each time, so it reflects the current mTeachers.
			mTeacherPopup = initPopupWindowView("province");
			mTeacherPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
		}
	}
	
    @SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView(String type) {
        // 获取自定义布局文件的视图
        View popupWindow_view = mInflater.inflate(R.layout.dictionary_popup, null, false);
        ListView popListView = (ListView) popupWindow_view.findViewById(R.id.dictionary_popup_list);
        TeacherAdapter adapter = new TeacherAdapter();
        popListView.setAdapter(adapter);
        
        // Synthetic first entry labelled with mSelectAllStr; its teid is whatever the no-argument
        // Teacher constructor leaves, and it is sent as the filter when chosen.
        Teacher temp2 = new Teacher();
        temp2.temc = mSelectAllStr;
        List<Teacher> data = new ArrayList<Teacher>();
        data.add(temp2);
        data.addAll(mTeachers);
        adapter.setData(data);
        adapter.setActionCallBack(new TeacherAdapter.ActionCallBack() {

			@Override
			public void onItemClick(final Teacher teachers, int position) {
				// A selection becomes a fresh load_first request: it updates the filter and the
				// label, then closes the popup before loading.
				mLoadType = CONSTANT.LoadType.load_first;
					mTeId = teachers.teid;
					mSelectTeacher.setText(teachers.temc);
				mTeacherPopup.dismiss();
				getTeacherAverageScore();
			}
		});
        
        adapter.setData(data);
        
        int mItemHeight = BaseApplication.getResDimen(R.dimen.dictionary_item_height);
        
        int length = data.size();
        // One extra pixel per row covers the separator; for example, 5 entries at 40 px make 205
        // px, capped at half the screen height (960 px on a 1920 px screen).
        int itemHeight = mItemHeight + 1;
        int popHeight = itemHeight * length;
        if (popHeight > BaseApplication.mScreenHeight / 2) {
        	popHeight = BaseApplication.mScreenHeight / 2;
		}
        // The width leaves mPopMargin free on both sides, matching the x offset used in
        // showAsDropDown.
        PopupWindow popupWindow = new PopupWindow(popupWindow_view, BaseApplication.mScreenWidth - mPopMargin * 2, popHeight);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        // A background drawable is set so that, with outside touch enabled, a tap outside
        // dismisses the popup on older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
    
    public void initSelectTeacher(){
    	// With no scores there is nothing to offer, and mTeachers stays empty so a later load
    	// retries.
    	if(mScores == null || mScores.size() <= 0){
    		return ;
    	}
    	int N = mScores.size();
    	for(int i=0; i<N; i++){
    		TeacherAverageScore teacher = mScores.get(i);
    		// Each score row adds one Teacher, so a teid that appears in two rows is listed twice.
    		Teacher t = new Teacher(teacher.teid, teacher.jsmc);
    		mTeachers.add(t);
    		// When this teid is found, it becomes the preselected filter and the chart is reloaded
    		// for it; the other teachers are still added to the picker.
    		if("ac4739ba-9134-4cf0-be0d-7eab3cd1879e".equals(teacher.teid)){
    			mTeId = teacher.teid;
    			mSelectTeacher.setText(teacher.jsmc);
    			// Posted rather than called directly because this runs inside onSuccess while
    			// mIsLoading is still true; the posted reload runs after afterLoading has cleared
    			// it.
    			mHandler.post(new Runnable() {
    				public void run() {
    					getTeacherAverageScore();
    				}
    			});
    		}
    	}
    }
	

	public View buildChart() {
		ChartUtils chartUtils = new ChartUtils();
    	String[] myTitle = new String[] {mTitle};
    	int[] cls = new int[]{barColor};
        List<double[]> values = new ArrayList<double[]>();
        List<String[]> valueXs = new ArrayList<String[]>();
        // Tracks the highest average; the y-axis then runs to 10 above it, so a top score of 87.5
        // gives an upper bound of 97.5.
        double maxDouble = 0;
        if(mScores != null && mScores.size() > 0){
        	int N = mScores.size();
        	double[] doubleValues = new double[N];
        	String[] stringValues = new String[N];
        	for(int i=0; i<doubleValues.length; i++){
        		doubleValues[i] = mScores.get(i).pjf;
        		stringValues[i] = mScores.get(i).jsmc;
        		maxDouble = Math.max(doubleValues[i], maxDouble);
        	}
        	values.add(doubleValues);
        	valueXs.add(stringValues);
        }
        
        XYMultipleSeriesRenderer renderer = chartUtils.buildBarRenderer(cls);
        // The x range is fixed at 0 to 10, so with more teachers the rest are reached by
        // horizontal panning.
        chartUtils.setChartSettings(renderer, 
        		mTitle, "教师", "平均分", 
        		0, 10, 0, 10 + maxDouble, 
        		Color.GRAY, Color.LTGRAY);
        renderer.setBarSpacing(0.5);
        renderer.setXLabels(mScores.size() + 2);
        renderer.setYLabels(15);
        renderer.setShowGrid(true);
        // Zero automatic x labels means only the teacher-name labels added below are drawn.
        renderer.setXLabels(0);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(true, false);
        renderer.setXLabelsPadding(CommonUtil.dip2px(5));
        renderer.setLegendHeight(CommonUtil.dip2px(40));
        if(valueXs.size() > 0){
        	String[] values2 = valueXs.get(0);
        	for(int i=0; i<values2.length; i++){
        		// Teacher names are placed at x = 1 to N, one per bar, in mScores order.
        		renderer.addXTextLabel(i + 1, values2[i]);
        	}
        }
        // Panning is limited on x to 0 through N + N/2 using integer division, so 5 teachers give
        // 7; vertical panning is already off.
        renderer.setPanLimits(new double[] { 0, mScores.size() + (mScores.size() / 2), 0,
                0 });
        
        XYMultipleSeriesDataset dataset = chartUtils.buildBarDataset(myTitle, values);
    	return ChartFactory.getBarChartView(BaseApplication.mContext, dataset, renderer, BarChart.Type.DEFAULT);
    }

	@Override
	public void clear() {

	}
	
	/**
	 * Called on success and on failure, so both the loading flag and the progress overlay are
	 * always reset.
	 */
	public void afterLoading(){
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}
	
    /**
     * 初始化传递参数
     * @param bundle
     */
    public void initArgs(Bundle bundle) {
    	// A null bundle leaves the fields at their defaults, including a null exam that blocks
    	// requests.
    	if(bundle != null){
    		mFragmentId = bundle.getInt("fragment_id");
    		mExam = (Exam) bundle.getSerializable("exam");
    		mTitle = bundle.getString("title");
    	}
    }
}
