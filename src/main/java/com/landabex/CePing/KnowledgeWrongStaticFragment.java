/*
 * Shows per-knowledge-point error-rate statistics for one exam in a pull-to-refresh list, with a
 * dropdown to narrow the figures to one class. The static add builds the fragment from an exam, a
 * title and a class list and hands it to the current activity. initArgs reads the bundle back, and
 * initView (first creation only) wires the adapter, schedules the first load and installs the
 * refresh and load-more listeners. Every load goes through getKnowledgeWrongStatic, which uses
 * mIsLoading and mLoadType to decide paging and how the reply is merged into mScores. afterLoading
 * always resets both.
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
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.mode.Exam;
import com.minobex.landabex.mode.KnowledgeWrongStatic;
import com.minobex.landabex.mode.response.KnowledgeWrongStaticResponse;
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
 * 各知识点错误率统计
 */
@EFragment(R.layout.knowledge_wrong_static)
@SuppressLint("InflateParams")
public class KnowledgeWrongStaticFragment extends BaseFragment {
	@ViewById(R.id.knowledge_wrong_static_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.knowledge_wrong_static_title)
	TextView mTitleTxt;
	
	@ViewById(R.id.knowledge_wrong_static_select)
	TextView mSelectClasses;
	
	@ViewById(R.id.knowledge_wrong_static_progress)
	RelativeLayout mProgressLayout;
	
	@ViewById(R.id.knowledge_wrong_static_list)
	PullToRefreshListView mPullToRefreshListView;

	KnowledgeWrongStaticAdapter mAdapter;

	BaseOnScrollListener mBaseOnScrollListener;

	Handler mHandler;

	/**
	 * Back closes this fragment by its id. The select label toggles the class dropdown.
	 */
	@Click({R.id.knowledge_wrong_static_back,R.id.knowledge_wrong_static_select})
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.knowledge_wrong_static_back:
			backAction(mFragmentId);
			break;
		case R.id.knowledge_wrong_static_select:
			showClassesPop(v);
			break;
		}
	}
	
	@ColorRes(R.color.theme_dark_blue)
	int mLinkColor;
	
	@StringRes(R.string.select_all)
	String mSelectAllStr;

	List<KnowledgeWrongStatic> mScores = new ArrayList<KnowledgeWrongStatic>();

	Exam mExam;
	List<Classes> mClasses;
	
	/**
	 * The exam and title go into the bundle so initArgs can restore them. The class list is not
	 * serializable here, so it is set directly on the new instance. The fragment is registered
	 * under TAG.
	 */
	public static void add(int fragmentId, String title, Exam exam, List<Classes> classes) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", fragmentId);
		bundle.putSerializable("exam", exam);
		bundle.putString("title", title);
		Fragment f = Fragment.instantiate(BaseApplication.mContext,
				KnowledgeWrongStaticFragment_.class.getName(), bundle);
		((KnowledgeWrongStaticFragment) f).setClasses(classes);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, f,
				TAG);
	}
	
	public void setClasses(List<Classes> classes) {
		this.mClasses = classes;
	}

	boolean mIsFirstLoad = true;

	final static String TAG = "knowledge_wrong_static";
	String mTitle;
	LayoutInflater mInflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before anything else so the handler exists when initView posts the delayed first
		// load.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A null root means the views have not been built yet, so initView must do its full setup.
		// A non-null root means the view is being recreated, and setup is skipped.
		if (mRootLayout == null) {
			mIsFirstLoad = true;
		} else {
			mIsFirstLoad = false;
		}
		// The kept layout is detached from its previous parent before being returned, because a
		// view cannot be attached to two parents.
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
			// Clearing the listener on the root is done only on the first build.
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitle);
			mAdapter = new KnowledgeWrongStaticAdapter();

			mPullToRefreshListView.setAdapter(mAdapter);

			mLoadType = LoadType.load_first;
			// The first request is delayed 300 ms rather than run inside view setup.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getKnowledgeWrongStatic();
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(
					new BaseOnScrollListener.LoadMoreCallBack() {
						@Override
						public void loadMore() {
							// A scroll that reaches the bottom while a request is running is
							// ignored, so two pages are never requested at once.
							if (mIsLoading) {
								return;
							}
							mPullToRefreshListView.startLoadMore();
							mLoadType = LoadType.load_more;
							getKnowledgeWrongStatic();
						}
					});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView
					.setOnRefreshListener(new OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mLoadType = LoadType.load_refresh;
							getKnowledgeWrongStatic();
						}
					});
		}
	}

	LoadType mLoadType;
	int mBjId = -1;

	/**
	 * Paging state depends on mLoadType. load_more moves start forward by pageSize, and every
	 * other type starts again from 0. For example, with pageSize 20 two load-mores give start 20,
	 * then 40. A call made while mIsLoading is true does nothing, including one from a class pick.
	 */
	private void getKnowledgeWrongStatic() {
		if (mIsLoading) {
			return;
		} else {
			if (mLoadType == LoadType.load_more) {
				start = start + pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}
			mIsLoading = true;

			BaseListJsonHandler<KnowledgeWrongStaticResponse> loadResDataHandler = new BaseListJsonHandler<KnowledgeWrongStaticResponse>() {
				private static final long serialVersionUID = 1L;

				@Override
				public void onStart() {
					// Only the first load, or a load after a class pick, shows the full progress
					// overlay. Refresh and load-more rely on the list's own indicators.
					if (mLoadType == LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse,
						KnowledgeWrongStaticResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse,
							response);
					if (CommonUtil.responseSuccess(response)) {
						if (mLoadType == LoadType.load_more) {
							// The end flag is checked before this page is appended. When the count
							// already held equals the server count, the end is set and this page
							// is not appended.
							if (mScores.size() == response.count) {
								mBaseOnScrollListener.mIsEnd = true;
								response.data = null;
							}
						} else {
							// A non-paging load replaces the whole list and clears the end flag,
							// so more pages can be fetched again.
							mScores.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						List<KnowledgeWrongStatic> data = response.data;
						if (data != null) {
							mScores.addAll(data);
						}
						mAdapter.setData(mScores);
					} else {
						// A failed result is shown as a toast only when a response object was
						// parsed.
						if (response != null) {
							BaseApplication.showToast(response.getErrMsg());
						}
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						KnowledgeWrongStaticResponse errorResponse) {
					// The page offset is moved back so the next load-more asks for the same page
					// again. For example, start 40 becomes 20 after a failed request.
					if (mLoadType == LoadType.load_more) {
						start -= pageSize;
					}
					afterLoading();
					super.onFailure(statusCode, headers, throwable,
							rawJsonData, errorResponse);
				}

				@Override
				protected KnowledgeWrongStaticResponse parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					// The raw JSON is parsed with the handler's Gson straight into the response
					// type. A parse exception propagates to the caller.
					KnowledgeWrongStaticResponse response = mGson.fromJson(
							rawJsonData, KnowledgeWrongStaticResponse.class);
					return response;
				}
			};
			// No request is sent when no exam came in through the arguments.
			if (mExam != null) {
				HttpManager.getInstance().getKnowledgeWrongStatic(mExam, mBjId, loadResDataHandler);
			}
		}
	}
	
	private PopupWindow mClassesPopup;
	
	/**
	 * A second tap while the popup is open closes it. Otherwise a new popup is built each time, so
	 * it reflects the current mClasses.
	 */
	public void showClassesPop(View v) {
        if(mClassesPopup != null && mClassesPopup.isShowing()){
            mClassesPopup.dismiss();
        }else{
        	mClassesPopup = initPopupWindowView("province");
        	mClassesPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
        }
	}
	
    /**
     * 初始化spinner弹出框
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public PopupWindow initPopupWindowView(String type) {
    	View popupWindow = mInflater.inflate(R.layout.dictionary_popup, null,
                false);
        ListView mPopupSpinnerListView = (ListView) popupWindow
                .findViewById(R.id.dictionary_popup_list);

        ClassesAdapter mDictionaryAdapter = new ClassesAdapter();
        mPopupSpinnerListView.setAdapter(mDictionaryAdapter);
        Classes cla = new Classes();
        // A fixed first entry is put ahead of the real classes. Picking it sends its bjid as the
        // filter.
        cla.bjmc = "\u5168\u90e8\u73ed\u7ea7";
        List<Classes> items = new ArrayList<Classes>();;
        items.add(cla);
        // mClasses is set through setClasses; it is null when the system re-created the fragment.
        if (mClasses != null) {
            items.addAll(mClasses);
        }
        mDictionaryAdapter.setData(items);
        mDictionaryAdapter.setActionCallBack(new ClassesAdapter.ActionCallBack() {
			@Override
			public void onItemClick(Classes item, int position) {
				// Picking an entry counts as a fresh load. The progress overlay shows, the list is
				// replaced, and mBjId is sent as the class filter.
				mLoadType = LoadType.load_first;
				mBjId = item.bjid;
				mSelectClasses.setText(item.bjmc);
				mClassesPopup.dismiss();
				getKnowledgeWrongStatic();
			}
		});
        // Each row is given one extra pixel. The popup fits all rows but is capped at half the
        // screen. For example, 48-pixel rows, 5 entries and a 1920-pixel screen give min(960, 245)
        // = 245.
        int height = BaseApplication.getResDimen(R.dimen.dictionary_item_height) + 1;
        int popHeight = Math.min(BaseApplication.mScreenHeight/2, items.size()*height);
        // Width is the screen width less mPopMargin on both sides.
        PopupWindow mPopupWindow = new PopupWindow(popupWindow,
        		BaseApplication.mScreenWidth - mPopMargin*2, popHeight);

        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.setFocusable(true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setOutsideTouchable(true);

        return mPopupWindow;
    }
	
	int redTextColor,grayTextColor;
	
	public KnowledgeWrongStaticFragment () {
    	// Colors are read through BaseApplication, so the application must already be set up when
    	// the fragment is constructed.
    	redTextColor = BaseApplication.getResColor(R.color.theme_red);
    	grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	}
	
	/**
	 * The field initializer runs before the constructor body. It gives a 5 dp gap used for the
	 * popup offset and width.
	 */
	int mPopMargin = CommonUtil.dip2px(5);
	
	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			// These keys match the ones written in add().
			mFragmentId = bundle.getInt("fragment_id");
			mExam = (Exam)bundle.getSerializable("exam");
			mTitle = bundle.getString("title");
		}
	}

	// 请求后处理
	public void afterLoading() {
		// Called on both success and failure, so the loading flag and overlay are always reset.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == LoadType.load_more) {
			// End of data shows the no-more-data message in the footer. Otherwise the footer just
			// stops its spinner.
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if(mPullToRefreshListView != null) {
			android.os.Handler handler = new Handler();
			// The pull-to-refresh header is closed one second later on a new handler. The view is
			// checked again when that second ends.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mPullToRefreshListView != null) {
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

}
