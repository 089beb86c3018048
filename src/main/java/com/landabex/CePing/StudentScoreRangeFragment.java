/*
 * Shows, for one exam and one class, a pie chart of three score-band proportions taken from the
 * first entry of a server response. As in the ranking fragment, add builds the argument bundle and
 * hands the class list in through setClasses, and onCreateView reuses the injected root when
 * returning. On the first view creation, initView preselects the first class if there is one and
 * schedules getScoreRange. Picking a row in the class popup changes mBjId and calls getScoreRange
 * again. Each successful response clears mChartLayout and, when it holds data, adds a chart built
 * by buildChart from mScores.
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

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.StudentScoreRange;
import com.minobex.landabex.mode.response.StudentScoreRangeResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * AndroidAnnotations generates the StudentScoreRangeFragment_ subclass from this annotation, and
 * add instantiates that subclass.
 */
@EFragment(R.layout.classes_average_score)
@SuppressLint("InflateParams")
public class StudentScoreRangeFragment extends BaseFragment {
	@ViewById(R.id.classes_average_score_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.classes_average_score_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.classes_average_score_chart_layout)
	RelativeLayout mChartLayout;
	@ViewById(R.id.classes_average_score_title)
	TextView mTitleTxt;
	@ViewById(R.id.classes_average_score_select)
	TextView mSelectClasses;
	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	@StringRes(R.string.select_all_class)
	String mSelectAllStr;

	/**
	 * Stays null until a class is picked in the popup. The initial fetch therefore resets the
	 * offset and shows no progress layout, while later picks set it to load_first.
	 */
	CONSTANT.LoadType mLoadType;

	static final String TAG = "classes_average_score";

	String mTitle;
	Exam mExam;
	boolean mIsFirstLoad = true;
	List<Classes> mClasses;
	Handler mHandler;
	LayoutInflater mInflater;
	/**
	 * Class id sent with the request. It is -1 unless initView finds classes or a popup row is
	 * picked.
	 */
	int mBjId = -1;
	/**
	 * Rebuilt from each response. Only element 0 is charted.
	 */
	List<StudentScoreRange> mScores = new ArrayList<StudentScoreRange>();
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int mPopMargin = CommonUtil.dip2px(5);
	/**
	 * The three pie colours are used in the same order as the values and legend in buildChart.
	 */
	int youColor = BaseApplication.getResColor(R.color.pie_chart_you_color);
	int liangColor = BaseApplication.getResColor(R.color.pie_chart_liang_color);
	int chaColor = BaseApplication.getResColor(R.color.pie_chart_cha_color);
	int lableColor = BaseApplication.getResColor(R.color.text_color_black);
	private PopupWindow mClassesPopup;

	@Click({ R.id.classes_average_score_back,
			R.id.classes_average_score_select })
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

	public static void add(int fragmentId, String title, Exam exam,
			List<Classes> classes) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		StudentScoreRangeFragment f = ((StudentScoreRangeFragment) Fragment
				.instantiate(BaseApplication.mContext,
						StudentScoreRangeFragment_.class.getName(), args));
		f.setClasses(classes);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, f,
				TAG);
	}

	public void setClasses(List<Classes> classes) {
		this.mClasses = classes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// First In
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// The first class is preselected, so the initial request is filtered by it and its
			// name shows on the selector. With no classes, -1 is sent and the label keeps its
			// layout text.
			if (mClasses != null && mClasses.size() > 0) {
				mBjId = mClasses.get(0).bjid;
				mSelectClasses.setText(mClasses.get(0).bjmc);
			}
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getScoreRange();
				}
			}, 300);
		}

	}

	private void getScoreRange() {
		if (!mIsLoading) {
			if (mLoadType == LoadType.load_more) {
				start = start + pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;
			BaseListJsonHandler<StudentScoreRangeResponse> response = new BaseListJsonHandler<StudentScoreRangeResponse>() {
				private static final long serialVersionUID = 1L;

				@Override
				public void onStart() {
					// A spinner is shown only when mLoadType is load_first, which happens after a
					// popup pick.
					if (mLoadType == LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, StudentScoreRangeResponse resp) {
					super.onSuccess(statusCode, headers, rawJsonResponse, resp);
					if (CommonUtil.responseSuccess(resp)) {
						if (mLoadType == LoadType.load_more) {
							if (mScores.size() == resp.count) {
							}
						} else {
							mScores.clear();
						}
						List<StudentScoreRange> scores = resp.data;
						// The chart area is cleared on every successful response, so repeated
						// class picks never stack charts.
						mChartLayout.removeAllViews();
						if (scores != null) {
							mScores.addAll(scores);
							// The chart is rebuilt only when the response holds data. An empty
							// result leaves the chart area empty.
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							if (mScores != null && mScores.size() > 0) {
								int margin = CommonUtil.dip2px(15);
								// Insets the chart by 15 dp on the left and bottom only.
								lp.setMargins(margin, 0, 0, margin);
								mChartLayout.addView(buildChart(), lp);
							}
						}
					} else if (resp != null) {
						BaseApplication.showToast(resp.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						StudentScoreRangeResponse resp) {
					afterLoading();
					super.onFailure(statusCode, headers, throwable,
							rawJsonData, resp);
				}

				@Override
				protected StudentScoreRangeResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData,
							StudentScoreRangeResponse.class);
				}

			};
			if (mExam != null) {
				// Only the exam and class id are sent. This request has no paging window.
				HttpManager.getInstance().getStudentScoreRange(mExam, mBjId,
						response);
			}
		}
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

	public void showClassesPop(View v) {
		if (mClassesPopup != null && mClassesPopup.isShowing()) {
			mClassesPopup.dismiss();
		} else {
			mClassesPopup = initPopupWindowView("province");
			mClassesPopup.showAsDropDown(v, mPopMargin,
					CommonUtil.dip2px(1));
		}
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public PopupWindow initPopupWindowView(String dataKey) {
		// 获取自定义布局文件dictionary_popup.xml的视图
		View view = mInflater.inflate(R.layout.dictionary_popup, null, false);
		ListView listView = (ListView) view
				.findViewById(R.id.dictionary_popup_list);
		final ClassesAdapter adapter = new ClassesAdapter();
		listView.setAdapter(adapter);
		Classes allClasss = new Classes();
		allClasss.bjmc = mSelectAllStr;
		List<Classes> classes = new ArrayList<Classes>();
		classes.add(allClasss);
		// Only the "all classes" row is listed if setClasses was never called. Index 0 is the
		// synthetic "all classes" row, whose bjid is the Classes default.
		if (mClasses != null) {
			classes.addAll(mClasses);
		}
		adapter.setData(classes);
		adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {
			@Override
			public void onItemClick(Classes city, int i) {
				// Picking a class marks the fetch as a first load, so the response replaces
				// mScores and the progress layout is shown.
				mLoadType = LoadType.load_first;
				mBjId = city.bjid;
				mSelectClasses.setText(city.bjmc);
				mClassesPopup.dismiss();
				getScoreRange();
			}
		});
		int itemHeight = BaseApplication
				.getResDimen(R.dimen.dictionary_item_height) + 1;
		// The height fits all rows but is capped at half the screen height.
		int height = Math.min(BaseApplication.mScreenHeight / 2,
				classes.size() * itemHeight);
		// 创建PopupWindow实例
		PopupWindow popupWindow = new PopupWindow(view,
				BaseApplication.mScreenWidth - mPopMargin * 2, height);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		// 点击外部关闭。该设置需要setBackgroundDrawable
		BitmapDrawable bitmap = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(bitmap);

		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * The caller must ensure mScores is non-empty, since element 0 is read unguarded. The
	 * onSuccess handler checks this before calling. The chart is zoomable by gesture, with the
	 * zoom buttons hidden, and shows both values and labels.
	 */
	public View buildChart() {
		ChartUtils chartUtils = new ChartUtils();
		StudentScoreRange range = mScores.get(0);
		double[] values = { range.ydbl, range.ldbl, range.cdbl };
		int[] colors = new int[] { youColor, liangColor, chaColor };
		DefaultRenderer renderer = chartUtils.buildCategoryRenderer(colors);
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(true);
		renderer.setDisplayValues(true);
		renderer.setShowLabels(true);
		renderer.setZoomRate(2);
		renderer.setLabelsColor(lableColor);
		// Legend labels in value order: the excellent-band, good-band and poor-band share of
		// students.
		String[] legent = {"优秀档人数比例  ", "良好档人数比例  ", "差档人数比例"};
		CategorySeries ds = chartUtils.buildCategoryDataset(mTitle, values,
				legent);
		View chartView = ChartFactory.getPieChartView(
				BaseApplication.mContext, ds, renderer);
		return chartView;
	}

	/**
	 * Only clears the loading flag and hides the progress layout, since this screen has no list
	 * indicators to settle.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

}
