/*
 * Runs the detail screen for one post. add builds the arguments with buildArgs, initArgs reads
 * them back, and initView wires the header, the adapter and the listeners once, then asks for the
 * post. When the post arrives it chains to the first comment page, and afterLoading ends each
 * round of loading. mLoadType chooses whether a page replaces the comments or is appended to them.
 * start and limit track the server paging, and the comment, delete and like handlers shift start
 * so later pages stay aligned. mIsLoading, mIsCommenting and mIsLoving each allow only one request
 * of their kind at a time.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.minobex.landabex.base.CONSTANT.LoadType;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.emojicon.EmojiconEditText;
import com.minobex.landabex.emojicon.EmojiconsFragment;
import com.minobex.landabex.emojicon.emoji.Emojicon;
import com.minobex.landabex.event.CommentDeleteEvent;
import com.minobex.landabex.event.CommunityCommentEvent;
import com.minobex.landabex.event.CommunityLoveEvent;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.Comment;
import com.minobex.landabex.mode.Community;
import com.minobex.landabex.mode.Idxe;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.mode.response.CommentListResponse;
import com.minobex.landabex.mode.response.CommunityDetailResponse;
import com.minobex.landabex.mode.response.CreateCommentResponse;
import com.minobex.landabex.profile.MyCommunityFragment;
import com.minobex.landabex.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * One post with its comments: the post is the list header, the comments are paged below it. A
 * comment is written in the bottom bar (text and emoji), a tap on a comment replies to its writer,
 * a long press on one's own comment deletes it, and the love action likes or unlikes the post.
 * When opened from the feed (position >= 0) the feed row follows through CommunityCommentEvent,
 * CommentDeleteEvent and CommunityLoveEvent.
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.comment_list)
public class CommunityDetailFragment extends BaseFragment {
	/**
	 * Tag under which add places the fragment in the activity.
	 */
	static final String TAG = "community_detail";

	@ViewById(R.id.comment_list_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.comment_list_title)
	TextView mTitleTxt;
	@ViewById(R.id.comment_list_list)
	PullToRefreshListView mPullToRefreshListView;
	@ViewById(R.id.comment_list_comment_ext)
	EmojiconEditText mCommentExt;
	@ViewById(R.id.comment_list_comment_emoji)
	ImageView mEmojiAction;
	@ViewById(R.id.comment_list_emoji_layout)
	RelativeLayout mEmojiLayout;
	@ViewById(R.id.comment_list_progress)
	RelativeLayout mProgressLayout;

	LayoutInflater mInflater;
	boolean mIsFirstLoad = true;
	/**
	 * Set by the global layout listener in initView and read by isShowInput.
	 */
	boolean mkeyBordShow;
	/**
	 * Root view height minus the visible frame height. It is reused as the emoji picker's height.
	 */
	int mHeightDifference;
	int mCommunityId;
	String mCreater;
	/**
	 * When true, the keyboard opens once the post has loaded for a logged-in user; it is then
	 * cleared so a refresh does not open it again.
	 */
	boolean mIsCommentEdit;
	/**
	 * The post's row in the feed, or -1 when the argument is absent; events are posted only when
	 * it is 0 or more.
	 */
	int mPosition;
	String mGroupId;
	Community mCommunity;
	List<Comment> mComments = new ArrayList<Comment>();
	CommentListAdapter mCommentListAdapter;
	BaseOnScrollListener mBaseOnScrollListener;
	/**
	 * Tells the response handlers whether to replace or append comments, and whether to show the
	 * full-screen progress.
	 */
	LoadType mLoadType;
	Dialog mDeleteDialog;
	/** Writer of the comment being replied to, with its id; null and 0 for a plain comment. */
	User mToUser;
	int mToCommentId;
	/**
	 * Guards createComment against a second send while one is in flight; both of its callbacks
	 * reset it.
	 */
	boolean mIsCommenting;
	/**
	 * Guards loveAction the same way, so a double tap sends only one toggle.
	 */
	boolean mIsLoving;

	ImageView mLoveIcon;
	TextView mLoveTxt;
	TextView mCommentTxt;
	TextView mPraiseTxt;

	ImageView mAvatarImg;
	TextView mNameTxt;
	TextView mCreateTimeTxt;
	TextView mContentTxt;
	LinearLayout mImgLayout;
	TextView mAddressTxt;

	public static void add(int containerViewId, int communityId, String creater, boolean isCommentEdit, int position, String groupId) {
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CommunityDetailFragment_.class.getName(),
				buildArgs(containerViewId, communityId, creater, isCommentEdit, position, groupId));
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	/**
	 * The keys must match those read in initArgs; "user_id" carries the post's writer.
	 */
	static Bundle buildArgs(int containerViewId, int communityId, String creater, boolean isCommentEdit, int position, String groupId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putInt("community_id", communityId);
		args.putString("user_id", creater);
		args.putBoolean("is_comment", isCommentEdit);
		args.putInt("position", position);
		args.putString("group_id", groupId);
		return args;
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mCommunityId = args.getInt("community_id");
			mCreater = args.getString("user_id");
			mIsCommentEdit = args.getBoolean("is_comment");
			// Falls back to -1 when the key is missing, which turns off the feed events.
			mPosition = args.getInt("position", -1);
			mGroupId = args.getString("group_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for createHeaderView and for inflating the delete dialog.
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		// The root survives when the view is rebuilt (after a screen pushed on top is closed), so
		// the setup in initView runs once only.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (!mIsFirstLoad) {
			return;
		}
		mTitleTxt.setText(R.string.community_detail_title);
		// The header is built first, because the action views below are looked up inside it.
		View header = createHeaderView();
		mLoveIcon = (ImageView) header.findViewById(R.id.community_detail_header_action_love_icon);
		mLoveTxt = (TextView) header.findViewById(R.id.community_detail_header_action_love_txt);
		mCommentTxt = (TextView) header.findViewById(R.id.community_detail_header_action_comment_txt);
		mPraiseTxt = (TextView) header.findViewById(R.id.community_detail_header_action_btv);
		header.findViewById(R.id.community_detail_header_action_love_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loveAction();
			}
		});
		header.findViewById(R.id.community_detail_header_action_comment_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment button always starts a plain comment, dropping any reply target.
				setReply(null, 0);
				showInput();
			}
		});
		mPraiseTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list of likers opens only once the post is loaded and has at least one like.
				if (mCommunity != null && mCommunity.praiseNum > 0) {
					hideInput();
					PraiseMemberListFragment.add(mFragmentId, mGroupId, mCommunityId, mCommunity.praiseNum);
				}
			}
		});
		// The header goes in before the adapter is set, because ListView before API 19 throws when
		// a header is added after the adapter.
		mPullToRefreshListView.getRefreshableView().addHeaderView(header);
		mCommentListAdapter = new CommentListAdapter();
		// The adapter shares mComments; each later setData with the same list refreshes the rows.
		mCommentListAdapter.setData(mComments);
		mPullToRefreshListView.setAdapter(mCommentListAdapter);
		mCommentListAdapter.setAdatperCallBack(new CommentListAdapter.AdapterCallBack() {
			@Override
			public void onCommentClick(User toUser, Comment comment, int position) {
				// A tap on one's own comment goes back to a plain comment on the post.
				if (toUser == null || TextUtils.equals(toUser.userNo, BaseApplication.mUserNo)) {
					setReply(null, 0);
				} else {
					setReply(toUser, comment.tcComId);
				}
				showInput();
			}

			@Override
			public void onAvatarClick(String userId) {
				hideInput();
				MyCommunityFragment.add(mFragmentId, userId, mGroupId);
			}

			@Override
			public void onDeleteClick(int commentId, int position) {
				showDeleteCommentDialog(commentId);
			}
		});
		mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
			@Override
			public void loadMore() {
				// No paging before the post has loaded or while another request is running.
				if (mIsLoading || mCommunity == null) {
					return;
				}
				mPullToRefreshListView.startLoadMore();
				mLoadType = LoadType.load_more;
				getCommentList();
			}
		});
		// Starts as "end" so scrolling cannot page before the first page arrives; getCommentList
		// then sets it from the server's count.
		mBaseOnScrollListener.mIsEnd = true;
		mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mLoadType = LoadType.load_refresh;
				// A pull refresh reloads the post itself, which then reloads the first comment
				// page.
				getCommunityDetail();
			}
		});
		// The keyboard is taken as shown while the visible frame is shorter than the window by
		// more than the status bar.
		mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mRootLayout.getWindowVisibleDisplayFrame(r);
				// Example: a 1920 px root with a visible frame from 60 to 1060 gives 1920 - 1000 =
				// 920. That is more than a 60 px status bar, so the keyboard counts as shown.
				mHeightDifference = mRootLayout.getRootView().getHeight() - (r.bottom - r.top);
				// The check on r.bottom > r.top skips an empty frame, which would otherwise look
				// like an open keyboard.
				if (mHeightDifference > BaseApplication.mStatusBarHeight && r.bottom > r.top) {
					mkeyBordShow = true;
					// Opening the keyboard closes the emoji picker and resets its icon, so only
					// one input shows at a time.
					mEmojiAction.setImageResource(R.drawable.expression);
					mEmojiLayout.setVisibility(View.GONE);
				} else {
					mkeyBordShow = false;
				}
			}
		});
		mLoadType = LoadType.load_first;
		// The first request goes through mHandler 100 ms after setup instead of running inside it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCommunityDetail();
			}
		}, 100);
	}

	/**
	 * Inflates the post part of the list header and keeps its views; the header must also hold
	 * the community_detail_header_action_* views.
	 */
	protected View createHeaderView() {
		View header = mInflater.inflate(R.layout.community_detail_header, null);
		mAvatarImg = (ImageView) header.findViewById(R.id.community_detail_header_user_avatar);
		mNameTxt = (TextView) header.findViewById(R.id.community_detail_header_user_name);
		mCreateTimeTxt = (TextView) header.findViewById(R.id.community_detail_header_create_time);
		mContentTxt = (TextView) header.findViewById(R.id.community_detail_header_content);
		mImgLayout = (LinearLayout) header.findViewById(R.id.community_detail_header_img_layout);
		mAddressTxt = (TextView) header.findViewById(R.id.community_detail_header_address);
		return header;
	}

	/**
	 * Shows the post: an anonymous post gets the anonymous name and head and no link to the
	 * writer's posts.
	 */
	protected void setPostView() {
		final Community community = mCommunity;
		// An isAnous key of 1 marks an anonymous post; its avatar gets no click listener.
		if (community.isAnous != null && community.isAnous.key == 1) {
			mNameTxt.setText(community.isAnous.text);
			mAvatarImg.setImageResource(R.drawable.anonymous_head);
			mAvatarImg.setOnClickListener(null);
		} else {
			// Falls back to the writer id from the arguments when the response has no user; the
			// click does nothing if both are null.
			final String userNo = community.user != null ? community.user.userNo : mCreater;
			if (community.user != null) {
				mNameTxt.setText(community.user.nick);
				HttpManager.getInstance().loadEditAvatar(mAvatarImg, community.user.imgIdxName, R.drawable.profile_avatar_default);
			}
			mAvatarImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userNo != null) {
						hideInput();
						MyCommunityFragment.add(mFragmentId, userNo, mGroupId);
					}
				}
			});
		}
		// createTime must hold only digits, since Long.parseLong throws NumberFormatException on
		// anything else; an empty or null value shows no time.
		mCreateTimeTxt.setText(TextUtils.isEmpty(community.createTime) ? "" : CommonUtil.timelineDateStr(Long.parseLong(community.createTime)));
		mContentTxt.setText(community.content);
		mContentTxt.setVisibility(TextUtils.isEmpty(community.content) ? View.GONE : View.VISIBLE);
		// The address shows only when both the province and the city are present.
		if (!TextUtils.isEmpty(community.provinceName) && !TextUtils.isEmpty(community.cityName)) {
			mAddressTxt.setText(community.provinceName + " " + community.cityName);
			mAddressTxt.setVisibility(View.VISIBLE);
		} else {
			mAddressTxt.setVisibility(View.GONE);
		}
		fillImages(mImgLayout, community.idxes);
	}

	/** One full-width picture per image of the post. */
	protected void fillImages(LinearLayout layout, List<Idxe> idxes) {
		// Old pictures are removed first, so a refresh does not duplicate them; a null list leaves
		// the layout empty.
		layout.removeAllViews();
		if (idxes == null) {
			return;
		}
		int margin = CommonUtil.dip2px(6);
		for (Idxe each : idxes) {
			ImageView imageView = new ImageView(BaseApplication.mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each picture is full width and 200 dp high, set 6 dp below the one before it.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(200));
			lp.setMargins(0, margin, 0, 0);
			layout.addView(imageView, lp);
			HttpManager.getInstance().loadCommonImage(imageView, each.imgIdxName);
		}
	}

	void setHeaderView() {
		setPostView();
		setActionView();
	}

	void setActionView() {
		mCommentTxt.setText(mCommunity.evalNum + "");
		mLoveTxt.setText(mCommunity.praiseNum + "");
		// An isPraise of 1 means the current user has liked the post, which selects the icon and
		// makes the count red.
		mLoveIcon.setSelected(mCommunity.isPraise == 1);
		mLoveTxt.setTextColor(BaseApplication.getResColor(mCommunity.isPraise == 1 ? R.color.theme_red : R.color.text_color_gray));
		// The format string takes the like count, and the line is hidden when that count is 0.
		mPraiseTxt.setText(String.format(BaseApplication.getResString(R.string.community_detail_praise_count), mCommunity.praiseNum));
		mPraiseTxt.setVisibility(mCommunity.praiseNum > 0 ? View.VISIBLE : View.GONE);
	}

	@Click({ R.id.comment_list_back, R.id.comment_list_comment_action, R.id.comment_list_comment_emoji })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.comment_list_back:
			hideInput();
			backAction(mFragmentId);
			break;
		case R.id.comment_list_comment_action:
			createComment();
			break;
		case R.id.comment_list_comment_emoji:
			showEmojiLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * A null user means a plain comment with a comment id of 0; createComment sends both values as
	 * they are.
	 */
	void setReply(User toUser, int tcComId) {
		mToUser = toUser;
		mToCommentId = tcComId;
		if (toUser != null) {
			mCommentExt.setHint(String.format(BaseApplication.getResString(R.string.community_detail_reply), toUser.nick));
		} else {
			mCommentExt.setHint(R.string.community_detail_comment_hint);
		}
	}

	/** Opens the keyboard on the comment field; one who is not logged in goes to the login. */
	void showInput() {
		if (!BaseApplication.checkLogin()) {
			LoginActivity.show();
			return;
		}
		mEmojiLayout.setVisibility(View.GONE);
		mEmojiAction.setImageResource(R.drawable.expression);
		mCommentExt.requestFocus();
		showSoftKeyBoard(mCommentExt, true);
	}

	void hideInput() {
		if (mEmojiLayout != null) {
			mEmojiLayout.setVisibility(View.GONE);
			mEmojiAction.setImageResource(R.drawable.expression);
		}
		showSoftKeyBoard(mCommentExt, false);
	}

	/** Swaps the keyboard for the emoji picker, or back; the picker takes the keyboard's height. */
	public void showEmojiLayout() {
		// The picker takes the keyboard's height when a keyboard was measured; otherwise it keeps
		// its layout height. Example: 920 - 60 = 860 px.
		if (mHeightDifference > BaseApplication.mStatusBarHeight) {
			mEmojiLayout.getLayoutParams().height = mHeightDifference - BaseApplication.mStatusBarHeight;
		}
		// With the picker open, it closes and the keyboard reopens 100 ms later. Otherwise the
		// keyboard is asked to close and the picker appears 100 ms after that.
		if (mEmojiLayout.getVisibility() == View.VISIBLE) {
			mEmojiAction.setImageResource(R.drawable.expression);
			mEmojiLayout.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					showSoftKeyBoard(mCommentExt, true);
				}
			}, 100);
		} else {
			mEmojiAction.setImageResource(R.drawable.keyboard);
			showSoftKeyBoard(mCommentExt, false);
			// The emoji fragment is added only once; later toggles reuse it.
			if (getChildFragmentManager().findFragmentById(R.id.comment_list_emoji_layout) == null) {
				getChildFragmentManager().beginTransaction().replace(R.id.comment_list_emoji_layout, EmojiconsFragment.newInstance(false)).commit();
			}
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mEmojiLayout.setVisibility(View.VISIBLE);
				}
			}, 100);
		}
	}

	public boolean isShowInput() {
		// True while either the keyboard or the emoji picker is showing.
		return mkeyBordShow || (mEmojiLayout != null && mEmojiLayout.getVisibility() == View.VISIBLE);
	}

	/** Closes the keyboard and the emoji picker; with nothing typed a reply goes back to a plain comment. */
	@Override
	public void clear() {
		hideInput();
		// A typed draft keeps its reply target; an empty field drops it.
		if (mCommentExt != null && mCommentExt.getText().length() == 0) {
			setReply(null, 0);
		}
	}

	public void onEmojiconBackspaceClicked(View v) {
		// Emoji picker callbacks: both forward to EmojiconsFragment helpers that edit the comment
		// field.
		EmojiconsFragment.backspace(mCommentExt);
	}

	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(mCommentExt, emojicon);
	}

	/** Loads the post, then its first page of comments. */
	void getCommunityDetail() {
		BaseListJsonHandler<CommunityDetailResponse> response = new BaseListJsonHandler<CommunityDetailResponse>() {
			@Override
			public void onStart() {
				// Only the first load shows the full-screen progress; a refresh uses the pull
				// indicator.
				if (mLoadType == LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommunityDetailResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response) && response.getData() != null) {
					mCommunity = response.getData();
					setHeaderView();
					// Opens the input just once, and only for a logged-in user.
					if (mIsCommentEdit && BaseApplication.checkLogin()) {
						mIsCommentEdit = false;
						showInput();
					}
					// Loading continues with the comments; that request's handlers call
					// afterLoading.
					getCommentList();
				} else {
					if (response != null) {
						BaseApplication.showToast(response.getErrMsg());
					}
					// On a failed post load no comment request follows, so loading ends here.
					afterLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommunityDetailResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				afterLoading();
			}

			@Override
			protected CommunityDetailResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CommunityDetailResponse.class);
			}
		};
		HttpManager.getInstance().getCommunityDetail(BaseApplication.mUserNo, mCommunityId, null, response);
	}

	/**
	 * A first load or a refresh fetches the first page and replaces the list; a load more fetches
	 * the next page and appends it. Only one request runs at a time.
	 */
	void getCommentList() {
		// A second call while a page is loading is dropped, with start left unchanged.
		if (mIsLoading) {
			return;
		}
		if (mLoadType == LoadType.load_more) {
			// Example with a pageSize of 10: the first load uses start 0, each load more adds 10,
			// and a failed load more takes the 10 back off.
			start = start + pageSize;
		} else {
			start = 0;
			limit = pageSize;
		}
		mIsLoading = true;
		BaseListJsonHandler<CommentListResponse> response = new BaseListJsonHandler<CommentListResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommentListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (response.getData() != null) {
						if (mLoadType != LoadType.load_more) {
							mComments.clear();
						}
						if (response.getData().getList() != null) {
							mComments.addAll(response.getData().getList());
						}
						// Paging ends once the list holds count items. Example: with a count of
						// 23, pages of 10, 10 and 3 reach 23, and paging stops.
						mBaseOnScrollListener.mIsEnd = mComments.size() >= response.getData().getCount();
						// The load-more footer shows only while there is at least one comment.
						mPullToRefreshListView.loadMoreViewDisPlay(mComments.size() > 0);
						mCommentListAdapter.setData(mComments);
					}
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommentListResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				if (mLoadType == LoadType.load_more) {
					// Undoes the advance made before the request, so the same page is asked for
					// again.
					start -= pageSize;
				}
				afterLoading();
			}

			@Override
			protected CommentListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CommentListResponse.class);
			}
		};
		HttpManager.getInstance().getCommentList(BaseApplication.mUserNo, null, null, start, limit, mCommunityId, response);
	}

	void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		// After a load more, the footer shows "no more data" at the end, or resets so paging can
		// continue.
		if (mLoadType == LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.community_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		// The pull indicator closes a second later; the null check covers a view that is gone by
		// then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}, 1000);
	}

	/**
	 * Sends the typed comment (a reply when a comment was tapped). The new comment goes to the top
	 * of the list, which the server keeps newest first.
	 */
	void createComment() {
		if (!BaseApplication.checkLogin()) {
			LoginActivity.show();
			return;
		}
		// The text is trimmed, so input made only of spaces counts as empty.
		String content = mCommentExt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			BaseApplication.showToast(R.string.community_detail_comment_empty);
			return;
		}
		// Nothing is sent before the post has loaded or while a send is already running.
		if (mIsCommenting || mCommunity == null) {
			return;
		}
		mIsCommenting = true;
		BaseJsonHandler<CreateCommentResponse> response = new BaseJsonHandler<CreateCommentResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CreateCommentResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mIsCommenting = false;
				if (CommonUtil.responseSuccess(response)) {
					mCommentExt.setText("");
					setReply(null, 0);
					hideInput();
					// The comment count goes up locally instead of reloading the post.
					mCommunity.evalNum++;
					setActionView();
					if (response.data != null) {
						mComments.add(0, response.data);
						// The server list moved down by one, so the next page starts one later.
						start++;
						mPullToRefreshListView.loadMoreViewDisPlay(true);
						mCommentListAdapter.setData(mComments);
					} else {
						// A success with no comment in the response reloads the first page
						// instead.
						mLoadType = LoadType.load_refresh;
						getCommentList();
					}
					if (mPosition >= 0) {
						CommunityCommentEvent event = new CommunityCommentEvent();
						event.position = mPosition;
						event.commentCount = mCommunity.evalNum;
						EventBus.getDefault().post(event);
					}
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CreateCommentResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mIsCommenting = false;
			}

			@Override
			protected CreateCommentResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CreateCommentResponse.class);
			}
		};
		// A reply sends the target's user number and comment id; a plain comment sends null and 0.
		HttpManager.getInstance().createComment(BaseApplication.mUserNo, mCommunityId, content, mToUser != null ? mToUser.userNo : null,
				mToCommentId, response);
	}

	void showDeleteCommentDialog(final int commentId) {
		// Only one delete dialog can show at a time.
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			return;
		}
		RelativeLayout dialogView = (RelativeLayout) mInflater.inflate(R.layout.common_alert_dialog, null);
		mDeleteDialog = buildAlertDialog(dialogView, CommonUtil.dip2px(80));
		TextView titleTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_title);
		TextView contentTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_content);
		TextView cancelTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_cancel);
		TextView confirmTxt = (TextView) dialogView.findViewById(R.id.common_alert_dialog_confirm);
		titleTxt.setText(R.string.community_detail_delete_comment_title);
		contentTxt.setText(R.string.community_detail_delete_comment_content);
		confirmTxt.setText(R.string.common_delete);
		confirmTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteDialog.dismiss();
				deleteComment(commentId);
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

	void deleteComment(final int commentId) {
		BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					for (int i = 0; i < mComments.size(); i++) {
						// Only the first comment with a matching id is removed. start drops by
						// one, never below 0, so the next page does not skip a comment.
						if (mComments.get(i).tcComId == commentId) {
							mComments.remove(i);
							start = Math.max(0, start - 1);
							break;
						}
					}
					mCommentListAdapter.setData(mComments);
					if (mCommunity != null) {
						// The count never goes below 0.
						mCommunity.evalNum = Math.max(0, mCommunity.evalNum - 1);
						setActionView();
						if (mPosition >= 0) {
							CommentDeleteEvent event = new CommentDeleteEvent();
							event.position = mPosition;
							// The event carries the feed row and the post's like state, not the
							// new comment count.
							event.isPrised = mCommunity.isPraise;
							EventBus.getDefault().post(event);
						}
					}
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		HttpManager.getInstance().deleteComment(BaseApplication.mUserNo, commentId, response);
	}

	/** Likes the post, or takes the like back; the count and the icon change once the server agrees. */
	void loveAction() {
		if (!BaseApplication.checkLogin()) {
			LoginActivity.show();
			return;
		}
		if (mCommunity == null || mIsLoving) {
			return;
		}
		mIsLoving = true;
		// The target state is the opposite of the current one, and it is applied only after the
		// server agrees.
		final int isPraise = mCommunity.isPraise == 1 ? 0 : 1;
		BaseListJsonHandler<BaseResponse> response = new BaseListJsonHandler<BaseResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mIsLoving = false;
				if (CommonUtil.responseSuccess(response)) {
					mCommunity.isPraise = isPraise;
					// Example: an unliked post with 5 likes goes to 6, and a liked one goes to 4;
					// the count never goes below 0.
					mCommunity.praiseNum = Math.max(0, mCommunity.praiseNum + (isPraise == 1 ? 1 : -1));
					setActionView();
					CommonUtil.loveAnimator(mLoveIcon);
					if (mPosition >= 0) {
						CommunityLoveEvent event = new CommunityLoveEvent();
						event.position = mPosition;
						event.isPrised = isPraise;
						EventBus.getDefault().post(event);
					}
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mIsLoving = false;
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		// The constant sent depends on the target state: LOVE_ACTION to like, UNLOVE_ACTION to
		// take the like back.
		HttpManager.getInstance().loveAction(BaseApplication.mUserNo, 2, mCommunityId,
				isPraise == 1 ? CONSTANT.LOVE_ACTION : CONSTANT.UNLOVE_ACTION, mGroupId, response);
	}
}
