/*
 * Shows a pull-to-refresh, paged feed of community posts for the current group, with any pinned
 * ("top") posts placed ahead of the regular ones. getCommunityList does all the loading. initView
 * schedules the first page, scrolling to the bottom asks for the next page, and pulling down or
 * certain EventBus events reload from the start. Every completed response ends in afterLoading,
 * which clears the loading state and settles the list footer and header. Adapter callbacks route
 * taps to detail, profile, delete, share, like and a full-screen picture viewer. EventBus events
 * patch counters on mCommunitys by position and push the list back to the adapter.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.BaseFragment;
import com.minobex.landabex.base.BaseOnScrollListener;
import com.minobex.landabex.base.BaseOnScrollListener.FirstPositionCallBack;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.HttpManager.LoadImageViewResponse;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.camera.CommunityPublishActivity;
import com.minobex.landabex.community.CommunityListAdapter.AdapterCallBack;
import com.minobex.landabex.event.ChangeGroupEvent;
import com.minobex.landabex.event.CommentDeleteEvent;
import com.minobex.landabex.event.CommunityCommentEvent;
import com.minobex.landabex.event.CommunityLoveEvent;
import com.minobex.landabex.manager.CommunityMessageManager;
import com.minobex.landabex.mode.Community;
import com.minobex.landabex.mode.CommunityMessage;
import com.minobex.landabex.mode.Idxe;
import com.minobex.landabex.mode.request.Conds;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.CommunityListResponse;
import com.minobex.landabex.profile.MyCommunityFragment;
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

import uk.co.senab.photoview.PhotoView;

@SuppressLint("InflateParams")
@EFragment(R.layout.community_list)
public class CommunityListFragment extends BaseFragment {

	/**
	 * Tag under which add looks up an existing instance, so reopening the tab reuses that fragment
	 * instead of building a second one.
	 */
	final static String TAG="community_list";

	Handler mHandler;

	/**
	 * Set in onCreateView: true only while the injected root view is still null. initView checks
	 * it so that setup and the first request happen once.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * Progress overlay inside the picture dialog. It is reassigned each time the dialog opens and
	 * hidden by the pager's image-load callbacks.
	 */
	RelativeLayout mLoadingLayout;
	/**
	 * First visible list position, kept current by the scroll listener's callback. After a delete
	 * it is used to restore the scroll position.
	 */
	int mCurrentPosition = 0;
	/**
	 * Index of the image shown in the picture dialog. The download button reads it, and page
	 * changes update it.
	 */
	int mCurrentPicturePosition = 0;
	/**
	 * Backing list for the adapter: pinned posts first, then regular posts in response order.
	 * Positions from adapter callbacks and events index into this list.
	 */
	List<Community> mCommunitys = new ArrayList<Community>();
	List<Community> mtopList = new ArrayList<Community>();
	/**
	 * Number of pinned posts in the last response that carried a top list. It is subtracted from
	 * the list size when comparing against the server's total count.
	 */
	int mTopSize;

	
	CommunityListAdapter mCommunityListAdapter;

	@ViewById(R.id.community_list_list)
	PullToRefreshListView mPullToRefreshListView;

	@ViewById(R.id.community_list_progress)
	RelativeLayout mProgressLayout;

	@ViewById(R.id.community_list_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.community_list_title)
	TextView mTitleTxt;

	@ViewById(R.id.community_list_new_message_layout)
	RelativeLayout mMessageLayout;

	@ViewById(R.id.community_list_new_message_avatar)
	ImageView mMessageAvatar;

	@ViewById(R.id.community_list_new_message_txt)
	TextView mMessageTxt;
	
	@ViewById(R.id.community_list_empty_layout)
	RelativeLayout mEmptyLayout;

	LayoutInflater mInflater;
	@StringRes(R.string.select_all)
	String mSelectAllStr;
	int mSelectAllKey = -1;
	Dialog mDeleteDialog;
	BaseOnScrollListener mBaseOnScrollListener;
	/**
	 * Kind of load in flight. It decides whether the paging offset advances or resets, whether the
	 * list is cleared, whether the progress overlay shows, and whether the footer is updated.
	 */
	LoadType mLoadType;
	Dialog mPicDialog;
	LinearLayout mLinearLayout;
	ImageView mDownloadView;
	HackyViewPager mViewPager;
	ListItemPageAdapter mPageAdapter;
	/**
	 * Horizontal margin on each side of an image-indicator dot: 6dp converted to pixels.
	 */
	int mIndexMargin = CommonUtil.dip2px(6);
	
	/**
	 * 分享
	 */
	Dialog mShareDialog;
	/**
	 * Content view of the share dialog. It is inflated once, together with mShareDialog, and
	 * reused on every share.
	 */
	LinearLayout dialogView=null;
	/**
	 * If the current activity already has a fragment under TAG, that fragment is reused. Otherwise
	 * the AndroidAnnotations subclass CommunityListFragment_ is created with the container id in
	 * its arguments, and initArgs later reads that id back into mFragmentId.
	 */
	public static void add(int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		Fragment f = ((BaseActivity) BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
		if(f == null)
			f = Fragment.instantiate(BaseApplication.mContext,CommunityListFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).addInTab(containerViewId, f, TAG);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new  Handler();
		// Registration spans onCreate to onDestroy, so onEventMainThread keeps receiving events
		// while the view is detached but the fragment still exists.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout=="+mRootLayout);
		// On the first call the injected views are still null, so this becomes true. On later
		// calls the root view built earlier is returned again, so the loaded list survives the
		// view being recreated.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null)
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		// initView runs again after every view injection. This guard keeps the adapter, listeners
		// and first request from being set up twice.
		if(mIsFirstLoad)
		{
			if(BaseApplication.mCurrentGroup!=null)
				mTitleTxt.setText(BaseApplication.mCurrentGroup.name + " · " + BaseApplication.getResString(R.string.community_list_title));
			if(BaseApplication.checkLogin())
			{
				// Only for a logged-in user: every unread message is parsed, and only the first
				// one drives the new-message banner.
				List<CommunityMessage> messageList = CommunityMessageManager.getInstance().queryUnRead();
				if(messageList!=null&&messageList.size()>0)
				{
					int size = messageList.size();
					for(int i=0;i<size;i++)
					{
						messageList.get(i).parseObject();
					}
					setMessageView(messageList.get(0));
				}
			}
			mCommunityListAdapter = new CommunityListAdapter();
			mPullToRefreshListView.setAdapter(mCommunityListAdapter);
			// The positions these callbacks receive index mCommunitys, which mirrors the adapter's
			// data.
			mCommunityListAdapter.setAdatperCallBack(new AdapterCallBack() {
				
				@Override
				public void onOfficialListClick() {
					OfficialCommunityListFragment.add(mFragmentId);
				}
				
				@Override
				public void onAvatorClick(String userNo) {
					MyCommunityFragment.add(mFragmentId, userNo, null);
				}
				
				@Override
				public void onDeleteClick(int tcId, int position) {
					String dialogTitle = BaseApplication.getResString(R.string.delete_community_dialog_title);
					String dialogContent = BaseApplication.getResString(R.string.delete_community_dialog_content);
					showDeleteCommunityDialog(dialogTitle,dialogContent,tcId,position);
				}

				@Override
				public void onShareClick(int tcId, int position) {
					share(mCommunitys.get(position));
				}

				@Override
				public void onCommunityClick(int tcId, int position) {
					String userNo = null;
					if(mCommunitys.get(position).user!=null)
					{
						userNo = mCommunitys.get(position).user.userNo;
					}
					// The first argument is true when the post has a title. This path passes true
					// as the fourth argument, where onItemClick passes false.
					CommunityDetailActivity.show(!TextUtils.isEmpty(mCommunitys.get(position).title),tcId, userNo, true, position);
				}

				@Override
				public void onLoveClick(Community each,int position, TextView loveCountTxt) {
					// The request uses tcType 2. The action follows the post's isPraise at the
					// moment of the click: 1 sends LOVE_ACTION, anything else sends UNLOVE_ACTION.
					loveAction(each,2, each.isPraise==1?CONSTANT.LOVE_ACTION:CONSTANT.UNLOVE_ACTION, loveCountTxt);
				}

				@Override
				public void onItemClick(int tcId, int position) {
					String userNo = null;
					if(mCommunitys.get(position).user!=null)
					{
						userNo = mCommunitys.get(position).user.userNo;
					}
					CommunityDetailActivity.show(!TextUtils.isEmpty(mCommunitys.get(position).title),tcId,userNo, false, position);
					
				}

				@Override
				public void onPicClick(Community each, int position) {
					showPictureDialog(each, position);
				}

			});
			mLoadType = LoadType.load_first;
			// The first page is requested 300 ms later, with isTop 1 so the pinned block is
			// included.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getCommunityList(1);
				}
			},300);
			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack()
			{

				@Override
				public void loadMore() {
					// Drops the request while another is in flight. getCommunityList also checks
					// this flag, but returning here avoids showing the load-more footer for
					// nothing.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					mLoadType = LoadType.load_more;
					// Next page is requested with isTop 0, so the pinned block is not asked for
					// again.
					getCommunityList(0);
				}
				
			});
			mBaseOnScrollListener.setFirstPositionCallBack(new FirstPositionCallBack() {
				
				@Override
				public void firstPosition(int position) {
					mCurrentPosition = position;
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down restarts from offset 0 with pinned posts. The current items stay
					// visible until the response clears and replaces them.
					mLoadType = LoadType.load_refresh;
					getCommunityList(1);
				}
			});
		}
	}
	
	@Click(R.id.community_list_title_tap_layout)
	public void showGroupPop()
	{
		((IndexActivity)getActivity()).showGroupPop();
	}

	
	 
	/**
	 * 删除确认对话框
	 */
	@SuppressLint("InflateParams")
	public void showDeleteCommunityDialog(String title,String content,final int communityId,final int position) {
		// A new layout is inflated on every call, even when the early return below discards it.
		RelativeLayout dialogView = (RelativeLayout) mInflater.inflate(R.layout.common_alert_dialog,null);
		// A second request while the delete dialog is showing is ignored. Otherwise a new dialog
		// is built around this layout, with 80dp converted to pixels passed to buildAlertDialog.
		if (mDeleteDialog == null || !mDeleteDialog.isShowing()) {
			mDeleteDialog = buildAlertDialog(dialogView, CommonUtil.dip2px(80));
		}
		else {
			return;
		}
		TextView titleTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_title);
		TextView contentTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_content);
		TextView cancelTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_cancel);
		TextView confirmTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_confirm);
		confirmTxt.setText(R.string.common_delete);
		titleTxt.setText(title);
		contentTxt.setText(content);
		confirmTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteDialog.dismiss();
				deleteCommunity(communityId,position);
			}
		});

		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteDialog.dismiss();
			}
		});
		mDeleteDialog.show();

	}

	/**
	 * 删除社区
	 */
	private void deleteCommunity(final int communityId,final int position) {
		// On success the post at position is removed, the adapter is refreshed and the list
		// scrolls back near where it was. A server-side error shows its message instead. A network
		// failure only reaches the base handler, so afterLoading is not called on that path.
		BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					backAction(mFragmentId);
					mCommunitys.remove(position);
					mCommunityListAdapter.setData(mCommunitys);
					// The selection is clamped to the new size. For example, with 10 posts and
					// first visible position 10, removal leaves 9 items and min(10, 9) selects 9.
					int selectPosition = Math.min(mCurrentPosition, mCommunitys.size());
					mPullToRefreshListView.getRefreshableView().setSelection(selectPosition);
				}
				else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}

		};
		HttpManager.getInstance().deleteCommunity(BaseApplication.mUserNo, communityId, BaseApplication.mCurrentGroup.groupId, response);

	}

	@Click(R.id.community_list_action)
	public void actionClick()
	{
		CommunityPublishActivity.show();
	}

	
	/**
	 * The result is only passed through responseSuccess. Like counts in mCommunitys are not
	 * changed here; that happens when a CommunityLoveEvent arrives.
	 */
	private void loveAction(Community community,int tcType,final int isPraise,final TextView loveCountTxt) {

		BaseListJsonHandler<CommunityListResponse> response = new BaseListJsonHandler<CommunityListResponse>() {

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
		HttpManager.getInstance().loveAction(BaseApplication.mUserNo,tcType,community.tcId,isPraise,null,  response);

	}
	/**
	 * 
	 * @param isTop
	 *            是否先置顶加载
	 */
	private void getCommunityList(final int isTop) {
		// Paging offsets, for example with pageSize 10: a first load or refresh sets start 0 and
		// limit 10, and each load-more advances start to 10, 20, and so on. limit is only set in
		// the reset branch, so it stays at pageSize for later pages.
		if(!mIsLoading)
		{
			if(mLoadType == LoadType.load_more)
				start = start + pageSize;
			else
			{
				start = 0;
				limit = pageSize;
			}
			// Set before the request is sent. parseResponse and afterLoading clear it, and until
			// then repeat calls fall through without requesting.
			mIsLoading = true;

			BaseListJsonHandler<CommunityListResponse> response = new BaseListJsonHandler<CommunityListResponse>() {

				@Override
				public void onStart() {
					// Only the first load shows the centred progress overlay. A refresh shows the
					// pull header and a load-more shows the footer.
					if (mLoadType == LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommunityListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (CommonUtil.responseSuccess(response)) {
						if(response.getData()!=null)
						{
							// Load-more appends to the current items. Any other load type replaces
							// them.
							if (mLoadType != LoadType.load_more) {
								mCommunitys.clear();
							}
							// Pinned posts, when the response carries them, go in before the
							// page's regular posts, and the adapter is told how many there are.
							if(response.getData().getTop()!=null)
							{
								mtopList = response.getData().getTop();
								mTopSize = mtopList.size();
								mCommunitys.addAll(mtopList);
								mCommunityListAdapter.mTopCount = mtopList.size();
							}
							List<Community> list = response.getData().getList();
							if(list!=null)
							{
								mCommunitys.addAll(list);
								
							}
							LogUtil.d("--mCommunitys.size=="+mCommunitys.size()+",--list.size=="+(list!=null?list.size():0));
							if(mLoadType == LoadType.load_more)
							{
								// The end is reached when the regular items equal the server's
								// total count. For example, with 3 pinned posts, a count of 25 and
								// pages of 10, 10 and 5, the list size is 28, and 28 − 3 = 25
								// marks the end.
								if(response.getData()!=null && mCommunitys.size()-mTopSize==response.getData().getCount())
								{
									mBaseOnScrollListener.mIsEnd = true;
								}
							}
							else
							{
								// A first load or refresh starts over, so paging is re-enabled
								// even if an earlier load had reached the end.
								mBaseOnScrollListener.mIsEnd = false;
							}
							// With no items, the load-more footer is hidden and the empty
							// placeholder is shown in its place.
							if(mCommunitys.size()>0)
								mEmptyLayout.setVisibility(View.GONE);
							else 
							{
								mPullToRefreshListView.loadMoreViewDisPlay(false);
								mEmptyLayout.setVisibility(View.VISIBLE);
							}
							mCommunityListAdapter.setData(mCommunitys);
						}
					}
					else {
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommunityListResponse errorResponse) {
					// Rolls the offset back so the next scroll retries the same page. For example,
					// start moved from 20 to 30 for the request and returns to 20 on failure.
					if(mLoadType == LoadType.load_more)
						start = start - pageSize;
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				}

				@Override
				protected CommunityListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					// Runs before onSuccess and onFailure, so the loading flag and overlay are
					// cleared as soon as a body arrives.
					mIsLoading = false;
					hideProgressBar(mProgressLayout);
					return mGson.fromJson(rawJsonData, CommunityListResponse.class);
				}
			};
			List<Conds> conds = new ArrayList<Conds>();
			HttpManager.getInstance().getCommunityList(BaseApplication.mUserNo, start, limit, null, conds,isTop, response);
		}

	}

	/**
	 * Ends any kind of load. For load-more, the footer either shows the no-more-data text once the
	 * end flag is set or stops its spinner. The pull-to-refresh header is closed one second later,
	 * and the inner null check covers the view being gone by then.
	 */
	public void afterLoading()
	{
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if(mLoadType == LoadType.load_more)
		{
			if(mBaseOnScrollListener.mIsEnd)
			{
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.community_no_more_data));
			}
			else
			{
				mPullToRefreshListView.stopLoadMore();
			}
		}
		if(mPullToRefreshListView!=null)
		{
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mPullToRefreshListView!=null)
					{
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete afterloading");
					}
				}
			}, 1000);
			
		}
	}

	/**
	 * Handles events by runtime type. Any String reloads from the start with pinned posts. Like,
	 * comment and comment-delete events adjust the post at the event's position in mCommunitys, so
	 * that position must still refer to the same post. A group change retitles the screen and
	 * reloads.
	 */
	public void onEventMainThread(Object object) {
		if(object instanceof CommunityMessage)
		{
			CommunityMessage each = (CommunityMessage)object;
			setMessageView(each);
		}
		else if(object instanceof String)
		{
			mLoadType = LoadType.load_first;
			getCommunityList(1);
		}
		else if(object instanceof CommunityLoveEvent)
		{
			CommunityLoveEvent mCommunityLoveEvent = (CommunityLoveEvent)object;
			mCommunitys.get(mCommunityLoveEvent.position).isPraise = mCommunityLoveEvent.isPrised;
			// isPrised 1 adds one to praiseNum, and any other value subtracts one.
			if(mCommunityLoveEvent.isPrised==1)
				mCommunitys.get(mCommunityLoveEvent.position).praiseNum+=1;
			else
				mCommunitys.get(mCommunityLoveEvent.position).praiseNum-=1;
			mCommunityListAdapter.setData(mCommunitys);
		}
		else if(object instanceof CommentDeleteEvent)
		{
			CommentDeleteEvent each = (CommentDeleteEvent)object;
			// Copies the event's praise state as well as removing one from the comment count.
			mCommunitys.get(each.position).isPraise = each.isPrised;
			mCommunitys.get(each.position).evalNum -=1;
			mCommunityListAdapter.setData(mCommunitys);
		}
		else if(object instanceof CommunityCommentEvent)
		{
			CommunityCommentEvent each = (CommunityCommentEvent)object;
			mCommunitys.get(each.position).evalNum++;
			mCommunityListAdapter.setData(mCommunitys);
		}
		else if(object instanceof ChangeGroupEvent)
		{
			mLoadType = LoadType.load_first;
			if(BaseApplication.mCurrentGroup!=null)
				mTitleTxt.setText(BaseApplication.mCurrentGroup.name + " · " + BaseApplication.getResString(R.string.community_list_title));
			getCommunityList(1);
		}
	}

	/**
	 * Shows the new-message banner with the unread count, and the sender's avatar when a user is
	 * attached. A tap hides the banner, calls showMessageIcon(0) on the activity and opens the
	 * message list for the logged-in user.
	 */
	public void setMessageView(CommunityMessage each)
	{
		mMessageLayout.setVisibility(View.VISIBLE);
		mMessageTxt.setText(each.tcUreadNum+"条新消息");
		if(each.user!=null)
		{
			HttpManager.getInstance().loadEditAvatar(mMessageAvatar, each.user.imgIdxName, R.drawable.profile_avatar_default);
		}
		mMessageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMessageLayout.setVisibility(View.GONE);		
				((IndexActivity)getActivity()).showMessageIcon(0);
				CommunityMessageListFragment.add(BaseApplication.mUserNo, true, mFragmentId);
				
			}
		});
	}
	
	/**
	 * 查看社区大图
	 */
	public void showPictureDialog(final Community community,int position) {
		// Opens a full-screen image pager for the post's images, starting at position. If a
		// picture dialog is already showing, the call does nothing. The download button saves the
		// current page's image to the gallery and shows the saved path; a failed download is
		// silently ignored.
		RelativeLayout pictureLayout = (RelativeLayout) mInflater.inflate(R.layout.picture_view, null);
		if (mPicDialog == null || !mPicDialog.isShowing()) {
			mPicDialog = new Dialog(BaseApplication.mCurrentActivity, R.style.fullscreendialog);
			mPicDialog.setCanceledOnTouchOutside(true);
		
		}
		else {
			return;
		}
		mLoadingLayout = (RelativeLayout)pictureLayout.findViewById(R.id.picture_view_progress); 
		mPicDialog.setContentView(pictureLayout);
		mLinearLayout = (LinearLayout)pictureLayout.findViewById(R.id.picture_view_select_layout);
		mViewPager = (HackyViewPager)pictureLayout.findViewById(R.id.picture_view_viewpage);
		mDownloadView =  (ImageView)pictureLayout.findViewById(R.id.picture_view_download);
		mDownloadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards the index, since mCurrentPicturePosition is shared and only reset when a
				// dialog opens.
				if(mCurrentPicturePosition >= 0 && mCurrentPicturePosition < community.idxes.size())
				{
					HttpManager.getInstance().downLoadImage(community.idxes.get(mCurrentPicturePosition).imgIdxName, new LoadImageViewResponse() {
						
						@Override
						public void loadFinish(Bitmap bitmap) {
							String path = CommonUtil.saveImageToGallery(BaseApplication.mContext, bitmap);
							BaseApplication.showToast(BaseApplication.getResString(R.string.save_file_path)+path);
						}

						@Override
						public void loadError(String msg) {
							
						}
					});
				}
				
			}
		});
		// Set before paging starts, so download works even if the user never swipes.
		mCurrentPicturePosition = position;
		mPageAdapter = new ListItemPageAdapter(community.idxes, position);
		mViewPager.setAdapter(mPageAdapter);
		// The listener is attached before fillPictures moves the pager to position, so starting at
		// a later image also moves the dot selection through changeSelectBg.
		mViewPager.setOnPageChangeListener(mPageAdapter);
		fillPictures(community.idxes, position);

		// 设置window属性
		final Window window = mPicDialog.getWindow();
		// Transparent background, with the window sized to the full screen dimensions stored in
		// BaseApplication.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setLayout(BaseApplication.mScreenWidth, BaseApplication.mScreenHeight);
		window.setGravity(Gravity.CENTER);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mPicDialog.show();
		// Empties the indicator row when the viewer closes.
		mPicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mLinearLayout!=null)
				{
					mLinearLayout.removeAllViews();
				}
			}
		});
		
		
	}
	
	/**
	 * 切换选中状态
	 * 
	 * @param position
	 */
	public void changeSelectBg(int position) {
		// Marks only the dot at position as selected and records it as the current picture for the
		// download button.
		if (mLinearLayout != null) {
			mLinearLayout.getChildAt(position).setSelected(true);
			mCurrentPicturePosition = position;
			int count = mLinearLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				mLinearLayout.getChildAt(i).setSelected(i == position);
			}
		}
	}
	
	/**
	 * 填充图片索引并显示指定位置的图片
	 * 
	 * @param idxe
	 * @param position
	 */
	public void fillPictures(List<Idxe> idxe,int position) {
		// Indicator dots are added only when there is more than one image. For example, 3 images
		// give 3 dots with the first preselected. The adapter is then refreshed and the pager
		// jumps to the requested image.
		long before = System.currentTimeMillis();
		LogUtil.d("--begin picture time"+before);
		int count = idxe.size();
		mLoadingLayout.setVisibility(View.VISIBLE);
		for(int i = 0 ; i < count;i++)
		{
			if(count > 1) {
				fillSelectLayout(mLinearLayout, i);
			}
			
		}
		mPageAdapter.setData();
		mViewPager.setCurrentItem(position);
	}
	
	/***
	 * 填充底部动态的选择索引
	 * 
	 * @param layout
	 * @param position
	 */
	public void fillSelectLayout(LinearLayout layout,int position){
		// Each dot uses the selector drawable, whose look follows the selected state. Dot 0 starts
		// selected, and page changes move the selection afterwards.
		ImageView image = new ImageView(BaseApplication.mContext);
		LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(mIndexMargin, 0, mIndexMargin, 0);
		image.setImageResource(R.drawable.homepage_pager_selector);
		if(position==0)
			image.setSelected(true);
		layout.addView(image,lp);
	}
	/**
	 * 分享
	 * 
	 * @param community
	 */
	public void share(final Community community) {
		// Share content falls back in steps. The title is the post title, else its content, else
		// the default string. The description is the content, else the default. The image is the
		// first post image, else the user's avatar when isAnous.key is 0.
		String mDefaultShareStr = BaseApplication.getResString(R.string.community_list_title);
		String mShareImg = "";
		if(community.idxes!=null&&community.idxes.size()>0)
		{
			mShareImg =  community.idxes.get(0).imgIdxName;
		}
		// The dialog and its view are built on the first share and reused. While the dialog is
		// showing, further share taps do nothing.
		if(mShareDialog == null) {
			dialogView =  (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
			mShareDialog = buildAlertDialog(dialogView, CommonUtil.dip2px(20));
		}
		if (!mShareDialog.isShowing()) {
			String title = null;
			if(TextUtils.isEmpty(community.title)){
				title = community.content ;
			}else{
				title = community.title;
			}
			String description = TextUtils.isEmpty(community.content)?mDefaultShareStr:community.content;
			if(TextUtils.isEmpty(title)){
				title = mDefaultShareStr;
			}
			if(TextUtils.isEmpty(mShareImg)&&community.isAnous.key==0)
			{
				mShareImg = community.user.imgIdxName;
			}
			CommonUtil.showShareDialog(2,dialogView, mShareDialog, mInflater, mShareImg, title, description,community.shareUrl);
		}
	}

	/**
	 * Supplies one zoomable PhotoView page per Idxe and also listens for page changes, passing
	 * each selection to changeSelectBg.
	 */
	class ListItemPageAdapter extends PagerAdapter implements OnPageChangeListener{
		List<Idxe> list;
		int position;
		
		public void setData()
		{
			this.notifyDataSetChanged();
		}
		public ListItemPageAdapter(List<Idxe> list,int position) {
			this.list = list;
			this.position = position;
		}

		@Override
		public int getCount() {
			return list.size() ;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, as returned from instantiateItem.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps already
			// created pages instead of rebuilding them.
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The shared loading overlay is hidden when this page's image completes, fails or is
			// cancelled. Tapping the image closes the dialog.
			PhotoView photoView = new PhotoView(container.getContext());
			final Idxe each = list.get(position);
			HttpManager.getInstance().loadCommonImage(photoView,each.imgIdxName,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					mLoadingLayout.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					mLoadingLayout.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mLoadingLayout.setVisibility(View.GONE);
				}
			});
		    photoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPicDialog.dismiss();
				}
			});
		    container.addView(photoView,ViewPager.LayoutParams.MATCH_PARENT,ViewPager.LayoutParams.MATCH_PARENT);

			return photoView;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position) {
			changeSelectBg(position);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}}
	
	@Override
	public void clear() {
		
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	

	@Override
	public void initArgs(Bundle args) {
		// Reads back the container id stored by add. A null bundle leaves mFragmentId as it was.
		if(args!=null)
			mFragmentId = args.getInt("fragment_id");
	}
}
