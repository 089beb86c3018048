/*
 * Shows a pull-to-refresh list of activities, with a header banner of adverts that advances on a
 * timer. getActiveList sends a paged request whose mode is chosen by mLoadType: first load, pull
 * refresh or load more. Its success handler fills mActives and mAdverts, rebuilds the banner pages
 * through fillAdverts and passes the list to ActiveListAdapter. The banner timer, the page-change
 * listener and changeHeaderTask all share mCurrentPosition and mViewList on mHandler. EventBus
 * events adjust single rows in place or reload the list when the group changes.
 */
package com.minobex.landabex.active;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.minobex.landabex.event.ActiveLoveEvent;
import com.minobex.landabex.event.ActiveViewEvent;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.mode.Active;
import com.minobex.landabex.mode.Adverts;
import com.minobex.landabex.mode.Category;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.ActiveListResponse;
import com.minobex.landabex.mode.response.CommunityListResponse;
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

/**
 * @Title: ActiveListFragment.java 活动列表
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.active_list)
public class ActiveListFragment extends BaseFragment {
	/**
	 * Tag under which the fragment is looked up and added, so that add can reuse an existing
	 * instance.
	 */
	static String TAG = "active_list";

	@ViewById(R.id.active_list_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.active_list_list)
	PullToRefreshListView mPullToRefreshListView;
	@ViewById(R.id.active_list_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.active_list_title_layout)
	RelativeLayout mTitleLayout;
	@ViewById(R.id.active_list_title)
	TextView mTitleTxt;
	@ViewById(R.id.img_empty_view)
	ImageView img_emView;
	/**
	 * Header parts below are built in initHeaderView, not injected, because they live in the
	 * inflated list header.
	 */
	RelativeLayout mEmptyLayout;
	ActiveListAdapter mActiveListAdapter;
	ImageView mEmptyView;

	RelativeLayout mHeaderLayout;

	BaseOnScrollListener mBaseOnScrollListener;

	ViewPager mViewPager;
	ListItemPageAdapter mPageAdapter;
	CONSTANT.LoadType mLoadType;
	LinearLayout mViewPagerSelectLayout;
	LayoutInflater mInflater;
	/**
	 * Set in onCreateView and read in initView, so that setup runs only for a newly built root.
	 */
	boolean mIsFirstLoad = true;
	Handler mHandler;
	/**
	 * Banner page index, written both by the timer task and by swipes through changeSelectBg.
	 */
	int mCurrentPosition = 0;

	List<View> mViewList = new ArrayList<View>();
	List<Active> mActives = new ArrayList<Active>();
	List<Adverts> mAdverts = new ArrayList<Adverts>();
	List<Category> mCategorys = new ArrayList<Category>();
	public static final int BANNER_DURATION = 3000;
	String mSelectAllCode = "-1";
	int mSelectAllKey = -1;

	@StringRes(R.string.select_all)
	String mSelectAllStr;
	int mIndexMargin = CommonUtil.dip2px(6);

	/**
	 * Reuses the fragment already registered under TAG if there is one; otherwise it creates the
	 * generated subclass with a bundle holding fragment_id, which initArgs reads back.
	 */
	public static void add(int fragmentId) {
		Fragment fragment = null;
		Bundle bundle = new Bundle();

		bundle.putInt("fragment_id", fragmentId);

		fragment = ((BaseActivity) BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
		if (fragment == null) {
			fragment = ActiveListFragment_.instantiate(BaseApplication.mContext, ActiveListFragment_.class.getName(),
					bundle);
		}
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}

	// 填充广告轮播图
	public void fillAdverts() {
		// The adapter stores the list it receives in setData, so after the first fill this clears
		// the adapter's pages too; they are rebuilt below and setData is called again.
		mViewList.clear();

		int size = mAdverts.size();
		// The banner is half the screen width high, for example 540 px on a 1080 px wide screen.
		mEmptyView.getLayoutParams().height = BaseApplication.mScreenWidth / 2;
		if (size > 0) {
			mViewPager.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < size; i++) {
			final Adverts each = mAdverts.get(i);
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.list_header_pager, null);
			ImageView img = (ImageView) layout.findViewById(R.id.list_header_pager_img);
			TextView title = (TextView) layout.findViewById(R.id.list_header_pager_title);
			ImageView shadow = (ImageView) layout.findViewById(R.id.list_header_pager_shadow);
			ImageView leftIcon = (ImageView) layout.findViewById(R.id.list_header_pager_left_icon);
			ImageView rightIcon = (ImageView) layout.findViewById(R.id.list_header_pager_right_icon);

			// Arrows show which way more pages lie: with three adverts, page 0 shows only the
			// right arrow, page 1 shows both and page 2 shows only the left; a single advert shows
			// none.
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

			// The crop suffix asks for an image sized to the banner, screen width by half the
			// screen width.
			HttpManager.getInstance().loadCommonImage(
					img,
					mAdverts.get(i).imgIdxName
							+ CommonUtil.buildCropUrl(BaseApplication.mScreenWidth, BaseApplication.mScreenWidth / 2));

			// 标题和阴影处理
			if (!TextUtils.isEmpty(mAdverts.get(i).title)) {
				title.setText(mAdverts.get(i).title);
				shadow.setVisibility(View.VISIBLE);
			} else {
				shadow.setVisibility(View.GONE);
			}

			mViewList.add(layout);
			// Adverts with isRedirect equal to 1 do nothing on click; the others open their detail
			// with position -1, since no list row belongs to them.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (each.isRedirect != 1) {
						ActiveDetailFragment.add(mFragmentId, each.assoId, -1);
					}
				}
			});
		}
		mPageAdapter.setData(mViewList);
		// Restarts the rotation timer so that the first advance comes BANNER_DURATION after the
		// new pages appear.
		addCallBacks();
	}

	@SuppressLint("InflateParams")
	public void initHeaderView() {
		mHeaderLayout = (RelativeLayout) mInflater.inflate(R.layout.active_list_header, null);
		mViewPager = (ViewPager) mHeaderLayout.findViewById(R.id.active_list_header_viewpage);
		mEmptyView = (ImageView) mHeaderLayout.findViewById(R.id.active_list_header_empty_view);
		// Both the pager and the placeholder image get the same half-width height, so the header
		// keeps its size whether or not adverts are shown.
		mViewPager.getLayoutParams().height = BaseApplication.mScreenWidth / 2;
		mEmptyView.getLayoutParams().height = BaseApplication.mScreenWidth / 2;

		mEmptyLayout = (RelativeLayout) mHeaderLayout.findViewById(R.id.active_list_empty_layout);
		mViewPagerSelectLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.active_list_header_select_layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 消息接收
		mHandler = new Handler();
		// Registration is paired with the unregister in onDestroy; events are delivered to
		// onEventMainThread.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);

		// A root kept from an earlier view creation is reused; it must be detached from its old
		// parent first, because an Android view can have only one parent.
		if (mRootLayout == null) {
			mIsFirstLoad = true;
		} else {
			mIsFirstLoad = false;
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
			if (BaseApplication.mCurrentGroup != null) {
				mTitleTxt.setText(BaseApplication.getResString(R.string.active_news_title));
			}
			// A null listener still makes the root clickable, so touches on it do not pass through
			// to views behind it.
			mRootLayout.setOnClickListener(null);
			initHeaderView();

			mPageAdapter = new ListItemPageAdapter();
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(mPageAdapter);

			mActiveListAdapter = new ActiveListAdapter();
			mPullToRefreshListView.setAdapter(mActiveListAdapter);
			// 回调设置
			mActiveListAdapter.setAdatperCallBack(new ActiveListAdapter.AdapterCallBack() {

				@Override
				public void onAvatorClick(int actNewsId, int position) {
					ActiveDetailFragment.add(mFragmentId, actNewsId, position);
				}

				@Override
				public void onLoveClick(Active active, int position, final TextView loveCountTxt) {
					// Sends type 0 with the row's current isPraise; the row's count is not changed
					// here.
					loveAction(active, 0, active.isPraise, loveCountTxt);
				}
			});

			// The header must be added before the first request, because mEmptyLayout and
			// mViewPager inside it are used by the response handler.
			mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderLayout);

			mLoadType = CONSTANT.LoadType.load_first;
			// The first load waits 300 ms on mHandler instead of starting at once.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getActiveList();
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

				@Override
				public void loadMore() {
					// Skips a scroll-triggered load while a request is already in flight;
					// getActiveList checks the same flag.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();

					mLoadType = CONSTANT.LoadType.load_more;
					getActiveList();
				}
			});

			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = CONSTANT.LoadType.load_refresh;
					getActiveList();
				}
			});
		}
	}

	@Click(R.id.actionbar_right_icon)
	public void search() {
		ActiveSearchFragment.add(mFragmentId);
	}

	/**
	 * Receives every posted event type on the main thread and reacts only to the three checked
	 * here.
	 */
	public void onEventMainThread(Object event) {
		if (event instanceof ActiveLoveEvent) {
			ActiveLoveEvent mActiveLoveEvent = (ActiveLoveEvent) event;
			// Keeps the row in step with a change made elsewhere: a praise adds one to praiseNum
			// and an unpraise takes one away.
			mActives.get(mActiveLoveEvent.position).isPraise = mActiveLoveEvent.isPrised;
			if (mActiveLoveEvent.isPrised == 1) {
				mActives.get(mActiveLoveEvent.position).praiseNum++;
			} else {
				mActives.get(mActiveLoveEvent.position).praiseNum--;
			}
			mActiveListAdapter.setData(mActives);
		} else if (event instanceof ActiveViewEvent) {
			ActiveViewEvent mActiveViewEvent = (ActiveViewEvent) event;
			mActives.get(mActiveViewEvent.position).accessNum++;
			mActiveListAdapter.setData(mActives);
		} else if (event instanceof ChangeGroupEvent) {
			// A group change reloads from the first page, with the progress bar, under the new
			// group's title.
			mLoadType = CONSTANT.LoadType.load_first;
			if (BaseApplication.mCurrentGroup != null) {
				mTitleTxt.setText(BaseApplication.mCurrentGroup.name + " · "
						+ BaseApplication.getResString(R.string.active_list_title));
			}
			getActiveList();
		}

	}

	/**
	 * Called on every page selection, by swipe or by timer, so the next automatic advance is
	 * always a full BANNER_DURATION after the last change. It does nothing before initHeaderView
	 * has run.
	 */
	public void changeSelectBg(int nextPosition) {
		if (mViewPagerSelectLayout != null) {
			mCurrentPosition = nextPosition;
			addCallBacks();
		}
	}

	/**
	 * 移除定时器
	 */
	public void removeCallbacks() {
		mHandler.removeCallbacks(changeHeaderTask);
	}

	/**
	 * 添加定时器
	 */
	public void addCallBacks() {
		removeCallbacks();
		mHandler.postDelayed(changeHeaderTask, BANNER_DURATION);
	}

	// 轮播图切换到下一页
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
	 * Requests are never overlapped: mIsLoading stays true until afterLoading clears it in both
	 * success and failure.
	 */
	private void getActiveList() {
		if (!mIsLoading) {
			mIsLoading = true;
			BaseListJsonHandler<ActiveListResponse> responseWrapper = new BaseListJsonHandler<ActiveListResponse>() {

				@Override
				public void onStart() {
					if (mLoadType == CONSTANT.LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						ActiveListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);

					if (CommonUtil.responseSuccess(response)) {
						// The banner is rebuilt only when the response carries at least one
						// advert; otherwise the current banner stays as it is.
						if (response.getData() != null && response.getData().getAdverts() != null
								&& response.getData().getAdverts().size() > 0) {

							if (mAdverts == null || mAdverts.size() == 0) {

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

						// The end test compares the rows already held with the total count before
						// this page is added. For example, with a count of 20 and 20 rows held,
						// the next load-more sets mIsEnd.
						if (mLoadType == CONSTANT.LoadType.load_more) {
							if (response.getData() != null && mActives.size() == response.getData().getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							// First loads and refreshes replace the list, so it is cleared and the
							// end flag reset before the new rows are added.
							mActives.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						if (response.getData() != null) {

							List<Active> list = response.getData().getList();

							if (list != null) {
								mActives.addAll(list);
							}
							// The empty-state layout in the header is shown only when no rows
							// remain after the merge.
							if (mActives.size() > 0) {
								mEmptyLayout.setVisibility(View.GONE);
							} else {
								mEmptyLayout.setVisibility(View.VISIBLE);
							}

							mActiveListAdapter.setData(mActives);
						}
					} else {
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
						ActiveListResponse errorResponse) {
					if (mLoadType == CONSTANT.LoadType.load_more) {
						// Undoes the offset step taken before the request, so that the next
						// load-more asks again for the page that failed.
						start = start - pageSize;
					}
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected ActiveListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData, ActiveListResponse.class);
				}
			};

			List<Conds> conds = new ArrayList<Conds>();
			List<Integer> orgIds = null;

			// Adverts are requested (isAdt 1) only for first loads and refreshes, not for further
			// pages.
			int isAdt = 1;
			if (mLoadType == CONSTANT.LoadType.load_more) {
				isAdt = 0;
			}
			// With pageSize 10, offsets run 0, then 10 and 20 on each load-more; a first load or
			// refresh resets them to 0.
			if (mLoadType == CONSTANT.LoadType.load_more) {
				start = start + pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}

			HttpManager.getInstance().getActiveList(BaseApplication.mUserNo, start, limit, orgIds, conds, isAdt,
					responseWrapper);
		}
	}

	private void loveAction(Active active, int type, int isPraise, final TextView loveCountTxt) {
		BaseListJsonHandler<CommunityListResponse> responseWrapper = new BaseListJsonHandler<CommunityListResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					CommunityListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The result is only checked for success here; the list and the count shown are
				// not touched.
				CommonUtil.responseSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					CommunityListResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected CommunityListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CommunityListResponse.class);
			}
		};

		HttpManager.getInstance().loveAction(BaseApplication.mUserNo, type, active.actId, isPraise, null,
				responseWrapper);
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);

		// The footer shows "no more data" at the end of paging, and also after any non-empty first
		// load or refresh; it is dismissed when the list is empty.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.active_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		} else {
			if (mActives.size() > 0) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.active_no_more_data));
			} else {
				mPullToRefreshListView.dissmissLoadMore();
			}
		}

		// 延迟结束下拉刷新状态
		if (null != mPullToRefreshListView) {
			// The pull-to-refresh header is closed after one second rather than at once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (null != mPullToRefreshListView) {
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete" + " afterloading");
					}
				}
			}, 1000);

		}
	}

	@Click(R.id.active_list_back)
	public void back() {
		backAction(mFragmentId);
	}

	@Override
	public void onDestroy() {
		// 解除注册
		EventBus.getDefault().unregister(this);
		// Stops the banner timer so changeHeaderTask does not run on mHandler after the fragment
		// is destroyed.
		removeCallbacks();
		super.onDestroy();
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
		}
	}

	@Override
	public void clear() {
	}

	class ListItemPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		/**
		 * Replaced by the fragment's own list on the first setData, after which both names refer
		 * to one list.
		 */
		List<View> mViewList = new ArrayList<View>();

		public ListItemPageAdapter() {
		}

		public void setData(List<View> viewList) {
			this.mViewList = viewList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == (o);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object handed back by the pager is removed, as it is the view added for that page.
			container.removeView((View) object);
		}

		/**
		 * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
		 * a rebuilt advert list always replaces the old views.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Adds the prebuilt view for this page and returns that same view as the page key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			changeSelectBg(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
