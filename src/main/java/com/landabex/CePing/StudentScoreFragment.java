/*
 * Shows a paged, pull-to-refresh ranking of student scores for one exam, which can be filtered by
 * a class chosen from a drop-down popup. The static add method puts the fragment id, exam and
 * title into the argument bundle, which initArgs reads back. It hands the class list in directly
 * through setClasses and attaches the fragment through the current BaseActivity. On the first view
 * creation, initView wires the adapter and the load-more and refresh listeners, then schedules the
 * first fetch. Each trigger sets mLoadType and calls getStudentScore. Its response handler reads
 * mLoadType to decide whether to append to mScores or replace it, then calls afterLoading to clear
 * mIsLoading and settle the list's indicators.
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
import com.minobex.landabex.base.BaseOnScrollListener.LoadMoreCallBack;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.StudentScore;
import com.minobex.landabex.mode.response.StudentScoreRankResponse;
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

/**
 * AndroidAnnotations generates the StudentScoreFragment_ subclass from this annotation, and add
 * instantiates that subclass so the injected views and resources are filled in.
 */
@EFragment(R.layout.student_score)
@SuppressLint("InflateParams")
public class StudentScoreFragment extends BaseFragment {
	@ViewById(R.id.student_score_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.student_score_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.student_score_title)
	TextView mTitleTxt;
	@ViewById(R.id.student_score_select)
	TextView mSelectClasses;
	@ViewById(R.id.student_score_list)
	PullToRefreshListView mPullToRefreshListView;
	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	@StringRes(R.string.select_all_class)
	String mSelectAllStr;

	/**
	 * Records which trigger started the current request. The response callbacks read it later, so
	 * it must not change while a request is in flight.
	 */
	CONSTANT.LoadType mLoadType;

	static final String TAG = "student_score";

	String mTitle;
	Exam mExam;
	/**
	 * Set in onCreateView and checked in initView, so listeners and the first fetch are set up
	 * only when the root layout had not been injected yet.
	 */
	boolean mIsFirstLoad = true;
	List<Classes> mClasses;
	Handler mHandler;
	LayoutInflater mInflater;
	BaseOnScrollListener mBaseOnScrollListener;
	/**
	 * Class id sent with each request. It is -1 until a row is picked in the class popup, and then
	 * takes that row's bjid.
	 */
	int mBjId = -1;
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	/**
	 * Horizontal offset of the popup from its anchor. The popup is also narrowed by twice this
	 * amount, e.g. a 1080 px screen and a 15 px margin give a 1050 px popup.
	 */
	int mPopMargin = CommonUtil.dip2px(5);
	private PopupWindow mClassesPopup;

	StudentScoreAdapter mAdapter;
	/**
	 * Rows gathered across pages. The same list instance is passed to the adapter after every
	 * successful response.
	 */
	List<StudentScore> mScores = new ArrayList<StudentScore>();

	@Click({ R.id.student_score_back, R.id.student_score_select })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.student_score_back:
			backAction(mFragmentId);
			break;
		case R.id.student_score_select:
			showClassesPop(v);
			break;
		}
	}

	/**
	 * The class list goes through setClasses rather than the bundle, so it is held only on this
	 * instance.
	 */
	public static void add(int fragmentId, String title, Exam exam,
			List<Classes> classes) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		StudentScoreFragment f = ((StudentScoreFragment) Fragment.instantiate(
				BaseApplication.mContext, StudentScoreFragment_.class.getName(),
				args));
		f.setClasses(classes);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, f,
				TAG);
	}

	public void setClasses(List<Classes> classes) {
		this.mClasses = classes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created on the main thread, so the delayed first fetch in initView runs on the UI
		// thread.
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
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);
			mAdapter = new StudentScoreAdapter();
			mPullToRefreshListView.setAdapter(mAdapter);
			mLoadType = LoadType.load_first;
			// The first request is delayed by 300 ms instead of being sent straight from view
			// setup.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getStudentScore();
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(
					new LoadMoreCallBack() {
						@Override
						public void loadMore() {
							// Skipping here matters because the in-flight response reads
							// mLoadType. Switching it to load_more mid-request would make a first
							// or refresh response be appended instead of replacing the list.
							if (mIsLoading) {
								return;
							}
							mPullToRefreshListView.startLoadMore();
							mLoadType = LoadType.load_more;
							getStudentScore();
						}
					});

			mPullToRefreshListView
					.setOnScrollListener(mBaseOnScrollListener);

			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Same guard as load-more: a refresh during a request would change
							// mLoadType under the pending response.
							if (mIsLoading) return;
							mLoadType = LoadType.load_refresh;
							getStudentScore();
						}
					});
		}

	}

	/**
	 * mIsLoading drops overlapping requests, so a refresh pulled during a load-more is ignored.
	 * The offset moves by pageSize before the request, e.g. start 0 becomes 20 when pageSize is
	 * 20. A failed load-more moves it back.
	 */
	private void getStudentScore() {
		if (!mIsLoading) {
			if (mLoadType == LoadType.load_more) {
				start = start + pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;
			BaseListJsonHandler<StudentScoreRankResponse> response = new BaseListJsonHandler<StudentScoreRankResponse>() {
				private static final long serialVersionUID = 1L;

				@Override
				public void onStart() {
					// Only the first load shows the full progress layout. Refresh and load-more
					// rely on the list's own header and footer.
					if (mLoadType == LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, StudentScoreRankResponse resp) {
					super.onSuccess(statusCode, headers, rawJsonResponse, resp);
					if (CommonUtil.responseSuccess(resp)) {
						if (mLoadType == LoadType.load_more) {
							// The end flag is set when the rows already held before this page
							// equal resp.count. For example, with 40 rows held and a count of 40,
							// further load-more calls end with the no-more-data footer.
							if (mScores.size() == resp.count) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							// First loads and refreshes replace the list and reopen load-more by
							// clearing the end flag.
							mScores.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						List<StudentScore> scores = resp.data;
						if (scores != null) {
							mScores.addAll(scores);
						}
						mAdapter.setData(mScores);
					} else if (resp != null) {
						BaseApplication.showToast(resp.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						StudentScoreRankResponse resp) {
					if (mLoadType == LoadType.load_more) {
						start = start - pageSize;
					}
					afterLoading();
					super.onFailure(statusCode, headers, throwable,
							rawJsonData, resp);
				}

				@Override
				protected StudentScoreRankResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					// The same Gson parsing is used for success and failure bodies, so onFailure
					// can receive a parsed resp.
					return mGson.fromJson(rawJsonData,
							StudentScoreRankResponse.class);
				}

			};
			if (mExam != null) {
				// The request carries the exam, the selected class id and the start/limit window
				// computed above.
				HttpManager.getInstance().getStudentScore(mExam, mBjId, start,
						limit, response);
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
			// A new popup is built on each open, so it shows the class list current at that
			// moment.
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
		// Only the synthetic "all classes" row is listed if setClasses was never called with a
		// list. That row is always at index 0.
		if (mClasses != null) {
			classes.addAll(mClasses);
		}
		adapter.setData(classes);
		adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {
			@Override
			public void onItemClick(Classes city, int i) {
				// Tapping a class while a request runs only closes the popup. The selection, label
				// and mBjId stay as they were.
				if (mIsLoading) {
					mClassesPopup.dismiss();
					return;
				}
				mLoadType = LoadType.load_first;
				mBjId = city.bjid;
				mSelectClasses.setText(city.bjmc);
				mClassesPopup.dismiss();
				getStudentScore();
			}
		});
		int itemHeight = BaseApplication
				.getResDimen(R.dimen.dictionary_item_height) + 1;
		// The height fits all rows but is capped at half the screen. For example, 48 px rows plus
		// 1 give 49 px, so 5 rows take 245 px, well under 960 px on a 1920 px screen.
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
	 * Runs on both success and failure. After a load-more it shows the no-more-data footer if the
	 * end was reached, otherwise it just stops the footer.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView
						.endLoadMore(BaseApplication
								.getResString(R.string.message_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if (mPullToRefreshListView != null) {
			// The pull-to-refresh header is closed one second later. The inner null check covers
			// the view being gone by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete afterloading");
					}
				}
			}, 1000);
		}
	}

}
