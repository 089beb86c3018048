/*
 * Binds a list of Community records to ListView rows, using one of two layouts per row: rows with
 * a non-empty title use a compact top layout, and the rest use a full post layout with author,
 * text, address, counters, action buttons and an image grid. getView picks the layout through
 * getItemViewType and reuses the holder stored in the view's tag. It then hands filling to
 * setTopConvertView or setConvertView, and the latter builds the image grid last through
 * fillImgLayout. Clicks are forwarded to the AdapterCallBack given to setAdatperCallBack, and
 * every listener checks it for null at click time. mTopCount is only read here, so callers must
 * set it to the number of leading top rows.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.emojicon.EmojiconTextView;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.Community;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class CommunityListAdapter extends BaseAdapter {

	/**
	 * Held by reference as passed to setData. A null list counts as empty in getCount.
	 */
	private List<Community> mItems;
	
	/**
	 * Receives the user's actions on rows; postion is the adapter position, except in onPicClick,
	 * where it is the image index.
	 */
	public interface AdapterCallBack {
		void onCommunityClick(int id, int postion);

		void onItemClick(int id, int postion);
		
		/**
		 * Called after the item's isPraise and praiseNum have already been toggled and shown. The
		 * count TextView is passed so the receiver can correct it later.
		 */
		void onLoveClick(Community item, int postion, TextView loveText);

		void onShareClick(int id, int postion);

		void onAvatorClick(String userno);

		void onPicClick(Community item, int postion);

		void onOfficialListClick();

		void onDeleteClick(int tcId, int postion);
	}

	AdapterCallBack mAdapterCallBack;
	/**
	 * Number of leading top rows. setTopConvertView and its click handler use it to choose labels,
	 * separators and which row opens the official list.
	 */
	public int mTopCount;
	/**
	 * The type values 1 and 2 must stay below getViewTypeCount, because ListView requires types in
	 * the range 0 to count minus 1. That is why the count is 3 rather than 2.
	 */
	public final int TYPE_TOP = 1;
	public final int TYPE_ITEM = 2;
	/**
	 * One dp in pixels, used as the separator height under top rows that are not the last one.
	 */
	public int spHeight = CommonUtil.dip2px(1);
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Community> item) {
		setData(item, true);
	}

	public void setData(List<Community> item, boolean isNotify) {
		mItems = item;
		if (isNotify)
			notifyDataSetChanged();
	}

	public List<Community> getData() {
		return mItems;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Community community = getItem(position);
		// Any non-empty title makes the row a top row, whatever its position.
		return TextUtils.isEmpty(community.title) ? TYPE_ITEM : TYPE_TOP;
	}

	public Community getItem(int position) {
		// Positions outside the list make List.get throw IndexOutOfBoundsException.
		return mItems == null ? null : mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public final int COLUMN_SIZE = 3;
	int photoMargin = CommonUtil.dip2px(5);
	int layoutMargin = CommonUtil.dip2px(60);

	/**
	 * These sizes are computed once, when the adapter is constructed, from the screen width at
	 * that moment. For example, a 1080 px wide screen at 3x density gives layoutMargin 180 and
	 * photoMargin 15, so mBigImgWidth is 900 and mBigImgHeigh is 600.
	 */
	int mBigImgWidth = BaseApplication.mScreenWidth - layoutMargin;
	int mBigImgHeigh = mBigImgWidth * 2 / 3;

	/**
	 * The row width minus four gaps (one before each column and one after the last), split into
	 * three columns. With the same numbers, (1080 - 60 - 180) / 3 = 280 px square thumbnails.
	 */
	int mImageWidth = (BaseApplication.mScreenWidth - photoMargin * (COLUMN_SIZE + 1) - layoutMargin) / COLUMN_SIZE;
	int mImageHeight = mImageWidth;

	/**
	 * Uses the application context, so no parent activity is needed to inflate rows.
	 */
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_TOP:
			TopViewHolder topViewHolder = null;
			// ListView only offers a recycled view from the same view type, so the tag of a reused
			// view holds the holder class matching this case.
			if (convertView == null) {
				topViewHolder = new TopViewHolder();
				convertView = mInflater.inflate(R.layout.community_top_list_item, null);
				topViewHolder.bg = (TextView) convertView.findViewById(R.id.community_top_list_item_type);
				topViewHolder.title = (TextView) convertView.findViewById(R.id.community_top_list_item_title);
				topViewHolder.sp = (TextView) convertView.findViewById(R.id.community_top_list_item_sp);
				topViewHolder.sp1 = (TextView) convertView.findViewById(R.id.community_top_list_item_sp1);
				convertView.setTag(topViewHolder);
			} else {
				topViewHolder = (TopViewHolder) convertView.getTag();
			}
			if (topViewHolder != null) {
				setTopConvertView(topViewHolder, position, convertView);
			}
			break;
		case TYPE_ITEM:
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.community_list_item, null);
				viewHolder.userAvatar = (ImageView) convertView.findViewById(R.id.community_list_item_user_avatar);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.community_list_item_user_name);
				viewHolder.createTime = (TextView) convertView.findViewById(R.id.community_list_item_create_time);
				viewHolder.content = (EmojiconTextView) convertView.findViewById(R.id.community_list_item_content);
				viewHolder.imgLayout = (RelativeLayout) convertView.findViewById(R.id.community_list_item_img_layout);
				viewHolder.commentTxt = (TextView) convertView.findViewById(R.id.community_list_item_action_comment_txt);
				viewHolder.loveTxt = (TextView) convertView.findViewById(R.id.community_list_item_action_love_txt);
				viewHolder.shareTxt = (TextView) convertView.findViewById(R.id.community_list_item_action_share_txt);
				viewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.community_list_item_action_comment_icon);
				viewHolder.loveIcon = (ImageView) convertView.findViewById(R.id.community_list_item_action_love_icon);
				viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.community_list_item_action_share_icon);
				viewHolder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.community_list_item_action_comment_click);
				viewHolder.loveLayout = (RelativeLayout) convertView.findViewById(R.id.community_list_item_action_love_click);
				viewHolder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.community_list_item_action_share_click);
				viewHolder.address = (TextView) convertView.findViewById(R.id.community_list_item_address);
				viewHolder.deleteAction = (TextView) convertView.findViewById(R.id.community_list_item_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (viewHolder != null) {
				setConvertView(viewHolder, position, convertView);
			}
			break;
		}
		return convertView;
	}

	/**
	 * With fewer than three top rows, the label is always "top", and only the last top row shows
	 * sp and collapses sp1 to 1 px. With three or more, positions 0 and 1 are labelled "top",
	 * position 2 is labelled "official" and gets the sp separator, and higher positions return
	 * before the title or click listener is set.
	 */
	public void setTopConvertView(TopViewHolder topViewHolder, final int position, View convertView) {
		final Community community = getItem(position);
		if (mTopCount < 3) {
			// Example with mTopCount 2: position 0 hides sp and gives sp1 spHeight, while position
			// 1 shows sp and sets sp1 to 1 px.
			if (position == mTopCount - 1) {
				topViewHolder.sp.setVisibility(View.VISIBLE);
				topViewHolder.sp1.getLayoutParams().height = 1;
			} else {
				topViewHolder.sp.setVisibility(View.GONE);
				topViewHolder.sp1.getLayoutParams().height = spHeight;
			}
			topViewHolder.bg.setBackgroundResource(R.drawable.lable_top);
			topViewHolder.bg.setText(R.string.community_top);
			topViewHolder.title.setText(community.title);
		} else {
			switch (position) {
			case 0:
			case 1:
				topViewHolder.bg.setBackgroundResource(R.drawable.lable_top);
				topViewHolder.bg.setText(R.string.community_top);
				topViewHolder.sp.setVisibility(View.GONE);
				topViewHolder.sp1.getLayoutParams().height = spHeight;
				break;
			case 2:
				topViewHolder.bg.setBackgroundResource(R.drawable.lable_top_gf);
				topViewHolder.bg.setText(R.string.community_official);
				topViewHolder.sp.setVisibility(View.VISIBLE);
				topViewHolder.sp1.getLayoutParams().height = 1;
				break;
			default:
				return;
			}
			topViewHolder.title.setText(community.title);
		}
		// A new listener is set on every bind, so a recycled row captures the position and
		// community it currently shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The official list opens from the last top entry below three entries, and from
				// position 2, the entry labelled official, with three or more.
				if (position == Math.min(mTopCount, 3) - 1) {
					if (mAdapterCallBack != null) {
						mAdapterCallBack.onOfficialListClick();
					}
				} else if (mAdapterCallBack != null) {
					mAdapterCallBack.onCommunityClick(community.tcId, position);
				}
			}
		});
	}

	/**
	 * Each visibility, colour and listener is set in both branches, so a recycled row keeps
	 * nothing from the post it showed before.
	 */
	public void setConvertView(final ViewHolder viewHolder, final int position, View convertView) {
		final Community community = getItem(position);
		if (TextUtils.isEmpty(community.content)) {
			viewHolder.content.setVisibility(View.GONE);
		} else {
			viewHolder.content.setText(community.content);
			viewHolder.content.setVisibility(View.VISIBLE);
		}
		// Appending "" turns the count into text. Passing a bare int to setText would be read as a
		// string resource id.
		viewHolder.commentTxt.setText(community.evalNum + "");
		if (community.isPraise == 1) {
			viewHolder.loveTxt.setTextColor(redTextColor);
		} else {
			viewHolder.loveTxt.setTextColor(grayTextColor);
		}
		viewHolder.loveTxt.setText(community.praiseNum + "");
		if (!TextUtils.isEmpty(community.provinceName) && !TextUtils.isEmpty(community.cityName)) {
			viewHolder.address.setVisibility(View.VISIBLE);
			viewHolder.address.setText(community.provinceName + " " + community.cityName);
		} else {
			viewHolder.address.setVisibility(View.GONE);
		}
		// An empty createTime leaves the previous text in place. Non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		if (!TextUtils.isEmpty(community.createTime))
			viewHolder.createTime.setText(CommonUtil.timelineDateStr(Long.parseLong(community.createTime)));
		viewHolder.loveIcon.setSelected(community.isPraise == 1 ? true : false);
		// For anonymous posts (isAnous.key 1), isAnous.text replaces the nick and the avatar
		// listener is removed, so a reused row cannot open the profile of its previous author.
		if (community.isAnous.key == 1) {
			viewHolder.userName.setText(community.isAnous.text);
			viewHolder.userAvatar.setImageResource(R.drawable.anonymous_head);
			viewHolder.userAvatar.setOnClickListener(null);
		} else {
			viewHolder.userName.setText(community.user.nick);
			viewHolder.userAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAdapterCallBack != null) {
						mAdapterCallBack.onAvatorClick(community.user.userNo);
					}
				}
			});
			// The avatar address is imgIdxName with CONSTANT.AVATAR_URL appended, and
			// headerimg_null is shown as the placeholder.
			HttpManager.getInstance().loadEditAvatar(viewHolder.userAvatar, community.user.imgIdxName + CONSTANT.AVATAR_URL, R.drawable.headerimg_null);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onItemClick(community.tcId, position);
				}
			}
		});
		viewHolder.commentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onCommunityClick(community.tcId, position);
				}
			}
		});
		viewHolder.loveLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liking needs a logged-in user; otherwise LoginActivity opens. The toggle only
				// happens when a callback is set. Example: isPraise 0 with praiseNum 5 becomes 1
				// with 6, a red count and a selected icon, and a second tap returns it to 0, 5 and
				// gray.
				if(BaseApplication.checkLogin()){
					if (mAdapterCallBack != null) {
						community.isPraise = community.isPraise == 1 ? 0 : 1;
						viewHolder.loveIcon.setSelected(community.isPraise == 1 ? true : false);
						community.praiseNum = community.isPraise == 1 ? community.praiseNum + 1 : community.praiseNum - 1;
						if (community.isPraise == 1) {
							viewHolder.loveTxt.setTextColor(redTextColor);
						} else {
							viewHolder.loveTxt.setTextColor(grayTextColor);
						}
						viewHolder.loveTxt.setText(community.praiseNum + "");
						CommonUtil.loveAnimator(viewHolder.loveIcon);
						mAdapterCallBack.onLoveClick(community, position,viewHolder.loveTxt);
					}
				}else{
					LoginActivity.show();
				}
			}
		});
		viewHolder.shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onShareClick(community.tcId, position);
				}
			}
		});
		// The delete action appears only when isDel is 1. Otherwise its listener is cleared along
		// with hiding it, so a recycled row cannot delete another post.
		if (community.isDel == 1) {
			viewHolder.deleteAction.setVisibility(View.VISIBLE);
			viewHolder.deleteAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAdapterCallBack != null) {
						mAdapterCallBack.onDeleteClick(community.tcId, position);
					}
				}
			});
		} else {
			viewHolder.deleteAction.setVisibility(View.GONE);
			viewHolder.deleteAction.setOnClickListener(null);
		}
		fillImgLayout(viewHolder.imgLayout, community, position);
	}

	/**
	 * A reused row still holds the previous post's images, so they are removed first. At most nine
	 * images are shown, and idxes must not be null because size() is called on it.
	 */
	public void fillImgLayout(RelativeLayout imgLayout, final Community community, final int postion) {
		imgLayout.removeAllViews();
		int imageSize = community.idxes.size();
		int imgCount = Math.min(9, imageSize);
		// Lays the images out in a grid of COLUMN_SIZE columns; a single image is shown uncropped
		for (int i = 0; i < imgCount; i++) {
				ImageView imgView = new ImageView(BaseApplication.mContext);
				// Image i gets id i + 1, because RelativeLayout treats an anchor id of 0 as no
				// rule. So BELOW i - COLUMN_SIZE + 1 is the image one row up, and RIGHT_OF i is
				// the previous image. Example: i = 4 sits below id 2 (image 1) and right of id 4
				// (image 3).
				imgView.setId(i + 1);
				RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(mImageWidth, mImageHeight);
				if(imgCount==1){
					// With one image the view sizes to its content, and adjustViewBounds keeps the
					// aspect ratio.
					imgLp.width=LayoutParams.WRAP_CONTENT;
					imgLp.height=LayoutParams.WRAP_CONTENT;
					imgView.setScaleType(ScaleType.FIT_START);
					imgView.setAdjustViewBounds(true);
				}else{
					imgView.setScaleType(ScaleType.CENTER_CROP);
				}
				int key = i / COLUMN_SIZE;
				int m = i % COLUMN_SIZE;
				if (key != 0) {
					imgLp.addRule(RelativeLayout.BELOW, i - COLUMN_SIZE + 1);
				}
				if (m != 0) {
					imgLp.setMargins(0, 0, photoMargin, photoMargin);
					imgLp.addRule(RelativeLayout.RIGHT_OF, i);
				} else {
					// Only the first column gets a left margin, and every column has right and
					// bottom margins, matching the four gaps counted in mImageWidth.
					imgLp.setMargins(photoMargin, 0, photoMargin, photoMargin);
				}
				imgLayout.addView(imgView, imgLp);
				// When idxes is empty the loop never runs, and the layout keeps whatever height it
				// had before.
				imgLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				if(imgCount==1){
					HttpManager.getInstance().loadCommonImage(imgView, community.idxes.get(i).imgIdxName);
				}else{
					// Thumbnails request a crop sized to the layout params, which is mImageWidth
					// by mImageHeight here.
					HttpManager.getInstance().loadCommonImage(imgView, community.idxes.get(i).imgIdxName+ CommonUtil.buildCropUrl(imgLp.width, imgLp.height));
				}

			// Copied to a final local so the listener reports the image index rather than the row
			// position.
			final int index = i;
			imgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAdapterCallBack != null) {
						mAdapterCallBack.onPicClick(community, index);
					}
				}
			});
		}
	}

	/**
	 * May be null; each listener checks again at click time.
	 */
	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		this.mAdapterCallBack = actionCallBack;
	}

	/**
	 * Holds the post row's views, looked up once per inflated row and stored as its tag.
	 */
	static class ViewHolder {
		ImageView userAvatar;
		TextView userName, createTime;
		EmojiconTextView content;
		RelativeLayout imgLayout;
		TextView commentTxt, loveTxt, shareTxt, title, address;
		TextView deleteAction;
		ImageView commentIcon, loveIcon, shareIcon;
		RelativeLayout commentLayout, loveLayout, shareLayout;
	}

	/**
	 * bg is the label showing "top" or "official"; sp and sp1 are the separators whose visibility
	 * and height setTopConvertView sets.
	 */
	static class TopViewHolder {
		TextView bg;
		TextView title;
		TextView sp;
		TextView sp1;
	}
}
