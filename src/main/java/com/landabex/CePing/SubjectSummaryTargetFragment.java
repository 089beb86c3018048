/*
 * Shows a pull-to-refresh list of SubjectSummaryTarget rows for one exam, which can be narrowed to
 * one class. The static add builds the fragment from its arguments and the class list, initArgs
 * restores the exam and title, and initView does one-time setup and schedules the first request
 * 300 ms later. getSubjectSummaryTarget is guarded by mIsLoading and picks paging values from
 * mLoadType; its response handler fills mScores and passes it to the adapter, and afterLoading
 * then ends the spinners. Picking a class in the popup stores its id in mBjId and reloads from
 * scratch.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.SubjectSummaryTarget;
import com.minobex.landabex.mode.response.SubjectSummaryTargetResponse;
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
@EFragment(R.layout.subject_summary_target)
public class SubjectSummaryTargetFragment extends BaseFragment {

	/**
	 * Creates the generated subclass by class name so the arguments bundle is attached, then
	 * passes the class list through setClasses; that list lives only in the field, not in the
	 * bundle.
	 */
	public static void add(int resourceContainer, String title, Exam exam,List<Classes> classes) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", resourceContainer);
		args.putSerializable("exam", exam);
		args.putString("title", title);
		
        // 通过反射 Fragment 的完整类名创建实例
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, SubjectSummaryTargetFragment_.class.getName(), args);
		((SubjectSummaryTargetFragment)fragment).setClasses(classes);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(resourceContainer, fragment, TAG);
    }
    
	
	
    

	@ViewById(R.id.subject_summary_target_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.subject_summary_target_title)
	TextView mTitleTxt;  
	

	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	
	@ViewById(R.id.subject_summary_target_progress)
	RelativeLayout mProgressLayout;
	
	/**
	 * Reset in every onCreateView and true only when no root view has been bound yet; initView
	 * checks it so the listeners, adapter and first request are set up once per instance.
	 */
	boolean mIsFirstLoad = true;
	
	CONSTANT.LoadType mLoadType;
	
	@ViewById(R.id.subject_summary_target_list)
	PullToRefreshListView mPullToRefreshListView;
	SubjectSummaryTargetAdapter mAdapter;
	BaseOnScrollListener mBaseOnScrollListener;
	
	Exam mExam;
	String mTitle;
	@ViewById(R.id.subject_summary_target_select)
	TextView mSelectClasses;
	/**
	 * Class id sent with every request; it stays -1 until a row in the class popup is picked.
	 */
	int mBjId = -1;
	@StringRes(R.string.select_all)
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
		// Created before super.onCreate so it exists for the delayed first load; Handler() binds
		// to the looper of the calling main thread.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater=inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);

		// A non-null root means the views survive from an earlier creation of this instance, so
		// the root is detached from its old parent before it is returned again, because a view
		// that still has a parent cannot be added to a new container.
		mIsFirstLoad = (mRootLayout == null);
		if (mRootLayout != null) {
			ViewGroup parent = (ViewGroup) mRootLayout.getParent();
			if (parent != null) {
				parent.removeView(mRootLayout);
			}
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Setting even a null click listener makes the root clickable, so taps land here
			// instead of on views beneath it in the same container.
			mRootLayout.setOnClickListener(null);
			
			mSelectClasses.setVisibility(View.GONE);

			mAdapter = new SubjectSummaryTargetAdapter();
			
			mTitleTxt.setText(mTitle);

			mPullToRefreshListView.setAdapter(mAdapter);

			// load_first makes onStart show the full progress layout and makes onSuccess replace
			// mScores.
			mLoadType = LoadType.load_first;

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getSubjectSummaryTarget();
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

				@Override
				public void loadMore() {
				}

			});

			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

			// A pull switches to load_refresh, which resets paging and replaces the rows like a
			// first load, but without the progress layout.
			mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = LoadType.load_refresh;
					getSubjectSummaryTarget();
				}
			});

		}

	}

	private void getSubjectSummaryTarget() {

		// Any call made while a request is in flight is dropped; mIsLoading is cleared only in
		// afterLoading.
		if (mIsLoading) {
			return;
		}
		
		// Only load_more advances the window: with a pageSize of 20, two load_more calls move
		// start from 0 to 20 and then to 40, while first and refresh loads reset start to 0 and
		// limit to one page.
		if (mLoadType == LoadType.load_more) {
			start += pageSize;
		} else {
			start = 0;
			limit = pageSize;
		}
		mIsLoading = true;
		BaseListJsonHandler<SubjectSummaryTargetResponse> response = new BaseListJsonHandler<SubjectSummaryTargetResponse>() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onStart() {
				if (mLoadType == LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SubjectSummaryTargetResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (mLoadType == LoadType.load_more) {
						// The end of the data is flagged when the rows already held equal the
						// server's count, checked before this page is appended; afterLoading then
						// shows the no-more-data footer.
						if (mScores.size() == response.count) {
							mBaseOnScrollListener.mIsEnd = true;
						}
					} else {
						mScores.clear();
					}

					List<SubjectSummaryTarget> list = response.data;
					if (list != null) {
						mScores.addAll(list);
					}

					mAdapter.setData(mScores);
				} else {
					// A null response on this path shows nothing; otherwise its error message is
					// toasted.
					if (response != null) {
						BaseApplication.showToast(response.getErrMsg());
					}
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SubjectSummaryTargetResponse errorResponse) {
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected SubjectSummaryTargetResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, SubjectSummaryTargetResponse.class);
			}

		};

		// With no exam nothing is sent and mIsLoading stays true, so every later request is
		// ignored.
		if (mExam != null) {
			HttpManager.getInstance().getSubjectSummaryTarget(mExam, mBjId, response);
		} 
	}

	List<SubjectSummaryTarget> mScores=new ArrayList<SubjectSummaryTarget>();
	
	@Click({ R.id.subject_summary_target_back, R.id.subject_summary_target_select })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.subject_summary_target_back:
			backAction(mFragmentId);
			break;
		case R.id.subject_summary_target_select:
			showClassesPop(view);
			break;
		default:
			break;
		}
	}
	

	int mPopMargin=CommonUtil.dip2px(5);
	/**
	 * Toggles the class popup; each opening builds a new window so it reflects the current
	 * mClasses.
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
		classes.bjmc="全部班级";
		List<Classes> list=new ArrayList<Classes>();
		list.add(classes);
		// mClasses is set through add/setClasses; it is null when the system re-created the fragment.
		if (mClasses != null) {
			list.addAll(mClasses);
		}
		adapter.setData(list);
		// A pick restarts as a first load for the chosen class; if a request is still running,
		// getSubjectSummaryTarget returns at once, so the label changes but no request is made.
		adapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {

			@Override
			public void onItemClick(Classes classes, int position) {
				mLoadType=LoadType.load_first;
				mBjId=classes.bjid;
				mSelectClasses.setText(classes.bjmc);
				mClassesPopup.dismiss();
				getSubjectSummaryTarget();
			}
		});

		int itemHeight=BaseApplication.getResDimen(R.dimen.dictionary_item_height);
		// 高度不超过屏幕的一半
		int popupHeight=BaseApplication.mScreenHeight /2;
		
		// One extra pixel is reserved per row: an itemHeight of 40 with four classes plus the all
		// row gives 205 px, unless half the screen is smaller.
		popupHeight=Math.min(popupHeight,(itemHeight+1)*list.size());
		
		// The width leaves mPopMargin on each side, matching the x offset used in showAsDropDown.
		PopupWindow popup = new PopupWindow(popupLayout, BaseApplication.mScreenWidth-mPopMargin*2, popupHeight);

		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popup.setFocusable(true);
		// A background drawable together with outside touchability lets a touch outside the popup
		// dismiss it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		// 添加外部点击事件
		popup.setOutsideTouchable(true);

		return popup;
	}

	


	/**
	 * Ends every load, whether it succeeded or failed: it clears the guard, hides the progress
	 * layout and closes the load-more footer for load_more. It stops the pull animation 1 s later,
	 * and the delayed run re-checks the list in case the view was released in the meantime.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if (mPullToRefreshListView != null) {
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

	@Override
	public void clear() {
		

	}

	@Override
	public void initArgs(Bundle args) {
		if(args!=null){
			// The keys match those written by add; mFragmentId is later passed to backAction.
			mFragmentId=args.getInt("fragment_id");
			mExam = (Exam) args.getSerializable("exam");
			mTitle=args.getString("title");
		}
	}

	final static String TAG = "subject_summary_target";

}
