/*
 * Shows a line chart of class ranks across exams and lets the user pick a class from a drop-down.
 * add puts the exam and title in the argument bundle, hands over the class list through setClasses
 * and attaches the fragment. initArgs reads the bundle back, and once the views are bound initView
 * schedules getClassRankRange. That method requests ranks for mExam and mBjId, and its handler
 * refills mScores and swaps in a chart from buildChart. Picking a popup row sets mBjId and
 * reloads, and afterLoading clears the busy flag and progress bar after each request.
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
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.ClassRankRange;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.response.ClassRankRangeResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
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
 * 班级排名范围
 *
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.classes_average_score)
public class ClassRankRangeFragment extends BaseFragment {
	/**
	 * Tag under which add registers the fragment with the current activity.
	 */
	static final String TAG = "classes_rank_range";

	@ViewById(R.id.classes_average_score_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.classes_average_score_progress)
	RelativeLayout mProgressLayout;
	
	@ViewById(R.id.classes_average_score_title)
	TextView mTitleTxt;
	
	@ViewById(R.id.classes_average_score_chart_layout)
	RelativeLayout mChartLayout;

	@ViewById(R.id.classes_average_score_select)
	TextView mSelectClasses;

	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	
	@StringRes(R.string.select_all_class)
	String mSelectAllStr;

	/**
	 * True while the root view has not been built before; initView uses it to decide whether to
	 * set up the title and load data.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * Null until a class is picked, which sets load_first; only load_first shows the progress bar,
	 * and only load_more advances the paging offset.
	 */
	LoadType mLoadType;

	/**
	 * Class id sent with each request; stays -1 until the user picks a popup row.
	 */
	int mBjId = -1;

	LayoutInflater mInflater;
	
	/**
	 * One entry per class, each with that class's exam ranks in mx; buildChart draws one line per
	 * entry.
	 */
	List<ClassRankRange> mScores = new ArrayList<ClassRankRange>();
	
	Handler mHandler;

	List<Classes> mClasses;
	
	Exam mExam;

	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	String mTitle;
	
	/**
	 * The exam and title travel in the bundle so initArgs can restore them, while the class list
	 * is set directly on the new instance.
	 */
	public static void add(int containerViewId, String title, Exam exam, List<Classes> classes) {
		Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putSerializable("exam", exam);
        args.putString("title", title);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ClassRankRangeFragment_.class.getName(), args);
        ((ClassRankRangeFragment)fragment).setClasses(classes);
        ((BaseActivity)BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}
	
	public void setClasses(List<Classes> classes) {
		mClasses = classes;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler is needed by initView to post the delayed first request.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Kept so initPopupWindowView can inflate the popup layout later.
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// When mRootLayout already holds a view from an earlier creation, it is detached from its
		// old parent and returned again, and mIsFirstLoad turns false so initView neither resets
		// the title nor reloads.
		mIsFirstLoad = mRootLayout == null;
		if(mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		// The first request is posted 300 ms after the views are bound rather than run at once.
		if(mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getClassRankRange();
				}
			}, 300);
		}
	}
	
	private void getClassRankRange() {
		// Calls are ignored while a request is in flight; mIsLoading is set here and cleared only
		// in afterLoading.
		if(!mIsLoading) {
			
			// load_more moves start forward one page; any other type restarts at 0 with a
			// page-sized limit. With pageSize 10, two load_more calls from 0 give start 10, then
			// 20.
			if (mLoadType == LoadType.load_more) {
				start += pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;
			 
			BaseListJsonHandler<ClassRankRangeResponse> response = new BaseListJsonHandler<ClassRankRangeResponse>() {
				private static final long serialVersionUID = 1L;
				
				@Override
				public void onStart() {
					if(mLoadType == LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, ClassRankRangeResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					// Except for load_more, old rows and the chart are dropped first, so a null
					// data list leaves the chart area empty.
					if (CommonUtil.responseSuccess(response)) {
						int total = 0;
						if (mLoadType == LoadType.load_more) {
							total = mScores.size() + response.count;
						} else {
							mScores.clear();
							mChartLayout.removeAllViews();
						}
						List<ClassRankRange> list = response.data;
						if (list != null) {
							mScores.addAll(list);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							// A chart is built from all rows in mScores and replaces the one in the
							// chart layout, filling it.
							mChartLayout.removeAllViews();
							mChartLayout.addView(buildChart(), lp);
						}
					} else {
						// A failed result code shows the server's message as a toast; a null
						// response shows nothing.
						if (response != null) {
							BaseApplication.showToast(response.getErrMsg());
						}
					}
					
					// Runs after every success-path outcome so another load can start.
					afterLoading();
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						ClassRankRangeResponse errorResponse) {
					// The busy flag and progress bar are reset before the base handler processes
					// the failure.
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData,
							errorResponse);
				}
	
				@Override
				protected ClassRankRangeResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					// The raw JSON body is turned straight into a ClassRankRangeResponse.
					return mGson.fromJson(rawJsonData,
							ClassRankRangeResponse.class);
				}
	
			};
			// The request is sent only when an exam came in the arguments.
			if (mExam != null) {
				HttpManager.getInstance().getClassRankRange(mExam, mBjId, response);
			}
		}
	}
	
	@Click({R.id.classes_average_score_back, R.id.classes_average_score_select})
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.classes_average_score_back:
			// Goes back using the container id read in initArgs.
			backAction(mFragmentId);
			break;
		case R.id.classes_average_score_select:
			showClassesPop(view);
			break;
		}
	}
	
	private PopupWindow mClassesPopup;
	
	/**
	 * Tapping the selector toggles the popup; each opening builds a new popup, so its rows reflect
	 * mClasses at that moment.
	 */
	public void showClassesPop(View v) {
		if(mClassesPopup != null && mClassesPopup.isShowing()) {
			mClassesPopup.dismiss();
		} else {
			mClassesPopup = initPopupWindowView("province");
			// The popup drops under the selector, shifted right by mPopMargin and down by 1 dp.
			mClassesPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
		}
	}
	
	int mPopMargin = CommonUtil.dip2px(5);
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView(String type) {
		// 获取自定义布局文件dictionary_popup.xml的视图  
        View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null,
                false);
        // 获取listview  
        ListView listView = (ListView) popupLayout  
                .findViewById(R.id.dictionary_popup_list);  
        // 设置自定义Adapter  
        ClassesAdapter adapter = new ClassesAdapter();
        listView.setAdapter(adapter);
        // The first row is a select-all entry named from a string resource; its id is whatever a
        // new Classes object holds.
        Classes all = new Classes();
        all.bjmc = mSelectAllStr;
        List<Classes> data = new ArrayList<Classes>();
        data.add(all);
        // mClasses is set through add or setClasses; it is absent after the system re-creates the fragment.
        if (mClasses != null) {
            data.addAll(mClasses);
        }
        adapter.setData(data);
        
        adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {
			
			@Override
			public void onItemClick(Classes classes, int position) {
				// Picking a row sets load_first so the old chart is replaced, shows the chosen
				// name, closes the popup and reloads for that class id.
				mLoadType = LoadType.load_first;
				mBjId = classes.bjid;
				mSelectClasses.setText(classes.bjmc);
				mClassesPopup.dismiss();
				getClassRankRange();
			}
		});
        // Each row counts one extra pixel; height is capped at half the screen. With 48 px rows
        // and 4 entries the popup is 196 px unless half the screen is smaller.
        int itemHeight = BaseApplication.getResDimen(R.dimen.dictionary_item_height) + 1;
        int popHeight = Math.min(BaseApplication.mScreenHeight / 2,itemHeight * data.size());
        // 创建PopupWindow对象，指定宽度和高度
        PopupWindow popup = new PopupWindow(popupLayout, BaseApplication.mScreenWidth - mPopMargin * 2, popHeight);  
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true);  
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // close the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());  
        popup.setOutsideTouchable(true);  
        return popup;
	}
	
	/**
	 * Builds one line per class from mScores, with x positions 1..n for its exams and y values its
	 * ranks, and returns a chart view.
	 */
	public View buildChart() {
		ChartUtils utils = new ChartUtils();
		
		int size =  mScores.size();
		
		String[] titles = new String[size];
		List<double[]> xValues = new ArrayList<double[]>();
		List<double[]> yValues = new ArrayList<double[]>();
		
		List<String[]> stringValues = new ArrayList<String[]>();
		
		String[] mColorArray = BaseApplication.mContext.getResources()
				.getStringArray(R.array.theme_color);
		
		int colorLength = mColorArray.length;
		int[] colors = new int[size];
		PointStyle[] styles = new PointStyle[size];

		double maxScore = 0;
		
		for (int i = 0; i < size; i++) {
			List<Exam> mx = mScores.get(i).mx;
			int length = mx.size();
			titles[i] = mScores.get(i).bjmc;
			// Classes beyond the theme color array are drawn in black; with 5 colors, the sixth
			// class and later are black.
			if(i < colorLength) {
				colors[i] = Color.parseColor(mColorArray[i]);
			} else {
				colors[i] = Color.BLACK;
			}
			styles[i] = PointStyle.CIRCLE;
			
			double[] xArray = new double[length];
			double[] yArray = new double[length];
			
			String[] xStrArray = new String[length];
			
			for (int j = 0; j < length; j++) {
				xArray[j] = j + 1;
				yArray[j] = mx.get(j).pm;
				// Tracks the largest rank over all classes to size the y axis.
				maxScore = Math.max(yArray[j], maxScore);
				xStrArray[j] = mx.get(j).ksmc;
			}
			xValues.add(xArray);
			yValues.add(yArray);
			stringValues.add(xStrArray);
		}
		
		XYMultipleSeriesRenderer renderer = utils.buildLineRenderer(colors, styles);
		// The visible x range is 0..6 and the y range is 0 to 1.5 times the largest rank, so a
		// largest rank of 20 gives 0..30.
		utils.setChartSettings(renderer, mTitle, "", "名次",
				0, 6, 0, maxScore / 2 + maxScore, Color.GRAY,
				Color.LTGRAY);
		
		renderer.setXLabels(mScores.size() + 2);
		renderer.setYLabels((int)maxScore);
		renderer.setShowGrid(true);
		// Zero numeric x labels leaves only the exam-name text labels added below.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		// Panning is allowed horizontally only.
		renderer.setPanEnabled(true, false);
		renderer.setLegendHeight(CommonUtil.dip2px(40));
		renderer.setXLabelsAngle(30);
		

		// x轴标签取第一个班级的考试名称
		String[] xStr = stringValues.isEmpty() ? new String[0] : stringValues.get(0);
		for (int i = 0; i < xStr.length; i++) {
			renderer.addXTextLabel(i + 1, xStr[i]);
		}
		// Horizontal panning is limited to 0 .. (number of exams + 2). Vertical panning is
		// disabled by setPanEnabled.
		renderer.setPanLimits(new double[] { 0, xStr.length + 2, 0, 0 });
		// Series titles, x arrays and y arrays share the same class order as mScores.
		XYMultipleSeriesDataset dataset = utils.buildDataset(titles, xValues, yValues);

		View v = ChartFactory.getLineChartView(BaseApplication.mContext, dataset, renderer);
		return v;
	}

	/**
	 * Called after each finished request to allow the next load and hide the progress bar.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}
	

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle args) {
		// Keys must match those written by add.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mExam = (Exam) args.getSerializable("exam");
			mTitle = args.getString("title");
		}
	}
}
