/*
 * Shows a grid of diagnosis charts for one exam and opens a matching detail page when a chart is
 * tapped. set must supply the container id, exam, njId and eType before the view is built. On
 * first creation, initView wires a GridViewAdapter whose click callback picks a detail fragment
 * from the chart's cEventType, and for one type also its cCode. It then schedules getChartList 300
 * ms later. The request's success callback refills mCharts and stores the classes and teachers
 * lists that the click callback later hands to the detail fragments.
 */
package com.landabex.CePing;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Chart;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.Teacher;
import com.minobex.landabex.mode.response.ChartListResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 学情诊断
 *
 */
@EFragment(R.layout.score_diagnosis)
public class ScoreDiagnosisFragment extends BaseFragment {

	static final String TAG = "score_diagnosis";
	@ViewById(R.id.score_dialog_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.scorediag_grid_view)
	GridView mGridview;
	Exam mExam;

	List<Chart> mCharts = new ArrayList<Chart>();

	GridViewAdapter mAdapter;

	PullToRefreshListView mPullToRefreshListView;
	BaseOnScrollListener mBaseOnScrollListener;

	CONSTANT.LoadType mLoadType;

	/**
	 * Stays true until onCreateView finds a root layout that was injected earlier; initView does
	 * its one-time setup only while this is true.
	 */
	boolean mIsFirstLoad = true;
	Handler mHandler;

	public List<Classes> mClasses;
	public List<Teacher> mTeachers;

	LayoutInflater mInflater;
	String mGroupId;

	/**
	 * Call this before the view is created: getChartList reads mExam.schoolid and mExam.ksid, and
	 * every detail page is added into mFragmentId. If it is never called, njId keeps its default
	 * of -1.
	 */
	public void set(int containerViewId, Exam exam, int njId, int eType) {
		mFragmentId = containerViewId;
		this.eType = eType;
		this.mExam = exam;
		this.njId = njId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On the first creation mRootLayout is still null, so this returns null and marks a first
		// load. On later creations the layout injected before is detached from its old parent and
		// returned again, so the loaded grid is kept and initView skips its setup.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	int eType;
	int njId = -1;

	@AfterViews
	public void initView() {

		if (mIsFirstLoad) {

			// Setting even a null listener marks the root clickable, so taps on empty space are
			// consumed by this layout rather than passing to views beneath it.
			mRootLayout.setOnClickListener(null);
			mAdapter = new GridViewAdapter();
			mAdapter.setActionCallBack(new GridViewAdapter.ActionCallBack() {

				@Override
				public void onItemClick(int position, Chart chart) {
					// open the chart page matching the event type
					if ("10001".equals(chart.cEventType)) {
						// Class-level event types pass mClasses to the detail page, while the
						// 4xxxx types further down pass mTeachers instead.
						StudentScoreFragment.add(mFragmentId, chart.cName,
								mExam, mClasses);
					} else if ("10002"
							.equals(chart.cEventType)) {
						ClassAverageScoreFragment.add(mFragmentId, chart.cName,
								mExam, mClasses);
					} else if ("10007"
							.equals(chart.cEventType)) {
						StudentScoreRangeFragment.add(mFragmentId,
								chart.cName, mExam, mClasses);
					} else if ("10004"
							.equals(chart.cEventType)) {
						ClassAverageScoreTrendFragment.add(mFragmentId,
								chart.cName, mExam, mClasses);
					} else if ("10006"
							.equals(chart.cEventType)) {
						ClassRankRangeFragment.add(mFragmentId, chart.cName,
								mExam, mClasses);
					} else if ("20001"
							.equals(chart.cEventType)) {
						// Only cCode 21 or 22 opens a page here, each with its own ST_TYPE
						// constant; any other cCode under this event type does nothing, as does
						// any event type not listed.
						if ("21".equals(chart.cCode)) {
							SubjectCollectRateFragment.add(mFragmentId,
									chart.cName, CONSTANT.ST_TYPE_ZG, mExam, mClasses);
						} else if ("22".equals(chart.cCode)) {
							SubjectCollectRateFragment.add(mFragmentId,
									chart.cName, CONSTANT.ST_TYPE_KG, mExam, mClasses);
						}

					} else if ("20002"
							.equals(chart.cEventType)) {
						SubjectWrongStaticFragment.add(mFragmentId,
								chart.cName, mExam, mClasses);
					} else if ("20003"
							.equals(chart.cEventType)) {
						SubjectSummaryTargetFragment.add(mFragmentId,
								chart.cName, mExam, mClasses);
					} else if ("30001"
							.equals(chart.cEventType)) {
						KnowledgeWrongStaticFragment.add(mFragmentId,
								chart.cName, mExam, mClasses);
					} else if ("30002"
							.equals(chart.cEventType)) {
						KnowledgeResourceFragment.add(mFragmentId,
								chart.cName, mExam, mClasses);
					} else if ("40001"
							.equals(chart.cEventType)) {
						TeacherAverageScoreFragment.add(mFragmentId,
								chart.cName, mExam, mTeachers);
					} else if ("40002"
							.equals(chart.cEventType)) {
						TeacherKnowledgeFragment.add(mFragmentId, chart.cName,
								mExam, mTeachers);
					} else if ("40003"
							.equals(chart.cEventType)) {
						BestKnowledgeFragment.add(mFragmentId, chart.cName,
								mExam, mTeachers);
					} else if ("40004"
							.equals(chart.cEventType)) {
						WorstKnowledgeFragment.add(mFragmentId, chart.cName,
								mExam, mTeachers);
					}

				}
			});
			mGridview.setAdapter(mAdapter);
			// The first chart request runs 300 ms after the views are set up, not at once.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getChartList();
				}
			}, 300);
		}
	}

	private void getChartList() {
		BaseListJsonHandler<ChartListResponse> response = new BaseListJsonHandler<ChartListResponse>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ChartListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					// On load_more, the count check runs before the new page is added. For
					// example, with 12 charts held and a count of 12, the scroll listener is
					// marked as ended. Any other load type clears the list so the response
					// replaces it.
					if (mLoadType == CONSTANT.LoadType.load_more) {
						if (response.getData() != null && mCharts.size() == response.getData().getCount()) {
							mBaseOnScrollListener.mIsEnd = true;
						}
					} else {
						mCharts.clear();
					}
					List<Chart> localCharts = response.getData().getList();
					if (localCharts != null) {
						mCharts.addAll(localCharts);
						// Classes and teachers are updated only when the response carries a chart
						// list; otherwise the previous values stay.
						mClasses = response.getData().classes;
						mTeachers = response.getData().teachers;
					}

					// The adapter receives the same mCharts instance that this fragment keeps
					// filling.
					mAdapter.setData(mCharts);
				} else {
					// A response that CommonUtil does not judge successful only shows its error
					// message; the charts already shown are left as they are.
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onStart() {
				CONSTANT.LoadType load_first = CONSTANT.LoadType.load_first;
				super.onStart();

			}

			@Override
			protected ChartListResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Raw JSON is parsed into ChartListResponse with Gson for success and failure
				// responses alike.
				return mGson.fromJson(rawJsonData, ChartListResponse.class);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ChartListResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

		};
		// The request is keyed by the logged-in user number, the exam's school and ksid, plus njId
		// and eType from set.
		HttpManager.getInstance().getChartList(BaseApplication.mUserNo,
				mExam.schoolid, mExam.ksid, njId, eType, response);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle bundle) {

	}
}
