/*
 * Shows one teacher's best knowledge points for an exam in a pull-to-refresh list. add() puts the
 * container id, exam and title in the Bundle that initArgs reads back, and sets the teacher list
 * straight on the instance. initView then matches the logged-in user's mobile against that list to
 * pick mTeId, and posts the first request 300 ms later. getBestKnowledge and afterLoading share
 * the mIsLoading flag, so only one request runs at a time. Each reply replaces the whole list
 * rather than adding a page.
 */
package com.landabex.CePing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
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
import org.apache.http.Header;

/**
 * A teacher's best knowledge points (fewest wrong answers), the counterpart of
 * WorstKnowledgeFragment on the same layout and adapter.
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.teacher_knowledge)
public class BestKnowledgeFragment extends BaseFragment {
	/**
	 * Tag under which add() registers the fragment with the current activity.
	 */
	static final String TAG = "teacher_knowledge_best";
	@ViewById(R.id.teacher_knowledge_list)
	PullToRefreshListView mPullToRefreshListView;

	@ViewById(R.id.teacher_knowledge_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.teacher_knowledge_progress)
	RelativeLayout mProgressLayout;

	@ViewById(R.id.teacher_knowledge_title)
	TextView mTitleTxt;

	@ViewById(R.id.teacher_knowledge_select)
	TextView mSelectTeacher;

	TeacherKnowledgeAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled on each successful reply.
	 */
	List<TeacherKnowledge> mScores = new ArrayList<TeacherKnowledge>();
	Handler mHandler;
	CONSTANT.LoadType mLoadType;
	/**
	 * Stays true until a view has been built once, so initView sets up the listeners, the adapter
	 * and the first request only on the first pass.
	 */
	boolean mIsFirstLoad = true;
	String mTitle;
	Exam mExam;
	/** The logged-in teacher's id when found in the teacher list, else null (all teachers). */
	String mTeId;
	List<Teacher> mTeachers;

	@Click({ R.id.teacher_knowledge_back, R.id.teacher_knowledge_select })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_knowledge_back:
			backAction(mFragmentId);
			break;
		default:
			break;
		}
	}

	/**
	 * containerViewId is also stored as the fragment id, which initArgs copies to mFragmentId and
	 * backAction later uses to close this fragment.
	 */
	public static void add(int containerViewId, String title, Exam exam, List<Teacher> teachers) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		// The cast works because BestKnowledgeFragment_ extends this class. The teachers are set
		// on the instance because the Bundle carries only the id, exam and title.
		Fragment f = Fragment.instantiate(BaseApplication.mContext, BestKnowledgeFragment_.class.getName(), args);
		((BestKnowledgeFragment) f).setTeacher(teachers);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, f, TAG);
	}

	public void setTeacher(List<Teacher> teachers) {
		mTeachers = teachers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler is created here so that initView can post the delayed first load on it.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// mRootLayout is still null on the first pass. On a later pass it holds the view built
		// before, which is detached from its old parent and returned, so the list and its loaded
		// rows are reused.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Setting even a null listener marks the root clickable, so touches are consumed by
			// this layout instead of reaching views beneath it.
			mRootLayout.setOnClickListener(null);
			// Must run before the first request, which sends mTeId.
			initSelectTeacher();
			mTitleTxt.setText(mTitle);
			mSelectTeacher.setVisibility(View.GONE);
			mAdapter = new TeacherKnowledgeAdapter();
			mPullToRefreshListView.setAdapter(mAdapter);
			// load_first makes onStart show the progress layout. Pull-to-refresh uses load_refresh
			// and relies on the list's own indicator instead.
			mLoadType = CONSTANT.LoadType.load_first;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getBestKnowledge();
				}
			}, 300);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = CONSTANT.LoadType.load_refresh;
					getBestKnowledge();
				}
			});
		}
	}

	public void initSelectTeacher() {
		// Any missing piece leaves mTeId null.
		if (mTeachers == null || BaseApplication.mCurrentUser == null
				|| BaseApplication.mCurrentUser.mobile == null) {
			return;
		}
		// The first teacher whose mobile equals the user's wins. Since equals is called on the
		// user's mobile, a teacher with a null mobile never matches.
		for (Teacher teacher : mTeachers) {
			if (BaseApplication.mCurrentUser.mobile.equals(teacher.mobile)) {
				mTeId = teacher.teid;
				break;
			}
		}
	}

	private void getBestKnowledge() {
		// Drops the call while a request is running, e.g. a pull during the first load, and when
		// no exam arrived in the arguments.
		if (mIsLoading || mExam == null) {
			return;
		}
		mIsLoading = true;
		BaseListJsonHandler<KnowledgeWrongResponse> response = new BaseListJsonHandler<KnowledgeWrongResponse>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStart() {
				if (mLoadType == CONSTANT.LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					KnowledgeWrongResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					// No paging here: the reply replaces the list, and a null data field leaves it
					// empty.
					mScores.clear();
					if (response.data != null) {
						mScores.addAll(response.data);
					}
					mAdapter.setData(mScores);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					KnowledgeWrongResponse errorResponse) {
				// The loading flag is cleared on failure too; otherwise the guard in
				// getBestKnowledge would drop every later refresh.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected KnowledgeWrongResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, KnowledgeWrongResponse.class);
			}
		};
		// mTeId may be null here; the exam and the teacher filter are passed to HttpManager as
		// they are.
		HttpManager.getInstance().getBestKnowledge(mExam, mTeId, response);
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		// The pull-to-refresh indicator is ended one second later, and only if the list view field
		// is still set by then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}, 1000);
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle args) {
		// Keys match those written by add(). A null Bundle leaves the fields at their defaults,
		// and a missing exam makes getBestKnowledge return without a request.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mExam = (Exam) args.getSerializable("exam");
			mTitle = args.getString("title");
		}
	}
}
