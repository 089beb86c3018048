/*
 * Shows a pull-to-refresh, paged list of Weike items under a banner header of adverts that
 * advances one page per timer tick, with a right-side popup for filtering by keyword, subject and
 * level. Every list fetch goes through getWeikeList, which reads the shared mLoadType (first,
 * refresh or more), the start and limit paging fields and the chosen subject and level keys, then
 * rebuilds or extends mWeikes and the banner from the response. Callers must set mLoadType before
 * calling getWeikeList, and mIsLoading lets only one list request run at a time. EventBus events
 * from other screens change praise, play and view counts in place or reload the list for a new
 * group. The view tree is built once and kept, so returning to the fragment reuses the same list
 * and state.
 */
package com.minobex.landabex.weike;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.custom.CustomTextView;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.event.LookCountEvent;
import com.minobex.landabex.event.WeikeLoveEvent;
import com.minobex.landabex.event.WeikePlayEvent;
import com.minobex.landabex.mode.Adverts;
import com.minobex.landabex.mode.LibSearch;
import com.minobex.landabex.mode.Weike;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.PopwindowListResponse;
import com.minobex.landabex.mode.response.WeikeListResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@SuppressLint("InflateParams") 
@EFragment(R.layout.weike_list)
public class WeikeListFragment extends BaseFragment {
	/**
	 * Tag under which add() looks up and registers this fragment, so a second add reuses the
	 * existing instance instead of creating a new one.
	 */
	static final String TAG = "weike_list";
	/**
	 * The values 0 and 1 match the type argument that fillLayout and buildAttrTextView compare
	 * against the literals 0 and 1.
	 */
	public static final int TYPE_SUJECT = 0;
	public static final int TYPE_LEVEL = 1;
	/**
	 * Delay in milliseconds between banner page advances, used by addCallBacks.
	 */
	public static final int BANNER_DURATION = 3000;

	@ViewById(R.id.weike_list_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.weike_list_progress)
	RelativeLayout mProgressLayout;

	@ViewById(R.id.weike_list_list)
	PullToRefreshListView mPullToRefreshListView;

	@ViewById(R.id.weike_search_empty_layout)
	RelativeLayout mEmptyLayout;

	/**
	 * Placeholder image in the header, given the same height as the banner in initHeaderView.
	 */
	ImageView mEmptyView;

	ViewPager mViewPager;

	/**
	 * Set in onCreateView; initView builds adapters and listeners and starts loading only while
	 * this is true.
	 */
	boolean mIsFirstLoad = true;

	ListItemPageAdapter mPageAdapter;

	WeikeListAdapter mWeikeListAdapter;

	BaseOnScrollListener mBaseOnScrollListener;

	/**
	 * Decides paging and progress display in getWeikeList and afterLoading; list callbacks set it
	 * back to the type that was current when their request was sent.
	 */
	CONSTANT.LoadType mLoadType;

	@ViewById(R.id.weike_list_title)
	TextView mTitleTxt;
	
	@ViewById(R.id.weike_list_kinds)
	ImageView search_kinds;

	@StringRes(R.string.select_all)
	String mSelectAllStr;

	/**
	 * 搜索关键字
	 */
	String keyWordString = null;

	/**
	 * Kept from onCreateView and reused to inflate the header, the banner pages and the filter
	 * popup.
	 */
	LayoutInflater mInflater;
	/**
	 * pop左边距
	 */
	int mPopMarginLeft = CommonUtil.dip2px(35f);

	/**
	 * header的高度
	 */
	int mHeaderHeight = (int) (BaseApplication.mScreenWidth * 0.536f);

	/**
	 * Replaced by the server's list whenever a list response carries at least one advert.
	 */
	public List<Adverts> mAdverts = new ArrayList<Adverts>();
	/**
	 * 当前滑动到的index
	 */
	int mCurrentPosition = 0;
	/**
	 * 轮播图view集合
	 */
	List<View> mViewList = new ArrayList<View>();

	/**
	 * Backing list for mWeikeListAdapter; the event handlers index it by the position carried in
	 * each event.
	 */
	List<Weike> mWeikes = new ArrayList<Weike>();

	/**
	 * Inflated by initHeaderView and added once as the list's header view, holding the banner
	 * pager.
	 */
	RelativeLayout mHeaderLayout;

	/**
	 * popWindow
	 */
	private PopupWindow mFilterPop;
	/**
	 * 学科
	 */
	List<LibSearch> mSubjects = new ArrayList<LibSearch>();
	/**
	 * 阶段
	 */
	List<LibSearch> mLevels = new ArrayList<LibSearch>();
	/**
	 * 全部
	 */
	LibSearch allLibSearch = new LibSearch(0, "全部");

	int mSelectAllKey = -1;

	/**
	 * 边框外边距
	 */
	int mAttrItemMargin = CommonUtil.dip2px(10f);

	int mMarginRight = CommonUtil.dip2px(60f);

	int mPadding = CommonUtil.dip2px(5f);

	/**
	 * 列数
	 */
	int colum = 4;
	/**
	 * 横轴单个宽度
	 */
	int textWidth = (BaseApplication.mScreenWidth - mPopMarginLeft - mAttrItemMargin * colum * 2)
			/ colum;
	/**
	 * 纵轴单个高度
	 */
	int textHeight = CommonUtil.dip2px(30F);

	/**
	 * 灰色字体颜色
	 */
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

	/**
	 * 边框padding
	 */
	int mAttrPaddingTop = 5;

	/**
	 * 当前选中的学科
	 */
	int mSelectSubject = 0;

	/**
	 * 当前选中的阶段
	 */
	int mSelectLevel = 0;

	/**
	 * 选中的学科key
	 */
	int subjectkey;

	/**
	 * 选中的阶段key
	 */
	int levelkey;

	/**
	 * 普通文字设置
	 */
	int textColor = BaseApplication.getResColor(R.color.text_color_gray);
	/**
	 * 白色文字
	 */
	int whiteColor = BaseApplication.getResColor(R.color.whiteColor);

	/**
	 * 学科选项布局
	 */
	RelativeLayout mSubjectLayout;
	
	/**
	 * 阶段选项布局
	 */
	RelativeLayout mLevelLayout;
	/**
	 * Keyword box inside the filter popup; read and trimmed when the confirm button is pressed.
	 */
	EditText inputKey;
	
	/**
	 * 轮播指示点左右间距
	 */
	int mIndexMargin = CommonUtil.dip2px(6f);
	LinearLayout mViewPagerSelectLayout;
	
	/**
	 * Created in onCreate on the main thread; runs the delayed first load and the banner rotation
	 * task.
	 */
	Handler mHandler;

	/**
	 * Reuses the fragment already registered under TAG in the current activity, or instantiates
	 * the generated WeikeListFragment_ subclass with the container id in its arguments; initArgs
	 * reads that id back as mFragmentId.
	 */
	public static void add(int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		Fragment fragment = ((BaseActivity) BaseApplication.mCurrentActivity)
				.getFragmentByTag(TAG);
		if (fragment == null) {
			fragment = Fragment.instantiate(BaseApplication.mContext,
					WeikeListFragment_.class.getName(), args);
		}
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				fragment, TAG);
	}

	/**
	 * Registration here pairs with the unregister in onDestroy, so events reach onEventMainThread
	 * for the whole lifetime of the fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * On first creation mRootLayout is still null, so mIsFirstLoad becomes true. On later calls
	 * the kept root is detached from its old parent before being returned, because a view can have
	 * only one parent; removeAllViews clears every child of that parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@Override
	public void clear() {

	}

	/**
	 * EventBus delivers on the main thread, so the list and adapter can be changed here directly.
	 * Each branch edits the item at event.position and pushes the list to the adapter again. For
	 * example, praiseNum 5 with isPrised 0 becomes 4, and with isPrised 1 becomes 6.
	 */
	public void onEventMainThread(Object object) {
		if (object instanceof WeikeLoveEvent) {
			WeikeLoveEvent event = (WeikeLoveEvent) object;
			mWeikes.get(event.position).isPraise = event.isPrised;
			if (event.isPrised == 1) {
				mWeikes.get(event.position).praiseNum++;
			} else {
				mWeikes.get(event.position).praiseNum--;
			}
			mWeikeListAdapter.setData(mWeikes);
		} else if (object instanceof WeikePlayEvent) {
			WeikePlayEvent event = (WeikePlayEvent) object;
			mWeikes.get(event.position).playNum++;
			mWeikeListAdapter.setData(mWeikes);
		} else if (object instanceof ChangeGroupEvent) {
			// A group change resets paging to the first page; the reload call below sits outside
			// the null check, so it runs even when no current group is set.
			mLoadType = CONSTANT.LoadType.load_first;
			if (BaseApplication.mCurrentGroup != null)
				mTitleTxt.setText(BaseApplication.mCurrentGroup.name + " · "+ BaseApplication.getResString(R.string.weike_list_title));
				getWeikeList(keyWordString);
		} else if (object instanceof LookCountEvent) {
			LookCountEvent event = (LookCountEvent) object;
			mWeikes.get(event.position).accessNum++;
			mWeikeListAdapter.setData(mWeikes);
		}
	}

	/**
	 * Runs once the views are injected; all setup sits behind mIsFirstLoad so a reused root does
	 * not get a second set of adapters, listeners or header views.
	 */
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			if (BaseApplication.mCurrentGroup != null)
				mTitleTxt.setText(BaseApplication.getResString(R.string.weike_list_title));
			initHeaderView();
			mPageAdapter = new ListItemPageAdapter();
			// The page adapter is also the page-change listener, so onPageSelected reaches
			// changeSelectBg.
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(mPageAdapter);
			mWeikeListAdapter = new WeikeListAdapter();
			mPullToRefreshListView.setAdapter(mWeikeListAdapter);
			mWeikeListAdapter
					.setAdatperCallBack(new WeikeListAdapter.AdapterCallBack() {

						@Override
						public void onAvatorClick(int docId, int position) {
							WeikeDetailPlayerFragment.add(mFragmentId, docId,
									position);

						}

						@Override
						public void onLoveClick(Weike weike, int position,
								TextView view) {
							// Sends type 1 with the item's current isPraise. This callback changes
							// no local state; praiseNum in mWeikes changes only when a
							// WeikeLoveEvent arrives.
							loveAction(weike, 1, weike.isPraise, view);
						}
					});
			mPullToRefreshListView.getRefreshableView().addHeaderView(
					mHeaderLayout);
			mLoadType = CONSTANT.LoadType.load_first;
			// The first fetch is posted 300 ms later on mHandler instead of being run inside view
			// setup.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getWeikeList(keyWordString);					
				}
			}, 300);
			mBaseOnScrollListener = new BaseOnScrollListener(
					new BaseOnScrollListener.LoadMoreCallBack() {
						@Override
						public void loadMore() {
							// Shows the load-more footer and marks the request as load_more, so
							// getWeikeList advances start by one page.
							mPullToRefreshListView.startLoadMore();
							mLoadType = CONSTANT.LoadType.load_more;
							getWeikeList(keyWordString);
						}
					});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mEmptyLayout.setVisibility(View.GONE);
							// load_refresh resets start to 0 in getWeikeList and clears mWeikes
							// when the response arrives.
							mLoadType = CONSTANT.LoadType.load_refresh;
							getWeikeList(keyWordString);
						}
					});
		}
	}

	@Click(R.id.weike_list_back)
	public void back() {
		backAction(mFragmentId);
	}

	@Click(R.id.weike_list_kinds)
	@SuppressLint("RtlHardcoded")
	public void searchkinds() {
		mEmptyLayout.setVisibility(View.GONE);
		showAlpha(true);
		if (mSubjects.size() == 0 && mLevels.size() == 0) {
			getpopwindowsList(0);
		} else {
			if (mFilterPop != null) {
				mFilterPop.showAtLocation(getView(), Gravity.RIGHT, 0, 0);
				return;
			}
		}
		View popupWindow_view = mInflater.inflate(R.layout.filter_pop, null,
				false);
		mSubjectLayout = (RelativeLayout) popupWindow_view
				.findViewById(R.id.pop_subject_layout);
		mLevelLayout = (RelativeLayout) popupWindow_view
				.findViewById(R.id.pop_level_layout);
		TextView cancel = (TextView) popupWindow_view
				.findViewById(R.id.pop_btn_cancel);
		inputKey = (EditText) popupWindow_view
				.findViewById(R.id.input_keywords);
		TextView sure = (TextView) popupWindow_view
				.findViewById(R.id.pop_btn_sure);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilterPop.dismiss();
			}
		});
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty box yields an empty keyword. load_first resets paging, and the subject
				// and level keys chosen in the popup become request conditions.
				keyWordString = inputKey.getText().toString().trim();
				mLoadType = CONSTANT.LoadType.load_first;
				getWeikeList(keyWordString);
				mFilterPop.dismiss();
			}
		});
		// The PopupWindow is created only once, but on this path its content is replaced with the
		// newly inflated view each time.
		if (mFilterPop == null) {
			initGroupPopup();
		}
		mFilterPop.setContentView(popupWindow_view);
		mFilterPop.showAtLocation(getView(), Gravity.RIGHT, 0, 0);
	}
	
	public void initGroupPopup() {
		// Width is the screen width minus the left gap; -1 is MATCH_PARENT for the height.
		mFilterPop = new PopupWindow(BaseApplication.mScreenWidth - mPopMarginLeft, - 1);
		mFilterPop.setAnimationStyle(R.style.AnimationFade);
		// Input mode, resize mode and focusability let the keyword box receive the soft keyboard
		// without being covered.
		mFilterPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mFilterPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPop.setFocusable(true);
		// A transparent background drawable, together with outside touch, lets a tap outside the
		// popup dismiss it; dismissing undims the window.
		mFilterPop.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPop.setOutsideTouchable(true);
		mFilterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showAlpha(false);
			}
		});
	}

	/**
	 * Dims the whole activity window to half opacity while the popup is open and restores full
	 * opacity on dismiss.
	 */
	public void showAlpha(boolean isShow) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		if (isShow) {
			lp.alpha = 0.5f;
		} else {
			lp.alpha = 1f;
		}
		getActivity().getWindow().setAttributes(lp);
	}
	
	/**
	 * Lays the options out as a four-column grid in a RelativeLayout, positioning items by the ids
	 * buildAttrTextView gives them, (index + 1) * 10. For i = 5 (id 60), BELOW uses (5 + 1 - 4) *
	 * 10 = 20, which is item 1 directly above, and RIGHT_OF uses 50, which is item 4 to its left.
	 * For i = 4, a first-column item, only BELOW 10 (item 0) applies.
	 */
	public void fillLayout(RelativeLayout layout,List<LibSearch> list,int type){
		layout.removeAllViews();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			CustomTextView textView=buildAttrTextView(list.get(i),i,type);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(textWidth, textHeight);
			if (i % 4 == 0) {
				// 左侧第一列
				if (i == 0) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					lp.addRule(RelativeLayout.BELOW, (i + 1 - 4) * 10);
				}
			} else {
				if (i / 4 != 0) {
					lp.addRule(RelativeLayout.BELOW, (i + 1 - 4) * 10);
				}
				lp.addRule(RelativeLayout.RIGHT_OF, i * 10);
			}
			// Left and right margins per item match the textWidth formula, which subtracts two
			// margins per column.
			lp.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, 0);
			layout.addView(textView,lp);
		}
	}
	
	/**
	 * Ids start at 10 and step by 10, so position 2 gets id 30 and no id is 0. The item whose
	 * position equals the current selection for its type starts highlighted in white.
	 */
	public CustomTextView buildAttrTextView(final LibSearch each,final int position,final int type){
		CustomTextView textView = new CustomTextView(BaseApplication.mContext);
		textView.setText(each.text);
		textView.setTextSize(14f);
		textView.setPadding(mAttrPaddingTop, mAttrPaddingTop, mAttrPaddingTop,
				mAttrPaddingTop);
		textView.setId((position + 1) * 10);
		textView.setGravity(Gravity.CENTER);
		textView.setSelected(false);
		textView.setTextColor(grayTextColor);
		if (type == 0) {
			if (position == mSelectSubject) {
				textView.setTextColor(whiteColor);
				textView.setSelected(true);
			}
		} else if (type == 1) {
			if(position == mSelectLevel){
				textView.setTextColor(whiteColor);
				textView.setSelected(true);
			}
		}
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type == 0 ){
					// Choosing a subject clears the level choice, so levelkey returns to 0 and no
					// level condition is sent until a new level is picked.
					changeBg(position, mSelectSubject,type);
					mSelectSubject = position;
					subjectkey = each.key;
					mSelectLevel = 0;
					levelkey = 0;
					//科目选择全部时，阶段只保留全部
					if(each.key == 0){
						mLevels.clear();
						mLevels.add(allLibSearch);
						fillLayout(mLevelLayout, mLevels, type);
					}else{
						// Fetches the levels that belong to the chosen subject and rebuilds the
						// level grid when they arrive.
						getpopwindowsdetailList(each.key);
					}
				} else if(type == 1){
					changeBg(position, mSelectLevel, type);
					levelkey = each.key;
					mSelectLevel = position;
				}
			}
		});
		textView.setBackgroundResource(R.drawable.red_corner_btn);
		return textView;
	}
	
	/**
	 * 视图控件背景色选中
	 * @param current
	 * @param last
	 */
	public void changeBg(int current,int last,int type){
		if(mSubjectLayout!=null&&type==0){
			mSubjectLayout.getChildAt(last).setSelected(false);
			((TextView)mSubjectLayout.getChildAt(last)).setTextColor(grayTextColor);
			mSubjectLayout.getChildAt(current).setSelected(true);
			((TextView)mSubjectLayout.getChildAt(current)).setTextColor(whiteColor);
		}
		if(mLevelLayout!=null&&type==1){
			mLevelLayout.getChildAt(last).setSelected(false);
			((TextView)mLevelLayout.getChildAt(last)).setTextColor(grayTextColor);
			mLevelLayout.getChildAt(current).setSelected(true);
			((TextView)mLevelLayout.getChildAt(current)).setTextColor(whiteColor);
		}
	}
	
	/**
	 * Requests the "subject" options. On success the subjects are rebuilt with the "全部" entry (key
	 * 0) first, and levels are cut down to that entry alone until a subject is chosen.
	 */
	private void getpopwindowsList(int key) {
		BaseListJsonHandler<PopwindowListResponse> response = new BaseListJsonHandler<PopwindowListResponse>() {
			@Override
			public void onStart() {
				// The progress bar follows the list's mLoadType, which this request shares.
				if (mLoadType == CONSTANT.LoadType.load_first)
					showProgressBar(mProgressLayout);
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, PopwindowListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (response.getData() != null) {
						mEmptyLayout.setVisibility(View.GONE);
						List<LibSearch> list = response.getData().getList();
						if (list != null) {
							mSubjects.clear();
							mSubjects.add(allLibSearch);
							mSubjects.addAll(list);
						}
						fillLayout(mSubjectLayout, mSubjects,0);
						mLevels.clear();
						mLevels.add(allLibSearch);
						fillLayout(mLevelLayout, mLevels,1);
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				// afterLoading also clears mIsLoading and hides the progress bar shared with list
				// loading.
				afterLoading();
			};
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					PopwindowListResponse errorResponse) {
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			protected PopwindowListResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, PopwindowListResponse.class);
			}
		};
		HttpManager.getInstance().getpopwindowsList(BaseApplication.mUserNo, "Wkmk","subject",key, response);
	}
	
	/**
	 * Requests the "level" options for a subject key. mSelectLevel resets to 0 only when a list is
	 * returned, and "全部" is again kept first.
	 */
	private void getpopwindowsdetailList(int key) {
		BaseListJsonHandler<PopwindowListResponse> response = new BaseListJsonHandler<PopwindowListResponse>() {
			@Override
			public void onStart() {
				if (mLoadType == CONSTANT.LoadType.load_first)
					showProgressBar(mProgressLayout);
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, PopwindowListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (response.getData() != null) {
						List<LibSearch> list = response.getData().getList();
						if (list != null) {
							mLevels.clear();
							mLevels.add(allLibSearch);
							mSelectLevel = 0;
							mLevels.addAll(list);
						}
						fillLayout(mLevelLayout, mLevels,1);
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			};
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					PopwindowListResponse errorResponse) {
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			protected PopwindowListResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, PopwindowListResponse.class);
			}
		};
		HttpManager.getInstance().getpopwindowsList(BaseApplication.mUserNo, "Wkmk","level",key, response);
	}
	
	/**
	 * mIsLoading drops calls while a list request is in flight. requestType captures mLoadType at
	 * send time, because other handlers can set the field before the response arrives, and
	 * afterLoading must see the type of this request.
	 */
	private void getWeikeList(String  keyword) {
		if (mIsLoading)
			return;
		mIsLoading = true;
		final CONSTANT.LoadType requestType = mLoadType;
		BaseListJsonHandler<WeikeListResponse> response = new BaseListJsonHandler<WeikeListResponse>() {
			@Override
			public void onStart() {
				if (mLoadType == CONSTANT.LoadType.load_first)
					showProgressBar(mProgressLayout);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, WeikeListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mLoadType = requestType;
				if (CommonUtil.responseSuccess(response)) {
				    // The banner changes only when the response carries a non-empty advert list;
				    // otherwise the current pages stay.
				    if (response.getData() != null && response.getData().getAdverts()!=null && response.getData().getAdverts().size()>0) {
						if(mAdverts!=null || mAdverts.size()!=0){
							mAdverts.clear();
						}
						mAdverts = response.getData().getAdverts();
						if (mAdverts!= null) {
							fillAdverts();
						}else{
							mViewList.clear();
							mViewPager.setVisibility(View.INVISIBLE);
						}
					}
					// For load_more, the end flag is set when the number of loaded items already
					// equals the server count, checked before this page is appended. Other load
					// types clear the list and reset the end flag.
					if (mLoadType == CONSTANT.LoadType.load_more) {
						if (response.getData() != null && mWeikes.size() == response.getData().getCount()) {
							mBaseOnScrollListener.mIsEnd = true;
						}
					} else {
						mWeikes.clear();
						mBaseOnScrollListener.mIsEnd = false;
					}
					if (response.getData() != null) {
						List<Weike> list = response.getData().getList();
						if (list != null) {
							mWeikes.addAll(list);
						}
						// An empty result shows the empty layout and hides the load-more footer.
						if (mWeikes.size() > 0) {
							mEmptyLayout.setVisibility(View.GONE);
						} else {
							mEmptyLayout.setVisibility(View.VISIBLE);
							mPullToRefreshListView
									.loadMoreViewDisPlay(false);
						}
						mWeikeListAdapter.setData(mWeikes);
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			};

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					WeikeListResponse errorResponse) {
				mLoadType = requestType;
				// Undoes the page advance so the next load-more asks for the same page. With
				// pageSize 10, a failed request sent with start 20 leaves start at 10.
				if (requestType == CONSTANT.LoadType.load_more) {
					start = start - pageSize;
				}
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			protected WeikeListResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, WeikeListResponse.class);
			}
		};
		// A key of 0 is the "全部" choice and adds no condition.
		List<Conds> conds = new ArrayList<Conds>();
		if (subjectkey != 0) {
			conds.add(new Conds("subjectId", String.valueOf(subjectkey)));
		}
		if (levelkey != 0) {
			conds.add(new Conds("levelId", String.valueOf(levelkey)));
		}
		// isAdt is 1 for first and refresh loads and 0 for load_more.
		int isAdt = 1;
		if (mLoadType == CONSTANT.LoadType.load_more) {
			isAdt = 0;
		}
		// With pageSize 10, a first load sends start 0 and limit 10, and two following load-mores
		// send start 10 and then 20.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			start = start + pageSize;
		} else {
			start = 0;
			limit = pageSize;
		}
		HttpManager.getInstance().getWeikeList(BaseApplication.mUserNo, start, limit,keyword,conds, isAdt,
				response);
	}

	/**
	 * Builds one page view per advert. The first page hides the left arrow, the last page hides
	 * the right arrow, and a single page hides both. The image URL gets crop parameters for the
	 * screen width and header height. Tapping an image opens the detail player for assoId with
	 * position -1 unless isRedirect is 1. The rotation timer restarts at the end.
	 */
	public void fillAdverts() {
		mViewList.clear();
		if (mAdverts != null) {
			int size = mAdverts.size();
			if (size > 0) {
				mViewPager.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < size; i++) {
				final Adverts each = mAdverts.get(i);
				RelativeLayout layout = (RelativeLayout) mInflater.inflate(
						R.layout.list_header_pager, null);
				ImageView img = (ImageView) layout
						.findViewById(R.id.list_header_pager_img);
				ImageView videoIcon = (ImageView) layout
						.findViewById(R.id.list_header_pager_video_icon);
				TextView title = (TextView) layout
						.findViewById(R.id.list_header_pager_title);
				ImageView shadow = (ImageView) layout
						.findViewById(R.id.list_header_pager_shadow);


                videoIcon.setVisibility(View.VISIBLE);

				ImageView leftIcon = (ImageView) layout
						.findViewById(R.id.list_header_pager_left_icon);
				ImageView rightIcon = (ImageView) layout
						.findViewById(R.id.list_header_pager_right_icon);

				if (i == 0) {
					if (size == 1) {
						leftIcon.setVisibility(View.GONE);
						rightIcon.setVisibility(View.GONE);
					} else {
						leftIcon.setVisibility(View.GONE);
						rightIcon.setVisibility(View.VISIBLE);
					}
				} else if (i == size - 1) {
					leftIcon.setVisibility(View.VISIBLE);
					rightIcon.setVisibility(View.GONE);
				} else {
					leftIcon.setVisibility(View.VISIBLE);
					rightIcon.setVisibility(View.VISIBLE);
				}

				HttpManager.getInstance().loadCommonImage(img,mAdverts.get(i).imgIdxName + CommonUtil.buildCropUrl(BaseApplication.mScreenWidth, mHeaderHeight));
				if (!TextUtils.isEmpty(each.title)) {
					shadow.setVisibility(View.VISIBLE);
					title.setText(each.title);
				} else {
					shadow.setVisibility(View.GONE);
				}
				mViewList.add(layout);

				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (each.isRedirect != 1) {
							WeikeDetailPlayerFragment.add(
									mFragmentId, each.assoId,-1);
						}
					}
				});
			}
			mPageAdapter.setData(mViewList);
			addCallBacks();
		}
	}

	/**
	 * The header is sized to 0.536 of the screen width, so a 1080 px wide screen gives (int)
	 * 578.88 = 578 px for both the pager and the placeholder.
	 */
	@SuppressLint("InflateParams") public void initHeaderView() {
		mHeaderLayout = (RelativeLayout) mInflater.inflate(
				R.layout.weike_list_header, null);
		mViewPager = (ViewPager) mHeaderLayout
				.findViewById(R.id.weike_list_header_viewpage);
		mEmptyView = (ImageView) mHeaderLayout
				.findViewById(R.id.weike_list_header_empty_view);
		mEmptyView.getLayoutParams().height = mHeaderHeight;
		mViewPager.getLayoutParams().height = mHeaderHeight;
	}

	/**
	 * Adds one indicator dot with equal side margins; only the dot for position 0 starts selected.
	 */
	public void fillSelectLayout(LinearLayout layout, int position) {
		ImageView image = new ImageView(BaseApplication.mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(mIndexMargin, 0, mIndexMargin, 0);
		if (position == 0) {
			image.setSelected(true);
		}
		layout.addView(image, lp);
	}

	@Override
	public void onDestroy() {

		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}

	/**
	 * Called from onPageSelected; when the indicator layout is set, it stores the swiped-to page
	 * so the next tick continues from there and restarts the timer.
	 */
	public void changeSelectBg(int position) {
		if (mViewPagerSelectLayout != null) {
			mCurrentPosition = position;
			addCallBacks();
		}
	}

	/**
	 * Advances one page and wraps to 0 after the last, so with three pages it goes 0, 1, 2, 0. It
	 * does not repost itself; another tick needs another addCallBacks call.
	 */
	Runnable changeHeaderTask = new Runnable() {

		@Override
		public void run() {
			int size = mViewList.size();
			mCurrentPosition++;
			if (mCurrentPosition == size) {
				mCurrentPosition = 0;
			}
			mViewPager.setCurrentItem(mCurrentPosition);
		}
	};

	/**
	 * 停止自动轮播
	 */
	public void removeCallbacks() {
		mHandler.removeCallbacks(changeHeaderTask);
	}

	/**
	 * 自动轮播
	 */
	public void addCallBacks() {
		// Removing first keeps at most one pending advance, so every call restarts the full delay.
		removeCallbacks();
		mHandler.postDelayed(changeHeaderTask, BANNER_DURATION);
	}

	/**
	 * Sends the praise action with the item's coseId, the given type and its current isPraise. The
	 * reply is only checked through responseSuccess.
	 */
	private void loveAction(Weike weike, int type, int isPraise,
			TextView loveCountTxt) {
		BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {
			@Override
			public void onStart() {
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				CommonUtil.responseSuccess(response);
			};

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		HttpManager.getInstance().loveAction(BaseApplication.mUserNo, type, weike.coseId,
				isPraise, null, response);
	}

	/**
	 * Its own mViewList shadows the fragment's field; after setData both refer to the fragment's
	 * list object.
	 */
	class ListItemPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		List<View> mViewList = new ArrayList<View>();

		public void setData(List<View> viewList) {
			mViewList = viewList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (mViewList.size() > 1) {
				container.removeView((View) object);
			} else {
				container.removeView((View) object);
			}
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
		 * is needed because fillAdverts replaces all page views.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * The stored view is both added and returned as the page key, which is why
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((View) (mViewList.get(position)));
			return (View) (mViewList.get(position));
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			changeSelectBg(position);
		}

	}

	/**
	 * Ends every request: clears the loading flag and hides the progress bar. For load_more the
	 * footer shows the "no more data" text once the end flag is set and otherwise just stops. The
	 * pull-to-refresh header is closed 1 s later, re-checking the list view for null when the
	 * delay runs.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView
						.endLoadMore(BaseApplication.getResString(R.string.weike_no_more_data));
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
	
	/**
	 * Opens the search screen in the same container.
	 */
	@Click (R.id.weike_list_search)
	public void showSearchDialog(){
		WeikeSearchFragment.add(mFragmentId);
	}
	
	/**
	 * Reads the container id that add() stored under "fragment_id".
	 */
	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
		}
	}
}
