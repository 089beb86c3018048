/*
 * Shows a paged, pull-to-refresh list of library documents below a banner carousel of adverts,
 * with a slide-in filter panel for subject, level and keyword. Every list request goes through
 * getLibraryList. It derives paging offsets from mLoadType and adds the subjectkey/levelkey
 * filters; its handler rebuilds the banner pages, fills mLibrarys and ends in afterLoading. The
 * carousel runs on mHandler: changeHeaderTask moves the pager, and each page change re-posts the
 * task through changeSelectBg and addCallBacks. The root layout is kept when the view is
 * re-created, so initView sets things up only on the first creation. EventBus events bump read
 * counts or reload the list for a new group.
 */
package com.minobex.landabex.weike;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.BaseOnScrollListener.LoadMoreCallBack;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.custom.CustomTextView;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.event.LibraryReadEvent;
import com.minobex.landabex.mode.Adverts;
import com.minobex.landabex.mode.LibSearch;
import com.minobex.landabex.mode.Library;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.LibraryListResponse;
import com.minobex.landabex.mode.response.PopwindowListResponse;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.LogUtil;
import com.minobex.landabex.weike.LibraryListAdapter.AdapterCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * 文库列表fragment
 */
@EFragment(R.layout.library_list)
@SuppressLint("InflateParams")
public class LibraryListFragment extends BaseFragment {

	/**
	 * Tag under which add() looks up and registers this fragment, so an existing instance is
	 * reused instead of stacking a second one.
	 */
	static final String TAG = "library_list";

	/**
	 * Type codes passed to fillLayout and buildAttrTextView; 0 selects the subject row and 1 the
	 * level row.
	 */
	public static final int TYPE_LEVEL = 1;
	public static final int TYPE_SUJECT = 0;

	/**
	 * True only when onCreateView found no retained root layout; initView skips all setup when it
	 * is false.
	 */
	boolean mIsFirstLoad = true;
	@ViewById(R.id.library_list_root)
	RelativeLayout mRootLayout;
	/**
	 * 下拉刷新
	 */
	@ViewById(R.id.library_list_list)
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * loading整个界面的view
	 */
	@ViewById(R.id.library_list_progress)
	RelativeLayout mProgressLayout;
	/**
	 * pager图片的容器
	 */
	ViewPager mViewPager;
	/**
	 * listview的headerview
	 */
	RelativeLayout mHeaderLayout;
	ImageView mEmptyView;
	/**
	 * pager下面的标志View的父容器
	 */
	LinearLayout mViewPagerSelectLayout;
	/**
	 * pager的适配器
	 */
	ListItemPageAdapter mPageAdapter;
	/**
	 * 布局的inflater
	 */
	LayoutInflater mInflater;
	/**
	 * 运行在主线程的Handler 用于控制pager
	 */
	Handler mHandler;

	/**
	 * 搜索关键字
	 */
	String keyWordString;

	/**
	 * 列表容器的Adapter
	 */
	LibraryListAdapter mLibraryListAdapter;

	/**
	 * 当前加载类型
	 */
	CONSTANT.LoadType mLoadType;

	/**
	 * 用于分页的ScrollListener
	 */
	BaseOnScrollListener mBaseOnScrollListener;

	/**
	 * 列表为空时显示的view
	 */

	@ViewById(R.id.weike_search_empty_layout)
	RelativeLayout mEmptyLayout;

	/**
	 * 筛选的图标
	 */
	@ViewById(R.id.library_list_kinds)
	ImageView search_kinds;

	/**
	 * 标题
	 */
	@ViewById(R.id.library_list_title)
	TextView mTitleTxt;
	@StringRes(R.string.select_all)
	String mSelectAllStr;

	/*********************** 筛选 filter ***************************/
	private PopupWindow mFilterPop;
	EditText inputKey;

	/**
	 * 科目filter布局
	 */
	RelativeLayout mSubjectLayout;
	/**
	 * 学段filter布局
	 */
	RelativeLayout mLevelLayout;

	/**
	 * Filter keys sent with list requests; 0 means the "all" entry, and no condition is added for
	 * it.
	 */
	int subjectkey;
	int levelkey;

	/**
	 * Shared "all" entry with key 0, put first in both the subject and the level lists whenever
	 * they are rebuilt.
	 */
	LibSearch allLibSearch = new LibSearch(0, "全部");

	/**
	 * 放置属性/分类的集合
	 */
	List<LibSearch> mSubjects = new ArrayList<LibSearch>();
	List<LibSearch> mLevels = new ArrayList<LibSearch>();

	/*******************************************************************************
	 ************************************ 处理头部布局 start ******************************************
	 ******************************************************************************/
	int mHeaderHeight = (int) (BaseApplication.mScreenWidth * 0.536f);

	/**
	 * 广告集合
	 */
	public List<Adverts> mAdverts = new ArrayList<Adverts>();

	/**
	 * Delay in milliseconds between automatic banner page changes.
	 */
	public static final int BANNER_DURATION = 3000;

	/**
	 * 当前索引
	 */
	int mCurrentPosition = 0;

	/**
	 * pager所要填充的View集合
	 */
	List<View> mViewList = new ArrayList<View>();

	/**
	 * listview 所要填充的数据
	 */
	List<Library> mLibrarys = new ArrayList<Library>();

	// 弹出层
	int mPopMarginLeft = CommonUtil.dip2px(35);
	int mAttrItemMargin = CommonUtil.dip2px(10);
	int mMarginRight = CommonUtil.dip2px(60);
	int mPadding = CommonUtil.dip2px(5);
	/**
	 * Number of filter chips per row in the popup grid.
	 */
	int colum = 4;

	/**
	 * Chip width: screen width minus the popup's left gap and both side margins of every chip,
	 * split over the columns. For example, if dip2px(35) gave 105 and dip2px(10) gave 30 on a 1080
	 * px screen: (1080 - 105 - 2*4*30) / 4 = 183 px.
	 */
	int textWidth = (BaseApplication.mScreenWidth - mPopMarginLeft - 2
			* colum * mAttrItemMargin)
			/ colum;
	int textHeight = CommonUtil.dip2px(30);

	/***************** 填充attr ****************/
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

	int mAttrPaddingTop = 5;

	/**
	 * Positions of the highlighted chips in mSubjects and mLevels; changeBg uses them as child
	 * indexes of the filter layouts.
	 */
	int mSelectSubject = 0;
	int mSelectLevel = 0;

	int textColor = BaseApplication.getResColor(R.color.text_color_gray);
	int whiteColor = BaseApplication.getResColor(R.color.whiteColor);
	int mIndexMargin = CommonUtil.dip2px(6);

	/**
	 * 广告轮播Task
	 */
	Runnable changeHeaderTask = new Runnable() {
		@Override
		public void run() {
			// Moves the pager one page forward and wraps to the first page at the end; with 3
			// pages the positions run 0, 1, 2, 0. setCurrentItem fires onPageSelected, which
			// re-posts this task, so the carousel keeps going.
			int size = mViewList.size();
			mCurrentPosition++;
			if (mCurrentPosition == size) {
				mCurrentPosition = 0;
			}
			mViewPager.setCurrentItem(mCurrentPosition);
		}
	};

	// 创建文库列表实例并传递参数
	public static void add(int containerViewId) {
		// The bundle is only handed to a newly created instance; a fragment found by TAG keeps the
		// arguments it already had.
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		Fragment fragment = ((BaseActivity) BaseApplication.mCurrentActivity)
				.getFragmentByTag(TAG);
		if (fragment == null) {
			// Instantiates the generated subclass LibraryListFragment_, which does the view
			// injection for the annotated fields.
			fragment = Fragment.instantiate(BaseApplication.mContext,
					LibraryListFragment_.class.getName(), args);
		}
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 初始化Handler
		mHandler = new Handler();
		// 注册EventBus
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A retained mRootLayout means the views were already built, so initView must not add the
		// header or listeners a second time.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			// 复用已有布局前先从旧的父容器中移除
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	public void onEventMainThread(Object params) {
		if (params instanceof LibraryReadEvent) {
			LibraryReadEvent currentEvent = (LibraryReadEvent) params;
			// The event's position indexes mLibrarys directly, so it must match the row whose
			// detail page was opened.
			mLibrarys.get(currentEvent.position).accessNum++;
			mLibraryListAdapter.setData(mLibrarys);
		} else if (params instanceof ChangeGroupEvent) {
			// 切换班级
			mLoadType = CONSTANT.LoadType.load_first;
			if (BaseApplication.mCurrentGroup != null) {
				mTitleTxt.setText(new StringBuilder(
						String.valueOf(BaseApplication.mCurrentGroup.name)).append(" · ")
						.append(BaseApplication.getResString(R.string.found_library)).toString());
			}
			getLibraryList(keyWordString);
		}
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// 初始化
			if (BaseApplication.mCurrentGroup != null) {
				// Sets the plain title; the group-prefixed form is only set when a
				// ChangeGroupEvent arrives.
				mTitleTxt.setText(BaseApplication.getResString(R.string.found_library));
			}
			initHeaderView();
			mPageAdapter = new ListItemPageAdapter();
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(mPageAdapter);
			mLibraryListAdapter = new LibraryListAdapter();
			mPullToRefreshListView.setAdapter(mLibraryListAdapter);
			mLibraryListAdapter.setAdatperCallBack(new AdapterCallBack() {
				@Override
				public void onAvatorClick(int docId, int position) {
					// 二级文库
					LibraryDetailFragment.add(mFragmentId, docId,position);
				}
			});
			mPullToRefreshListView.getRefreshableView().addHeaderView(
					mHeaderLayout);
			mLoadType = CONSTANT.LoadType.load_first;
			// The first request runs on a later main-thread turn, after initView has returned. By
			// then mBaseOnScrollListener, created below, exists; getLibraryList writes its mIsEnd.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 加载文库列表
					getLibraryList(keyWordString);
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(
					new LoadMoreCallBack() {
						@Override
						public void loadMore() {
							// Ignores scroll-triggered requests while one is in flight, so the
							// offset is not advanced twice for one page.
							if (mIsLoading) {
								return;
							}
							mPullToRefreshListView.startLoadMore();
							mLoadType = CONSTANT.LoadType.load_more;
							getLibraryList(keyWordString);
						}
					});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			// 下拉刷新监听
			mPullToRefreshListView
					.setOnRefreshListener(new OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// The empty placeholder is hidden during a pull; the response shows it
							// again if the list is still empty.
							mEmptyLayout.setVisibility(View.GONE);
							mLoadType = CONSTANT.LoadType.load_refresh;
							getLibraryList(keyWordString);
						}
					});
		}
	}

	/**
	 * 退出这个界面
	 */
	@Click(R.id.fragment_base_top_bar_back_btn)
	public void back() {
		backAction(mFragmentId);
	}

	/**
	 * 筛选
	 */
	@Click(R.id.library_list_kinds)
	public void searchkinds() {

		mEmptyLayout.setVisibility(View.GONE);
		showAlpha(true);
		// When both lists are empty, the subject list is fetched and a new popup is built.
		// Otherwise an existing popup is shown again as it was left. If the lists are filled but
		// no popup exists yet, the code falls through and builds one.
		if (mSubjects.size() == 0 && mLevels.size() == 0) {
			getpopwindowsList();
		} else {
			if (mFilterPop != null) {

				mFilterPop.showAtLocation(getView(), Gravity.RIGHT, 0, 0);
				return;
			}
		}

		// 弹出filter结果
		View popupWindow_view = mInflater.inflate(R.layout.filter_pop, null,
				false);

		// These layouts are assigned before the asynchronous subject request returns, so its
		// handler can fill them through fillLayout.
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

				// The trimmed keyword is kept in keyWordString, so later refreshes and load-more
				// calls reuse it together with the selected filter keys.
				keyWordString = inputKey.getText().toString().trim();
				// 搜索

				mLoadType = CONSTANT.LoadType.load_first;
				getLibraryList(keyWordString);
				mFilterPop.dismiss();
			}
		});

		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		// The popup spans the screen width less the left gap, is full height and takes focus, so
		// the keyword field can receive input.
		mFilterPop = new PopupWindow(popupWindow_view,
				BaseApplication.mScreenWidth - mPopMarginLeft,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mFilterPop.setAnimationStyle(R.style.AnimationFadeRight);

		mFilterPop.setOutsideTouchable(true);
		mFilterPop.setFocusable(true);

		// Setting a background drawable lets outside touches dismiss the popup, and the dismiss
		// listener then removes the dimming.
		mFilterPop.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showAlpha(false);
			}
		});

		mFilterPop.showAtLocation(getView(), Gravity.RIGHT, 0, 0);
	}

	/**
	 * 透明度
	 */
	public void showAlpha(boolean isShow) {
		// Dims the whole activity window to half opacity while the filter popup is open, and
		// restores full opacity when it closes.
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		if (isShow) {
			lp.alpha = 0.5f;
		} else {
			lp.alpha = 1f;
		}
		getActivity().getWindow().setAttributes(lp);
	}

	public void fillLayout(RelativeLayout layout, List<LibSearch> list,
			final int type) {
		// Clears and rebuilds the chips as a RelativeLayout grid, anchoring each chip by the ids
		// that buildAttrTextView sets ((position + 1) * 10). Item 0 aligns left. Every other item
		// in the first column sits below item i - colum. Other items sit right of item i - 1 and,
		// past row 0, below item i - colum. With colum 4 and i = 5: RIGHT_OF id 50 (item 4) and
		// BELOW id 20 (item 1).
		layout.removeAllViews();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final int position = i;
			final LibSearch each = list.get(i);
			CustomTextView textView = buildAttrTextView(each, position, type);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					textWidth, textHeight);
			if (i % colum == 0) {
				if (i == 0) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					lp.addRule(RelativeLayout.BELOW, (i + 1 - colum) * 10);
				}
			} else {
				if (i / colum != 0) {
					lp.addRule(RelativeLayout.BELOW, ((i + 1) - colum) * 10);
				}
				lp.addRule(RelativeLayout.RIGHT_OF, i * 10);
			}
			lp.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, 0);
			layout.addView(textView, lp);
		}
	}

	public CustomTextView buildAttrTextView(final LibSearch each,
			final int position, final int type) {
		final CustomTextView textView = new CustomTextView(
				BaseApplication.mContext);
		textView.setText(each.text);
		textView.setTextSize(14);
		textView.setPadding(mAttrPaddingTop, mAttrPaddingTop, mAttrPaddingTop,
				mAttrPaddingTop);
		// Ids are multiples of ten starting at 10, so they are never 0; fillLayout's relative
		// rules use them to find neighbouring chips.
		textView.setId((position + 1) * 10);
		textView.setGravity(Gravity.CENTER);
		textView.setSelected(false);
		textView.setTextColor(grayTextColor);

		// The chip at the stored selected position for its type starts highlighted with white
		// text.
		if (type == 0 && position == mSelectSubject) {
			textView.setTextColor(whiteColor);
			textView.setSelected(true);
		} else if (type == 1 && position == mSelectLevel) {
			textView.setTextColor(whiteColor);
			textView.setSelected(true);
		}

		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					// Choosing a subject resets the level choice to position 0, key 0. The "all"
					// subject (key 0) leaves only the "all" level; any other subject fetches its
					// levels from the server.
					changeBg(position, mSelectSubject, type);
					mSelectSubject = position;

					subjectkey = each.key;
					mSelectLevel = 0;
					levelkey = 0;
					if (each.key == 0) {
						mLevels.clear();
						mLevels.add(allLibSearch);
						fillLayout(mLevelLayout, mLevels, TYPE_LEVEL);
					} else {
						getpopwindowsdetailList(each.key);
					}
				} else if (type == 1) {
					changeBg(position, mSelectLevel, type);
					levelkey = each.key;
					mSelectLevel = position;
				}

			}

		});
		textView.setBackgroundResource(R.drawable.red_corner_btn);
		return textView;
	}

	// 改变背景
	public void changeBg(final int current, final int last, final int type) {
		// Child indexes equal list positions because fillLayout adds the chips in list order after
		// clearing the layout. Only the row named by type changes.
		if (mSubjectLayout != null) {
			if (type == 0) {
				mSubjectLayout.getChildAt(last).setSelected(false);
				((TextView) mSubjectLayout.getChildAt(last))
						.setTextColor(grayTextColor);
				mSubjectLayout.getChildAt(current).setSelected(true);
				((TextView) mSubjectLayout.getChildAt(current))
						.setTextColor(whiteColor);
			}

		}
		if (mLevelLayout != null) {

			if (type == 1) {
				mLevelLayout.getChildAt(last).setSelected(false);
				((TextView) mLevelLayout.getChildAt(last))
						.setTextColor(grayTextColor);
				mLevelLayout.getChildAt(current).setSelected(true);
				((TextView) mLevelLayout.getChildAt(current))
						.setTextColor(whiteColor);

			}
		}
	}

	/**
	 * 得到筛选列表
	 */
	private void getpopwindowsList() {
		// Fetches the subject options (category "subject", key 0). On success it puts "all" first,
		// and it resets the level row to "all" only.
		ResponseHandlerInterface response = new BaseListJsonHandler<PopwindowListResponse>() {
			@Override
			public void onStart() {
				// The full-screen progress view is shown only while mLoadType is load_first, the
				// state left by the last list request.
				if (mLoadType == LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
			}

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
						fillLayout(mSubjectLayout, mSubjects, 0);
						mLevels.clear();
						mLevels.add(allLibSearch);
						fillLayout(mLevelLayout, mLevels, 1);
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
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
		HttpManager.getInstance().getpopwindowsList(BaseApplication.mUserNo,
				"Wkmk", "subject", 0, response);

	}

	// 获取筛选列表内容
	private void getpopwindowsdetailList(int key) {
		// Fetches the levels of the given subject key. A non-null list replaces mLevels behind the
		// "all" entry and moves the selection back to it.
		ResponseHandlerInterface response = new BaseListJsonHandler<PopwindowListResponse>() {
			@Override
			public void onStart() {
				if (mLoadType == LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
			}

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
							mLevels.addAll(list);
							mSelectLevel = 0;
						}
						fillLayout(mLevelLayout, mLevels, 1);
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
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
		HttpManager.getInstance().getpopwindowsList(BaseApplication.mUserNo,
				"Wkmk", "level", key, response);

	}

	/**
	 * 得到文库列表
	 */
	private void getLibraryList(String key) {
		if (!mIsLoading) {

			// Adverts are requested (isAdt 1) only for first loads and refreshes. For paging, the
			// offset moves on by one page, while any other load type goes back to offset 0 and
			// clears the end flag. With a pageSize of 10: first load start 0, then 10, then 20.
			int isAdt = 1;
			if (mLoadType == LoadType.load_more) {
				isAdt = 0;
			}
			if (mLoadType == LoadType.load_more) {
				start += pageSize;
			} else {
				start = 0;
				limit = pageSize;
				mBaseOnScrollListener.mIsEnd = false;
			}
			mIsLoading = true;
			ResponseHandlerInterface response = new BaseListJsonHandler<LibraryListResponse>() {

				@Override
				public void onStart() {
					if (mLoadType == LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, LibraryListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse,
							response);

					if (CommonUtil.responseSuccess(response)) {
						if (response.getData() != null
								&& response.getData().getAdverts() != null
								&& response.getData().getAdverts().size() > 0) {
							// Adverts are only replaced when the response carries at least one;
							// otherwise the current banner pages stay.
							if (mAdverts == null
									|| mAdverts.size() == 0) {
							} else {
								mAdverts.clear();
							}
							mAdverts = response.getData().getAdverts();
							if (mAdverts != null) {
								fillAdverts();
							} else {
								mViewList.clear();
								mViewPager.setVisibility(View.INVISIBLE);
							}
						}

						// The end is reached when the rows held before this page is appended
						// already equal the server's total count. Any other load type replaces the
						// list instead of appending.
						if (mLoadType == LoadType.load_more) {
							if (response.getData() != null
									&& mLibrarys.size() == response.getData()
									.getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							mLibrarys.clear();
						}

						if (response.getData() != null) {
							List<Library> list = response.getData().getList();

							if (list != null) {
								mLibrarys.addAll(list);
							}
							if (mLibrarys.size() > 0) {
								mEmptyLayout.setVisibility(View.GONE);
							} else {
								// With no rows, the empty placeholder shows and the load-more
								// footer is hidden.
								mEmptyLayout.setVisibility(View.VISIBLE);
								mPullToRefreshListView.loadMoreViewDisPlay(false);
							}
							mLibraryListAdapter.setData(mLibrarys);
						}
					} else {
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						LibraryListResponse errorResponse) {
					// Undoes the offset step of a failed page, so the next load-more asks for the
					// same page again.
					if (mLoadType == LoadType.load_more) {
						start -= pageSize;
					}
					afterLoading();
					super.onFailure(statusCode, headers, throwable,
							rawJsonData, errorResponse);
				}

				@Override
				protected LibraryListResponse parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData,
							LibraryListResponse.class);
				}

			};

			// Filter conditions are added only for non-zero keys; the "all" choice (key 0) sends
			// no condition.
			List<Conds> conds = new ArrayList<Conds>();

			if (subjectkey != 0) {
				conds.add(new Conds("subjectId", String.valueOf(subjectkey)));
			}

			if (levelkey != 0) {
				conds.add(new Conds("levelId", String.valueOf(levelkey)));
			}

			HttpManager.getInstance().getLibraryList(BaseApplication.mUserNo,
					start, limit, key, conds, isAdt, response);

		}
	}

	/*******************************************************************************
	 ************************************ 方法 start ******************************************
	 ******************************************************************************/

	/**
	 * 填充返回的广告数据
	 */
	public void fillAdverts() {
		// Builds one banner page per advert. The left arrow shows on all but the first page and
		// the right arrow on all but the last; with 3 adverts, page 0 shows only right, page 1
		// both, page 2 only left. A single advert shows neither.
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
				TextView title = (TextView) layout
						.findViewById(R.id.list_header_pager_title);
				ImageView shadow = (ImageView) layout
						.findViewById(R.id.list_header_pager_shadow);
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
				// The image address is the advert's imgIdxName followed by a crop suffix for
				// screen width by banner height.
				HttpManager.getInstance().loadCommonImage(
						img,
						each.imgIdxName
								+ CommonUtil.buildCropUrl(
										BaseApplication.mScreenWidth,
										mHeaderHeight));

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
						// Adverts with isRedirect 1 do nothing when tapped. Others open their
						// assoId with row position -1, since they are not list rows.
						if (each.isRedirect != 1) {
							LibraryDetailFragment.add(mFragmentId,
									each.assoId,-1);
						}
					}
				});
			}
			// The adapter is given this same mViewList, and the carousel timer is restarted for
			// the new pages.
			mPageAdapter.setData(mViewList);
			addCallBacks();
		}
	}

	/**
	 * 初始化header 控件
	 */
	@SuppressLint("InflateParams")
	public void initHeaderView() {
		mHeaderLayout = (RelativeLayout) mInflater.inflate(
				R.layout.weike_list_header, null);
		mViewPager = (ViewPager) mHeaderLayout
				.findViewById(R.id.weike_list_header_viewpage);
		mEmptyView = (ImageView) mHeaderLayout
				.findViewById(R.id.weike_list_header_empty_view);
		mViewPagerSelectLayout = (LinearLayout) mHeaderLayout
				.findViewById(R.id.weike_list_header_select_layout);
		// Both the placeholder and the pager get the computed banner height, so the header does
		// not change size when adverts arrive.
		mEmptyView.getLayoutParams().height = mHeaderHeight;
		mViewPager.getLayoutParams().height = mHeaderHeight;
	}

	/**
	 * 用于填充默认选中状态
	 * 
	 * @param layout
	 */
	public void fillSelectLayout(LinearLayout layout, int position) {
		// Adds one page indicator to the layout; only the indicator for position 0 starts
		// selected.
		ImageView image = new ImageView(BaseApplication.mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(mIndexMargin, 0, mIndexMargin, 0);
		if (position == 0) {
			image.setSelected(true);
		}
		layout.addView(image, lp);
	}

	/**
	 * 变换选中状态
	 * 
	 * @param position
	 */
	public void changeSelectBg(int position) {
		if (mViewPagerSelectLayout != null) {
			// A manual swipe also updates mCurrentPosition, so the carousel continues from the
			// page shown, and the timer restarts to give a full interval.
			mCurrentPosition = position;
			addCallBacks();
		}
	}

	/**
	 * 移除task
	 */
	public void removeCallbacks() {
		mHandler.removeCallbacks(changeHeaderTask);
	}

	/**
	 * 末尾添加task
	 */
	public void addCallBacks() {
		// Removing first keeps at most one pending carousel task, however often pages change.
		removeCallbacks();
		mHandler.postDelayed(changeHeaderTask, BANNER_DURATION);
	}

	/**
	 * 每次加载后清理工作
	 */
	public void afterLoading() {
		// Clears the in-flight flag that getLibraryList and loadMore check. For a load-more it
		// shows the "no more data" footer once the end flag is set, or just stops the footer.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView
						.endLoadMore(BaseApplication.getResString(R.string.library_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if (mPullToRefreshListView != null) {
			// The pull-to-refresh header is closed one second later on a new main-thread Handler.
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

	// 显示查找弹出框
	@Click(R.id.library_list_search)
	public void showSearchDialog() {
		LibrarySearchFragment.add(mFragmentId);
	}

	@Override
	public void clear() {

	}

	/**
	 * 清理资源
	 */
	@Override
	public void onDestroy() {
		// Unregisters from EventBus and drops the pending carousel task, so neither reaches this
		// fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
		removeCallbacks();
		super.onDestroy();
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			// Reads the container id that add() put in the arguments; it is later passed to the
			// detail and search fragments.
			this.mFragmentId = bundle.getInt("fragment_id");
		}
	}

	/**************************************************************************************************
	 ************************************ Adapter start ***********************************************
	 **************************************************************************************************/
	class ListItemPageAdapter extends PagerAdapter implements
			OnPageChangeListener {

		/**
		 * Holds the list reference given to setData; the fragment passes its own mViewList, so
		 * both share one list.
		 */
		List<View> mViewList = new ArrayList<View>();

		public void setData(List<View> list) {
			this.mViewList = list;
			this.notifyDataSetChanged();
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
			// The object passed in is the page's own view, so it is removed in either case.
			if (mViewList.size() > 1) {
				container.removeView((View) object);
			} else {
				container.removeView((View) object);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and re-instantiate every page on
			// notifyDataSetChanged, so rebuilt banner views replace the old ones.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Attaches the stored page view and returns it as the page key; isViewFromObject then
			// matches by identity.
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Relays page changes to the fragment, which records the position and restarts the
			// carousel timer.
			changeSelectBg(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

}
