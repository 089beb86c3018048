/*
 * Shows a bar chart of per-item zql values for one exam and lets the user pick a class from a
 * dropdown popup to reload it. add puts the arguments in a Bundle, creates the generated
 * SubjectCollectRateFragment_ subclass, hands it the class list by a direct call, and adds it to
 * the current activity. After the views are bound the first time, a load is posted 300 ms later.
 * getSubjectCollectRate sends the request, and on success it fills mScores and rebuilds the chart
 * inside mChartLayout. Picking a class sets mBjId and reloads with load_first, and mIsLoading
 * blocks overlapping requests until afterLoading clears it.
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
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.SubjectCollectRate;
import com.minobex.landabex.mode.response.SubjectCollectRateResponse;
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
public class SubjectCollectRateFragment extends BaseFragment {

	/**
	 * Used by add as the tag under which the fragment is added.
	 */
	static final String TAG = "classes_average_score";

	@ViewById(R.id.classes_average_score_select)
	TextView mSelectClasses;

	@ViewById(R.id.classes_average_score_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.classes_average_score_chart_layout)
	RelativeLayout mChartLayout;

	@ViewById(R.id.classes_average_score_progress)
	RelativeLayout mProgressLayout;

	@ViewById(R.id.classes_average_score_title)
	TextView mTitleTxt;

	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;

	@StringRes(R.string.select_all_class)
	String mSelectAllStr;

	Handler mHandler;
	LayoutInflater mInflater;
	List<Classes> mClasses;
	/**
	 * Set again in onCreateView: true only when no root layout has been kept from an earlier view.
	 */
	boolean mIsFirstLoad = true;

	/* 选中班级班级ID */
	int mBjId = -1;

	Exam mExam;
	String mStlx;
	String mTitle;
	CONSTANT.LoadType mLoadType;

	/**
	 * Holds the rows that buildChart draws; a successful reload that is not load_more clears it
	 * first.
	 */
	List<SubjectCollectRate> mScores = new ArrayList<SubjectCollectRate>();

	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	/**
	 * Used as the popup's horizontal offset, and subtracted once for each side from the popup
	 * width.
	 */
	int mPopMargin = CommonUtil.dip2px(5);
	private PopupWindow mClassesPopup;
	int barColor = BaseApplication.getResColor(R.color.bar_chart_color);

	public static void add(int containerViewId, String title, String stlx,
			Exam exam, List<Classes> classes) {
		// 新建一个Fragment，并且传递Argument参数
		Bundle mBundle = new Bundle();
		// These keys must match the ones read back in initArgs.
		mBundle.putInt("fragment_id", containerViewId);
		mBundle.putSerializable("exam", exam);
		mBundle.putString("type", stlx);
		mBundle.putString("title", title);
		SubjectCollectRateFragment fragment = (SubjectCollectRateFragment) Fragment
				.instantiate(BaseApplication.mContext,
						SubjectCollectRateFragment_.class.getName(), mBundle);
		// The class list is not put in the Bundle; it reaches the fragment only through this call.
		fragment.setClasses(classes);
		((BaseActivity) BaseApplication.mCurrentActivity).add(
				containerViewId, fragment, TAG);
	}

	public void setClasses(List<Classes> classes) {
		mClasses = classes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created in onCreate, so it posts to the main thread's looper; initView uses it for the
		// delayed first load.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// When a root layout already exists, it is detached from its old parent so it can be
		// returned again, and initView then skips the reload.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null)
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle arguments) {

		if (arguments != null) {
			mFragmentId = arguments.getInt("fragment_id");

			mExam = (Exam) arguments.getSerializable("exam");
			mTitle = arguments.getString("title");
			mStlx = arguments.getString("type");

		}
	}

	@AfterViews
	public void initView() {
		// Runs only for a fresh view, so returning to a kept view does not fetch the data again.
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					getSubjectCollectRate();
				}
			}, 300);
		}
	}

	private void getSubjectCollectRate() {
		// Paging state comes from the base class: load_more moves start forward by pageSize (0 to
		// 20 when pageSize is 20), and any other type, including the null used on the first load,
		// resets start to 0 and limit to pageSize.
		if (!mIsLoading) {
			if (mLoadType == CONSTANT.LoadType.load_more) {
				start = start + pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;

			BaseListJsonHandler<SubjectCollectRateResponse> response = new BaseListJsonHandler<SubjectCollectRateResponse>() {
				private static final long serialVersionUID = 1L;

				@Override
				public void onStart() {
					// mLoadType is still null on the initial load, so the progress bar appears
					// only for reloads started from the popup.
					if (mLoadType == CONSTANT.LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse,
						SubjectCollectRateResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse,
							response);
					if (CommonUtil.responseSuccess(response)) {
						int count = 0;
						if (mLoadType == CONSTANT.LoadType.load_more) {
							count = mScores.size() + response.count;
						} else {
							// A reload that is not load_more replaces the old rows and removes the
							// old chart.
							mScores.clear();
							mChartLayout.removeAllViews();
						}
						List<SubjectCollectRate> data = response.data;
						if(data != null){
							mScores.addAll(data);
							// The chart is rebuilt only when there are rows; an empty reload
							// leaves the chart area blank.
							if (mScores.size() > 0) {
								mChartLayout.removeAllViews();
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								mChartLayout.addView(buildChart(), lp);
							}
						}
					} else {
						// The error message is shown only when a response object was parsed.
						if (response != null) {
							BaseApplication.showToast(response.getErrMsg());
						}
					}
					// Clears the loading flag whatever the result, so that later requests can run.
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						SubjectCollectRateResponse errorResponse) {
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData,
							errorResponse);
				}

				@Override
				protected SubjectCollectRateResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					// Both success and failure bodies are parsed with mGson into the same response
					// type.
					return mGson.fromJson(rawJsonData,
							SubjectCollectRateResponse.class);
				}
			};

			// The request is sent only when an exam was passed in the arguments.
			if (mExam != null) {
				HttpManager.getInstance().getSubjectCollectRate(mExam, mStlx,
						mBjId, response);
			}
		}
	}

	@Click({ R.id.classes_average_score_back, R.id.classes_average_score_select })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.classes_average_score_back:
			backAction(mFragmentId);
			break;
		case R.id.classes_average_score_select:
			showClassesPop(v);
			break;
		}
	}

	public void showClassesPop(View v) {
		// Tapping the selector again while the popup is open closes it.
		if (mClassesPopup != null && mClassesPopup.isShowing()) {
			mClassesPopup.dismiss();
		} else {
			// The popup is rebuilt on each opening, so it lists the current contents of mClasses.
			mClassesPopup = initPopupWindowView("province");
			mClassesPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
		}
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView(String type) {
		View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null,
				false);

		ListView listView = (ListView) popupLayout
				.findViewById(R.id.dictionary_popup_list);
		final ClassesAdapter adapter = new ClassesAdapter();
		listView.setAdapter(adapter);
		// A synthetic first entry is labelled mSelectAllStr, and its bjid is whatever a new
		// Classes holds. When mClasses was never set through setClasses, only this entry is
		// listed.
		Classes mAll = new Classes();
		mAll.bjmc = mSelectAllStr;
		List<Classes> data = new ArrayList<Classes>();
		data.add(mAll);
		if (mClasses != null)
			data.addAll(mClasses);
		adapter.setData(data);
		adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {
			@Override
			public void onItemClick(Classes classes, int position) {
				// A class choice counts as a first load: paging resets and the progress bar shows.
				mLoadType = CONSTANT.LoadType.load_first;
				mBjId = classes.bjid;
				mSelectClasses.setText(classes.bjmc);
				mClassesPopup.dismiss();
				getSubjectCollectRate();
			}
		});
		// Example: with a 48 px item height (49 after the +1) and 5 entries, the height is 245 px,
		// capped at half the screen height (960 on a 1920 px screen).
		int mItem = BaseApplication.getResDimen(R.dimen.dictionary_item_height) + 1;
		int popHeight = Math.min(BaseApplication.mScreenHeight / 2, (data.size())
				* mItem);
		PopupWindow popup = new PopupWindow(popupLayout,
				BaseApplication.mScreenWidth - (mPopMargin *2), popHeight);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setFocusable(true);
		// On older Android versions a non-null background is needed for outside touches to dismiss
		// the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		return popup;
	}

	/**
	 * Builds one bar series: bar heights come from zql and the bar labels from stid.
	 */
	public View buildChart() {
		ChartUtils utils = new ChartUtils();
		String[] titles = new String[]{mTitle};
		int[] colors = new int[] { barColor};
		List<double[]> values = new ArrayList<double[]>();
		List<String[]> xValues = new ArrayList<String[]>();
		double maxX = 0;
		if (mScores != null && mScores.size() > 0) {
			double[] scores = new double[mScores.size()];
			String[] stids  = new String[mScores.size()];
			for (int i = 0; i < scores.length; i++) {
				scores[i] = mScores.get(i).zql;
				// The largest value sets the top of the y-axis: with a maximum of 85, the y range
				// is 0 to 95.
				maxX = Math.max(scores[i], maxX);
				stids[i] = mScores.get(i).stid;
			}
			values.add(scores);
			xValues.add(stids);
		}

		// Creating the renderer
		XYMultipleSeriesRenderer renderer = utils.buildBarRenderer(colors);

		// The x window starts at 0 to 10, so the user pans sideways to reach further bars.
		utils.setChartSettings(renderer, mTitle, "题号", "正确率", 0, 10,
				0, 10 + maxX, Color.GRAY, Color.LTGRAY);
		renderer.setXLabels(mScores.size() + 2);
		renderer.setYLabels(15);
		renderer.setShowGrid(true);
		// This later call replaces the count set above, so numeric x labels are turned off and
		// only the text labels added below appear.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setPanEnabled(true, false);

		String[] xLablesStr = xValues.get(0);
		for (int i = 0; i < xLablesStr.length; i++) {
			// Labels start at x = 1, matching the bar positions in the dataset.
			renderer.addXTextLabel(i + 1, xLablesStr[i]);
		}

		// Horizontal panning stops at n + n/2, using integer division: 7 bars give a limit of 10.
		renderer.setPanLimits(new double[] { 0, mScores.size() + (mScores.size()/2), 0, 0 });

		// Creating a dataset to hold each series
		XYMultipleSeriesDataset dataset = utils.buildBarDataset(titles, values);

		// Creating the bar chart view from the dataset and renderer
		return ChartFactory.getBarChartView(BaseApplication.mContext, dataset,
				renderer, BarChart.Type.DEFAULT);

	}

	/**
	 * Both the success and failure callbacks call this to end a request.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

}
