/*
 * Fetches per-question SubjectWrongStatic rows for one exam, which can be narrowed to one class,
 * and draws them as a bar chart. add builds the fragment from its arguments and the class list,
 * initArgs restores the exam and title, and initView sets the title and schedules the first
 * request 300 ms later. getSubjectWrongStatic is guarded by mIsLoading; on success its handler
 * replaces mScores and rebuilds the chart through buildChart, and afterLoading then clears the
 * guard. Choosing a class in the popup sets mBjId and repeats the request.
 */
package com.landabex.CePing;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint.Align;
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
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.SubjectWrongStatic;
import com.minobex.landabex.mode.response.SubjectWrongStaticResponse;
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

@SuppressLint("InflateParams")
@EFragment(R.layout.classes_average_score)
public class SubjectWrongStaticFragment extends BaseFragment {

	/**
	 * Instantiates the generated subclass by class name with the arguments bundle; the class list
	 * goes in through setClasses and is held only in the field.
	 */
	public static void add(int resourceContainer, String title, Exam exam,List<Classes> classes) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", resourceContainer);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		
        // 通过反射 Fragment 的完整类名创建实例
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, SubjectWrongStaticFragment_.class.getName(), args);
		((SubjectWrongStaticFragment)fragment).setClasses(classes);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(resourceContainer, fragment, TAG);
    }
    
	
	
	@ViewById(R.id.classes_average_score_chart_layout)
	RelativeLayout mChartLayout;

	@ViewById(R.id.classes_average_score_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.classes_average_score_title)
	TextView mTitleTxt;  
	

	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	
	@ViewById(R.id.classes_average_score_progress)
	RelativeLayout mProgressLayout;
	
	/**
	 * Recomputed in onCreateView; initView does its setup only while this is true, so a reused
	 * view is not set up twice.
	 */
	boolean mIsFirstLoad = true;
	
	/**
	 * Stays null until a class is picked; a null value takes the reset branch of
	 * getSubjectWrongStatic and skips the progress layout in onStart, which shows it only for
	 * load_first.
	 */
	CONSTANT.LoadType mLoadType;

	Exam mExam;
	String mTitle;
	@ViewById(R.id.classes_average_score_select)
	TextView mSelectClasses;
	/**
	 * Class id sent with each request; it stays -1 until a popup row is picked.
	 */
	int mBjId = -1;
	@StringRes(R.string.select_all_class)
	String mSelectAllStr;
	List<Classes> mClasses;
	private PopupWindow mClassesPopup;
	LayoutInflater mInflater;
	
	public void setClasses(List<Classes> classes){
		this.mClasses = classes;
	}
	
	
	Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate for the delayed first request; it binds to the calling
		// main thread's looper.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater=inflater;
		
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);

		// A null root means this is the first creation. On reuse the root is detached by clearing
		// every child of its former parent, so it can be attached again.
		mIsFirstLoad = (mRootLayout == null);
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// A null listener still makes the root clickable, so taps stop here instead of
			// reaching views below it.
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getSubjectWrongStatic();
				}
			}, 300);

		}

	}

	private void getSubjectWrongStatic() {

		if (mIsLoading) {
			return;
		}
		
		// Only load_more advances start by one page, for example from 0 to 20 with a pageSize of
		// 20; every other type resets start to 0 and limit to pageSize.
		if (mLoadType == LoadType.load_more) {
			start += pageSize;
		} else {
			start = 0;
			limit = pageSize;
		}
		// Cleared only in afterLoading, which both onSuccess and onFailure call; with no exam it
		// is never cleared, and later calls return at once.
		mIsLoading = true;
		BaseListJsonHandler<SubjectWrongStaticResponse> response = new BaseListJsonHandler<SubjectWrongStaticResponse>() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onStart() {
				if (mLoadType == LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SubjectWrongStaticResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (mLoadType == LoadType.load_more) {
						if (mScores.size() == response.count) {
						}
					} else {
						// Any reload other than load_more drops the old rows and the old chart
						// view.
						mScores.clear();
						mChartLayout.removeAllViews();
					}

					List<SubjectWrongStatic> list = response.data;
					if (list != null) {
						mScores.addAll(list);
					
						// The chart is rebuilt only when rows exist; an empty or null result
						// leaves the chart area empty.
						if(mScores.size()>0){
							// The chart is replaced with a new view that fills the layout, built
							// from all rows now in mScores.
							mChartLayout.removeAllViews();
							RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
							mChartLayout.addView(buildChart(),lp);
						}
					}

					
				} else {
					if (response != null) {
						BaseApplication.showToast(response.getErrMsg());
					}
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SubjectWrongStaticResponse errorResponse) {
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected SubjectWrongStaticResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, SubjectWrongStaticResponse.class);
			}

		};

		if (mExam != null) {
			HttpManager.getInstance().getSubjectWrongStatic(mExam,mBjId,response);
		} 
	}

	List<SubjectWrongStatic> mScores=new ArrayList<SubjectWrongStatic>();
	
	
	@Click({ R.id.classes_average_score_back, R.id.classes_average_score_select })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.classes_average_score_back:
			backAction(mFragmentId);
			break;
		case R.id.classes_average_score_select:
			showClassesPop(view);
			break;
			
		default:
			break;
		}
	}

	int mPopMargin=CommonUtil.dip2px(5);
	/**
	 * Toggles the class popup, building a fresh window from the current mClasses on each open.
	 */
	public void showClassesPop(View v) {
		if (mClassesPopup != null && mClassesPopup.isShowing()) {
			mClassesPopup.dismiss();
		} else {

			mClassesPopup = initPopupWindowView("province");

			mClassesPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
		}
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView(String type) {
		// 获取自定义布局文件dictionary_popup的视图
		View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null, false);

		ListView listView = (ListView) popupLayout.findViewById(R.id.dictionary_popup_list);

		final ClassesAdapter adapter = new ClassesAdapter();
		listView.setAdapter(adapter);
		Classes classes=new Classes();
		classes.bjmc=mSelectAllStr;
		List<Classes> list=new ArrayList<Classes>();
		list.add(classes);
		// Only the first row is listed if setClasses was never called with a list.
		if (mClasses != null) {
			list.addAll(mClasses);
		}
		adapter.setData(list);
		adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {

			@Override
			public void onItemClick(Classes classes, int position) {
				// A pick reloads as a first load for that class; if a request is still running,
				// getSubjectWrongStatic returns at once and only the label changes.
				mLoadType=LoadType.load_first;
				mBjId=classes.bjid;
				mSelectClasses.setText(classes.bjmc);
				mClassesPopup.dismiss();
				getSubjectWrongStatic();
			}
		});

		int itemHeight=BaseApplication.getResDimen(R.dimen.dictionary_item_height);
		// 高度不超过屏幕的一半
		int popupHeight=BaseApplication.mScreenHeight /2;
		
		// Each row gets one extra pixel: an itemHeight of 40 with three classes plus the all row
		// gives 164 px, capped at half the screen height.
		popupHeight=Math.min(popupHeight,(itemHeight+1)*list.size());
		
		// The width leaves mPopMargin on both sides, matching the x offset in showAsDropDown.
		PopupWindow popup = new PopupWindow(popupLayout, BaseApplication.mScreenWidth-mPopMargin*2, popupHeight);

		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popup.setFocusable(true);
		// With a background set and outside touches allowed, a touch outside dismisses the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		// 添加外部点击事件
		popup.setOutsideTouchable(true);

		return popup;
	}

	int barColor = BaseApplication.getResColor(R.color.bar_chart_color);
	
	/**
	 * Relies on mScores being non-empty, as onSuccess checks before calling it, because
	 * strValues.get(0) needs the single series built below.
	 */
	public View buildChart()
	{
		ChartUtils utils=new ChartUtils();
        String[] titles = new String[] { mTitle };
        int[] colors = new int[] { barColor };
        
        List<double[]> values = new ArrayList<double[]>();
    	List<String[]> strValues = new ArrayList<String[]>();
    	double max=0;
    	if(mScores!=null&&mScores.size()>0){
    		int len=mScores.size();
    		double[] arr=new double[len];
    		String[] str=new String[len];
    		for(int i=0;i<arr.length;i++){
    			// Each bar's height is the row's cws value, and its stid becomes the x label.
    			arr[i]=mScores.get(i).cws;
    			max=Math.max(arr[i], max);
    			str[i]=mScores.get(i).stid;
    		}
    		
        	values.add(arr);
        	strValues.add(str);
    	}
	    
	    XYMultipleSeriesRenderer renderer = utils.buildBarRenderer(colors);
	    
	    // The y axis runs from 0 to 10 above the largest value: cws values of 40, 75 and 60 give a
	    // max of 75 and a range of 0 to 85. The x axis initially shows 0 to 10.
	    utils.setChartSettings(renderer, mTitle,"题号", "正确率",0,10, 0, 10+max,
	        Color.GRAY, Color.LTGRAY);
	    renderer.setBarSpacing(0.5);
	    renderer.setXLabels(mScores.size()+2);
	    renderer.setYLabels(15);
	    renderer.setShowGrid(true);
	    // Setting zero numeric x labels replaces the earlier count, so only the stid text labels
	    // added below appear.
	    renderer.setXLabels(0);
	    renderer.setXLabelsAlign(Align.CENTER);
	    renderer.setYLabelsAlign(Align.LEFT);
	    renderer.setPanEnabled(true, false);
	    String[] xStr=strValues.get(0);
	    for(int i=0;i<xStr.length;i++){
	    	 // Bars sit at x = 1..n, so the first row's label is at 1 and x = 0 stays empty.
	    	 renderer.addXTextLabel(i+1, xStr[i]);
	    }
		// Horizontal panning stays within 0 to n+2, where n is the row count; vertical panning is
		// turned off by setPanEnabled above.
		renderer.setPanLimits(new double[] {0, mScores.size()+2, 0, 0 });
	    XYMultipleSeriesDataset dataset = utils.buildBarDataset(titles, values);
	    
	    return ChartFactory.getBarChartView(BaseApplication.mContext, dataset, renderer, BarChart.Type.DEFAULT);
	}
	

	/**
	 * Clears the loading guard and hides the progress layout; this screen has no list footer or
	 * pull-to-refresh view to stop.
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
		if(args!=null){
			// The keys match those that add writes; mFragmentId is passed to backAction when the
			// back button is pressed.
			mFragmentId=args.getInt("fragment_id");
			mExam = (Exam) args.getSerializable("exam");
			mTitle=args.getString("title");
		}
	}

	final static String TAG = "classes_average_score";

}
