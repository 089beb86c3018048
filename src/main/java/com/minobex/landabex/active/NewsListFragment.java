/*
 * Shows a pull-to-refresh list of news items under a header that holds an auto-advancing advert
 * banner. initView runs its setup only for a newly built layout: it wires the list adapter,
 * header, scroll and refresh listeners, then schedules the first fetch. getActiveList sends a
 * paged request whose handler replaces or appends to mActives, rebuilds the banner through
 * fillAdverts when adverts arrive, and finishes in afterLoading. One Handler drives the banner:
 * addCallBacks reposts changeHeaderTask, which advances the page, and each page selection
 * reschedules it. EventBus events adjust counts in place or reload the list when the group
 * changes.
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
import com.minobex.landabex.mode.Adverts;
import com.minobex.landabex.mode.Category;
import com.minobex.landabex.mode.News;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.CommunityListResponse;
import com.minobex.landabex.mode.response.NewsListResponse;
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
@EFragment(R.layout.news_list)
public class NewsListFragment extends BaseFragment {
	/**
	 * The same tag is used both to look up an existing instance and to add it, so the current
	 * activity holds at most one fragment under this tag.
	 */
	static String TAG = "news_list";
	@StringRes(R.string.select_all)
	String mSelectAllStr;
	@ViewById(R.id.news_list_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.news_list_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.news_list_list)
	PullToRefreshListView mPullToRefreshListView;

	@ViewById(R.id.news_list_title_layout)
	RelativeLayout mTitleLayout;

	@ViewById(R.id.news_list_title)
	TextView mTitleTxt;

	BaseOnScrollListener mBaseOnScrollListener;

	ViewPager mViewPager;
	TextView mEmptyText;
	LinearLayout mViewPagerSelectLayout;
	ListItemPageAdapter mPageAdapter;

	ConsultListAdapter mActiveListAdapter;

	RelativeLayout mEmptyLayout;

	public static final int BANNER_DURATION = 3000;

	ImageView mEmptyView;

	CONSTANT.LoadType mLoadType;

	Handler mHandler;

	RelativeLayout mHeaderLayout;

	boolean mIsFirstLoad = true;

	List<View> mViewList = new ArrayList<View>();
	List<News> mActives = new ArrayList<News>();
	List<Adverts> mAdverts = new ArrayList<Adverts>();
	List<Category> mCategorys = new ArrayList<Category>();
	String mSelectAllCode = "-1";
	int mSelectAllKey = -1;

	LayoutInflater mInflater;
	int mCurrentPosition = 0;

	/**
	 * Reuses the fragment already registered under TAG if there is one, otherwise instantiates the
	 * generated NewsListFragment_ with the container id as an argument; a reused instance keeps
	 * the arguments it was first created with.
	 */
	public static void add(int fragmentId) {
		final Bundle mBundle = new Bundle();
		mBundle.putInt("fragment_id", fragmentId);
		Fragment fragment = ((BaseActivity) BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
		if (fragment == null) {
			fragment = Fragment.instantiate(BaseApplication.mContext, NewsListFragment_.class.getName(), mBundle);
		}
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Handler must exist before initView, which posts the first fetch on it, and before
		// removeCallbacks, which onDestroy calls.
		mHandler = new Handler();
		// Registered here and unregistered in onDestroy, so events are still received while the
		// view is detached and the fragment is kept.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On the first call the injected root is still null; on later calls it holds the
		// previously built layout, which is detached from its old parent so it can be returned and
		// attached again without rebuilding.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null && mRootLayout.getParent() != null) {
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		// All wiring happens once per built layout; a reused root keeps its adapters, listeners
		// and loaded data.
		if (mIsFirstLoad) {
			if (BaseApplication.mCurrentGroup != null) {
				mTitleTxt.setText(BaseApplication.getResString(R.string.active_news_consult));
			}
			// Passing a null listener still marks the root clickable, so taps on empty areas are
			// consumed here instead of reaching views behind the fragment.
			mRootLayout.setOnClickListener(null);
			// Must run before the pager adapter is set, because initHeaderView is what assigns
			// mViewPager.
			initHeaderView();
			mPageAdapter = new ListItemPageAdapter();
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(mPageAdapter);

			mActiveListAdapter = new ConsultListAdapter();
			mPullToRefreshListView.setAdapter(mActiveListAdapter);
			mActiveListAdapter.setAdatperCallBack(new ConsultListAdapter.AdapterCallBack() {

				@Override
				public void onAvatorClick(int id, int position) {
					NewsDetailFragment.add(mFragmentId, id, position);
				}

				@Override
				public void onLoveClick(News item, int position, TextView textView) {
					// 点赞
					loveAction(item, 4, item.isPraise, textView);
				}

			});

			mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderLayout);
			mLoadType = CONSTANT.LoadType.load_first;

			// The first fetch runs 300 ms later on mHandler rather than inline during view setup.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getActiveList();
				}

			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

				@Override
				public void loadMore() {
					// Skips scroll-triggered paging while a request is in flight; getActiveList
					// checks the same flag again.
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
					// A pull-to-refresh uses a non-paging load type, so getActiveList resets start
					// to 0 and the list is replaced rather than appended.
					mLoadType = CONSTANT.LoadType.load_refresh;
					getActiveList();
				}
			});
		}
	}

	/**
	 * Builds one banner page per advert, sets the arrow icons by position, hands the pages to the
	 * pager adapter and restarts the rotation timer. For 3 adverts: page 0 shows only the right
	 * arrow, page 1 shows both, page 2 shows only the left; a single advert shows neither.
	 */
	public void fillAdverts() {
		mViewList.clear();
		int size = mAdverts.size();
		// Keeps the placeholder at a 2:1 banner shape; on a 1080 px wide screen it is 540 px high.
		mEmptyView.getLayoutParams().height = BaseApplication.mScreenWidth / 2;
		if (size > 0) {
			// The pager is only made visible here; an empty advert list leaves its visibility
			// unchanged.
			mViewPager.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < size; i++) {
			// Captured as final so the click listener below opens the advert that belongs to this
			// page.
			final Adverts each = mAdverts.get(i);
			RelativeLayout headerLayout = (RelativeLayout) mInflater.inflate(R.layout.list_header_pager, null);

			ImageView image = (ImageView) headerLayout.findViewById(R.id.list_header_pager_img);

			TextView textView = (TextView) headerLayout.findViewById(R.id.list_header_pager_title);

			ImageView shadow = (ImageView) headerLayout.findViewById(R.id.list_header_pager_shadow);

			ImageView leftIcon = (ImageView) headerLayout.findViewById(R.id.list_header_pager_left_icon);
			ImageView rightIcon = (ImageView) headerLayout.findViewById(R.id.list_header_pager_right_icon);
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

			// The image address is the advert's imgIdxName followed by a crop suffix sized to the
			// screen width by half that width.
			HttpManager.getInstance().loadCommonImage(image,
					mAdverts.get(i).imgIdxName + CommonUtil.buildCropUrl(BaseApplication.mScreenWidth, BaseApplication.mScreenWidth / 2));
			// The title shadow is shown only when there is a title to sit on it.
			if (!TextUtils.isEmpty(mAdverts.get(i).title)) {
				textView.setText(mAdverts.get(i).title);
				shadow.setVisibility(View.VISIBLE);
			} else {
				shadow.setVisibility(View.GONE);
			}

			mViewList.add(headerLayout);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (each.isRedirect == 1) {
					} else {
						NewsDetailFragment.add(mFragmentId, each.assoId, -1);
					}
				}

			});
		}
		// The adapter keeps this same list object, so the clear at the start of the next fill also
		// empties the adapter's pages until setData notifies it again.
		mPageAdapter.setData(mViewList);
		addCallBacks();
	}

	@SuppressLint("InflateParams")
	public void initHeaderView() {
		mHeaderLayout = (RelativeLayout) mInflater.inflate(R.layout.active_list_header, null);
		mViewPager = (ViewPager) mHeaderLayout.findViewById(R.id.active_list_header_viewpage);
		mEmptyView = (ImageView) mHeaderLayout.findViewById(R.id.active_list_header_empty_view);
		// Pager and placeholder both take half the screen width as height, matching the crop size
		// requested for the images.
		mViewPager.getLayoutParams().height = BaseApplication.mScreenWidth / 2;
		mEmptyView.getLayoutParams().height = BaseApplication.mScreenWidth / 2;

		mEmptyLayout = (RelativeLayout) mHeaderLayout.findViewById(R.id.active_list_empty_layout);

		mEmptyText = (TextView) mHeaderLayout.findViewById(R.id.active_list_empty_txt);

		mViewPagerSelectLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.active_list_header_select_layout);
	}

	@Click(R.id.news_list_title_search_btn)
	public void search() {
		ConsultSearchFragment.add(mFragmentId);
	}

	@Override
	public void clear() {

	}

	/**
	 * EventBus delivers these on the main thread; event positions are used directly as indexes
	 * into mActives.
	 */
	public void onEventMainThread(Object event) {

		if (event instanceof ActiveLoveEvent) {
			ActiveLoveEvent mActiveLoveEvent = (ActiveLoveEvent) event;
			mActives.get(mActiveLoveEvent.position).isPraise = mActiveLoveEvent.isPrised;
			// An isPrised of 1 adds one praise, and any other value removes one.
			if (mActiveLoveEvent.isPrised == 1) {
				mActives.get(mActiveLoveEvent.position).praiseNum++;// 赞
			} else {
				mActives.get(mActiveLoveEvent.position).praiseNum--;// 取消
			}
			mActiveListAdapter.setData(mActives);
		} else if (event instanceof ActiveViewEvent) {
			ActiveViewEvent mActiveViewEvent = (ActiveViewEvent) event;
			mActives.get(mActiveViewEvent.position).accessNum++;// 查看次数
			mActiveListAdapter.setData(mActives);
		} else if (event instanceof ChangeGroupEvent) {
			// A group change forces a first load: offset back to 0, list replaced and progress
			// shown. It does nothing if a request is still in flight.
			mLoadType = CONSTANT.LoadType.load_first;
			if (BaseApplication.mCurrentGroup != null) {
				mTitleTxt.setText(BaseApplication.mCurrentGroup.name + " · " + BaseApplication.getResString(R.string.active_news_consult));
			}
			getActiveList();
		}
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
		}
	}

	/**
	 * Serves the prebuilt banner views as pages and listens for page changes to restart
	 * auto-rotation.
	 */
	class ListItemPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		List<View> mViewList = new ArrayList<View>();

		public ListItemPageAdapter() {
		}

		public void setData(List<View> list) {
			mViewList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Both branches remove the same view from the container.
			if (mViewList.size() > 1) {
				container.removeView((View) object);
				return;
			} else {
				container.removeView((View) object);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and recreate every page after
			// notifyDataSetChanged, which matters because setData swaps the whole view list.
			return POSITION_NONE;
		}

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

	/**
	 * Called for both swipes and programmatic page changes; it records the position and restarts
	 * the full 3-second wait, so a swipe delays the next automatic advance.
	 */
	public void changeSelectBg(int position) {
		if (mViewPagerSelectLayout != null) {
			mCurrentPosition = position;
			addCallBacks();
		}
	}

	public void removeCallbacks() {
		mHandler.removeCallbacks(changeHeaderTask);
	}

	/**
	 * Advances one page and wraps: with 3 pages, position 2 becomes 3, which equals the size and
	 * resets to 0. setCurrentItem fires onPageSelected, which reposts this task, keeping the loop
	 * going. With one page the position wraps back to 0, the pager stays on the same page, no
	 * selection fires and the loop stops.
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

	public void addCallBacks() {
		// Removing first keeps at most one pending rotation task on the handler.
		removeCallbacks();
		mHandler.postDelayed(changeHeaderTask, BANNER_DURATION);
	}

	private void loveAction(final News loveNews, int typeLike, int isLike, final TextView textView) {
		BaseFragment.BaseListJsonHandler<CommunityListResponse> mResponse = new BaseFragment.BaseListJsonHandler<CommunityListResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommunityListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				CommonUtil.responseSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommunityListResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected CommunityListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CommunityListResponse.class);
			}
		};
		HttpManager.getInstance().loveAction(BaseApplication.mUserNo, typeLike, loveNews.newsId, isLike, null, mResponse);
	}

	/**
	 * Sends one paged request unless one is already running. start, limit and pageSize come from
	 * BaseFragment. The load type decides both the offset and whether adverts are requested.
	 */
	private void getActiveList() {
		if (!mIsLoading) {
			mIsLoading = true;
			BaseFragment.BaseListJsonHandler<NewsListResponse> mResponse = new BaseFragment.BaseListJsonHandler<NewsListResponse>() {
				@Override
				public void onStart() {
					if (mLoadType == CONSTANT.LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						com.minobex.landabex.mode.response.NewsListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (CommonUtil.responseSuccess(response)) {
						// The banner is rebuilt only when the response carries a non-empty advert
						// list; otherwise the previous banner stays.
						if (response.getData() != null && response.getData().getAdverts() != null && response.getData().getAdverts().size() > 0) {
							if (mAdverts != null || mAdverts.size() != 0) {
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

						if (mLoadType == CONSTANT.LoadType.load_more) {
							// Paging is flagged as ended when mActives already held the server's
							// total count before this page is appended.
							if (response.getData() != null && mActives.size() == response.getData().getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							// First loads and refreshes replace the list and clear the end flag so
							// paging can resume.
							mActives.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}

						if (response.getData() != null) {
							List<News> list = response.getData().getList();
							if (list != null) {
								mActives.addAll(list);
							}

							// The empty message lives in the list header, so it shows under the
							// banner while the list has no rows.
							if (mActives.size() > 0) {
								mEmptyLayout.setVisibility(View.GONE);

							} else {
								mEmptyLayout.setVisibility(View.VISIBLE);
								mEmptyText.setText(BaseApplication.getResString(R.string.null_news));
							}
							mActiveListAdapter.setData(mActives);
						}
					} else {
						// A response the server marks as failed shows its error text and leaves
						// the list unchanged.
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NewsListResponse errorResponse) {
					// Undoes the offset advance made before the request, so the next scroll asks
					// for the same page; with pageSize 10, start goes 20 to 30 on send and back to
					// 20 here.
					if (mLoadType == CONSTANT.LoadType.load_more) {
						start -= pageSize;
					}
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected NewsListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData, NewsListResponse.class);
				}
			};
			// No filter conditions are sent, so the request asks for the unfiltered news list.
			List<Conds> condList = new ArrayList<Conds>();
			// Adverts are requested only for first loads and refreshes; pages fetched by scrolling
			// set the flag to 0.
			int isAdverts = 1;
			if (mLoadType == CONSTANT.LoadType.load_more) {
				isAdverts = 0;
			}
			if (mLoadType == CONSTANT.LoadType.load_more) {
				// Paging moves the offset forward by one page; any other load restarts at 0 with a
				// one-page limit.
				start += pageSize;
			} else {
				start = 0;
				limit = pageSize;
			}
			HttpManager.getInstance().getNewsList(BaseApplication.mUserNo, start, limit, null, condList, isAdverts, mResponse);
		}
	}

	/**
	 * Clears the loading flag and sets the footer. After paging it shows the no-more text once the
	 * end flag is set, otherwise it just stops the spinner; after other loads it shows that text
	 * whenever rows exist and hides the footer when empty.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.active_no_more_consult));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		} else {
			if (mActives.size() > 0) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.active_no_more_consult));
			} else {
				mPullToRefreshListView.dissmissLoadMore();
			}
		}
		if (mPullToRefreshListView != null) {
			// A new Handler is used, so removeCallbacks on mHandler does not cancel this; the list
			// is checked for null again when the delayed call runs.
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

	@Click(R.id.news_list_title_back_btn)
	public void back() {
		backAction(mFragmentId);
	}

	@Override
	public void onDestroy() {
		// Unregistering and cancelling the rotation here stops events and banner ticks from
		// reaching the fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
		removeCallbacks();
		super.onDestroy();
	}
}
