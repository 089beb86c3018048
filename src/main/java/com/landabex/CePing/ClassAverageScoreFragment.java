/*
 * Fetches the class and grade averages of one exam and draws them as paired bars, with a popup
 * that narrows the request to one class. add() puts the id, exam and title in the Bundle for
 * initArgs and sets the class list on the instance. initView posts the first request 300 ms later.
 * Each successful reply replaces mScores and the chart that buildChart draws from it. Choosing a
 * class in the popup stores its bjid in mBjId and requests again. The mIsLoading flag, cleared by
 * afterLoading on success and failure, keeps one request running at a time.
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
import com.minobex.landabex.mode.ClassAverageScore;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.response.ClassAverageScoreResponse;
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
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * 班级平均分: each class's average (pjf) beside the grade average (njf), as a bar chart, filterable
 * by class. The class list is set on the instance by add(), not carried in the Bundle.
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.classes_average_score)
public class ClassAverageScoreFragment extends BaseFragment {

	static final String TAG = "class_average_score";

	@ViewById(R.id.classes_average_score_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.classes_average_score_title)
	TextView mTitleTxt;
	@ViewById(R.id.classes_average_score_chart_layout)
	RelativeLayout mChartLayout;
	@ViewById(R.id.classes_average_score_select)
	TextView mSelectClasses;
	@ViewById(R.id.classes_average_score_progress)
	RelativeLayout mProgressLayout;
	@StringRes(R.string.select_all_class)
	String mSelectAllStr;

	LoadType mLoadType;
	String mTitle;
	Exam mExam;
	boolean mIsFirstLoad = true;
	List<Classes> mClasses;
	Handler mHandler;
	LayoutInflater mInflater;
	/** Class filter sent with each request; -1 means all classes. */
	int mBjId = -1;
	/**
	 * Horizontal offset of the popup from the select view; it is also taken off each side of the
	 * popup's width.
	 */
	int mPopMargin = CommonUtil.dip2px(5);
	/**
	 * Field initialisers read these colours when the fragment is constructed, so the application
	 * resources must be available then.
	 */
	int barColor = BaseApplication.getResColor(R.color.bar_chart_color);
	int gradeColor = BaseApplication.getResColor(R.color.orange_corner_line);
	private PopupWindow mClassesPopup;

	/**
	 * Rows of the last successful reply, in server order; buildChart reads them by index.
	 */
	List<ClassAverageScore> mScores = new ArrayList<ClassAverageScore>();

	public static void add(int fragmentId, String title, Exam exam, List<Classes> classes) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		ClassAverageScoreFragment f = (ClassAverageScoreFragment) Fragment.instantiate(
				BaseApplication.mContext, ClassAverageScoreFragment_.class.getName(), args);
		// The cast works because ClassAverageScoreFragment_ extends this class. The class list
		// stays on the instance because the Bundle carries only the id, exam and title.
		f.setClasses(classes);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, f, TAG);
	}

	public void setClasses(List<Classes> classes) {
		this.mClasses = classes;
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for initPopupWindowView, so the popup can be built only after the view has been
		// created.
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On a later pass the earlier view is detached and returned, and initView skips all setup.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);
			// The label starts on the all-classes text, matching mBjId's initial -1.
			mSelectClasses.setText(mSelectAllStr);
			mLoadType = LoadType.load_first;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getClassAverageScore();
				}
			}, 300);
		}
	}

	private void getClassAverageScore() {
		// Skipped while a request is running or when no exam arrived in the arguments.
		if (mIsLoading || mExam == null) {
			return;
		}
		mIsLoading = true;
		BaseListJsonHandler<ClassAverageScoreResponse> response = new BaseListJsonHandler<ClassAverageScoreResponse>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStart() {
				if (mLoadType == LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					ClassAverageScoreResponse resp) {
				super.onSuccess(statusCode, headers, rawJsonResponse, resp);
				// The views are gone when the user left before the reply came.
				if (mChartLayout == null) {
					mIsLoading = false;
					return;
				}
				if (CommonUtil.responseSuccess(resp)) {
					mScores.clear();
					if (resp.data != null) {
						mScores.addAll(resp.data);
					}
					// The old chart is replaced, so switching class never stacks two charts.
					mChartLayout.removeAllViews();
					// With no rows, the chart area stays empty after the old chart is removed.
					if (mScores.size() > 0) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						mChartLayout.addView(buildChart(), lp);
					}
				} else if (resp != null) {
					BaseApplication.showToast(resp.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ClassAverageScoreResponse resp) {
				// Cleared on failure too; otherwise the guard would block every later request,
				// including class picks.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, resp);
			}

			@Override
			protected ClassAverageScoreResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, ClassAverageScoreResponse.class);
			}
		};
		HttpManager.getInstance().getClassAverageScore(mExam, mBjId, response);
	}

	/**
	 * Two bar series: the class averages and the grade average, one pair per class at x = 1..n.
	 */
	public View buildChart() {
		ChartUtils utils = new ChartUtils();
		int n = mScores.size();
		double[] classValues = new double[n];
		double[] gradeValues = new double[n];
		// max starts at 0, so the y range never drops below 0 to 10.
		double max = 0;
		for (int i = 0; i < n; i++) {
			classValues[i] = mScores.get(i).pjf;
			gradeValues[i] = mScores.get(i).njf;
			max = Math.max(max, Math.max(classValues[i], gradeValues[i]));
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(classValues);
		values.add(gradeValues);
		String[] titles = new String[] { "班级平均分", "年级平均分" };
		XYMultipleSeriesRenderer renderer = utils.buildBarRenderer(new int[] { barColor, gradeColor });
		// The visible x range is 0 to n + 1 but no wider than 10, so at most nine classes show
		// before panning. The y range tops out 10 above the highest average; for example, a top
		// score of 92.5 gives 102.5.
		utils.setChartSettings(renderer, mTitle, "班级", "平均分", 0, Math.min(10, n + 1), 0, 10 + max, Color.GRAY, Color.LTGRAY);
		renderer.setBarSpacing(0.5);
		renderer.setYLabels(15);
		renderer.setShowGrid(true);
		// Zero numeric x labels leaves only the class names added below, at x = i + 1 under the
		// matching bars.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		// Panning is horizontal only, so classes beyond the visible range are reached by dragging
		// sideways.
		renderer.setPanEnabled(true, false);
		renderer.setLegendHeight(CommonUtil.dip2px(40));
		for (int i = 0; i < n; i++) {
			renderer.addXTextLabel(i + 1, mScores.get(i).bjmc);
		}
		// Panning stops left of 0 and right of n + n/2 + 1, using integer division; for example,
		// 12 classes allow panning up to 19.
		renderer.setPanLimits(new double[] { 0, n + (n / 2) + 1, 0, 0 });
		XYMultipleSeriesDataset dataset = utils.buildBarDataset(titles, values);
		return ChartFactory.getBarChartView(BaseApplication.mContext, dataset, renderer, BarChart.Type.DEFAULT);
	}

	public void showClassesPop(View v) {
		// Toggles the popup: a showing popup is closed, and otherwise a fresh one is built each
		// time from the current mClasses.
		if (mClassesPopup != null && mClassesPopup.isShowing()) {
			mClassesPopup.dismiss();
		} else {
			mClassesPopup = initPopupWindowView();
			mClassesPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
		}
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView() {
		View view = mInflater.inflate(R.layout.dictionary_popup, null, false);
		ListView listView = (ListView) view.findViewById(R.id.dictionary_popup_list);
		ClassesAdapter adapter = new ClassesAdapter();
		listView.setAdapter(adapter);
		// An extra first entry, labelled with the all-classes text, comes before the real classes;
		// picking it sends its bjid like any other entry.
		Classes allClasses = new Classes();
		allClasses.bjmc = mSelectAllStr;
		List<Classes> classes = new ArrayList<Classes>();
		classes.add(allClasses);
		if (mClasses != null) {
			classes.addAll(mClasses);
		}
		adapter.setData(classes);
		adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {
			@Override
			public void onItemClick(Classes item, int i) {
				// load_first makes the progress layout show while the filtered data loads.
				mLoadType = LoadType.load_first;
				mBjId = item.bjid;
				// The label changes before the request, whether or not the request later succeeds.
				mSelectClasses.setText(item.bjmc);
				mClassesPopup.dismiss();
				getClassAverageScore();
			}
		});
		int itemHeight = BaseApplication.getResDimen(R.dimen.dictionary_item_height) + 1;
		// The height fits every entry, with one extra pixel per row, but never exceeds half the
		// screen. For example, 5 entries with 48 px rows give min(screen / 2, 245).
		int height = Math.min(BaseApplication.mScreenHeight / 2, classes.size() * itemHeight);
		PopupWindow popupWindow = new PopupWindow(view, BaseApplication.mScreenWidth - mPopMargin * 2, height);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Focusable, with a background and outside touches enabled, so a touch outside the popup
		// closes it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	public void afterLoading() {
		// There is no pull-to-refresh here, so only the flag and the progress layout are reset.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mExam = (Exam) args.getSerializable("exam");
			mTitle = args.getString("title");
		}
	}

	@Override
	public void clear() {
	}
}
