/*
 * Binds CommunityMessage records to one row layout each, showing the sender's name and avatar, the
 * message text, its time and a preview of the post it refers to. The preview is the post's first
 * image cropped to a square or, when the post has no images, its title or content. getView
 * inflates a row or reuses one through the ViewHolder tag, and setConvertView fills it. Taps on
 * the row and on the preview image both report the post's type, id and position, and avatar taps
 * report the user number, to the AdapterCallBack if one is set.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.CONSTANT;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.CommunityMessage;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class CommunityMessageListAdapter extends BaseAdapter {

	private List<CommunityMessage> mItems;

	public interface AdapterCallBack {
		/**
		 * type is the post's tcType key, so the receiver can tell post kinds apart.
		 */
		void onCommunityClick(int type, int tcId, int postion);

		void onAvatorClick(String userno);
	}

	AdapterCallBack mActionCallBack;
	/**
	 * Seventy dp in pixels, used for both sides of the preview crop.
	 */
	int imageWidth = CommonUtil.dip2px(70);

	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<CommunityMessage> item) {
		setData(item, true);
	}

	public void setData(List<CommunityMessage> item, boolean isNotify) {
		mItems = item;
		if (isNotify)
			notifyDataSetChanged();
	}

	public List<CommunityMessage> getData() {
		return mItems;
	}

	public CommunityMessage getItem(int position) {
		// A null list gives null. An index outside a non-null list makes List.get throw
		// IndexOutOfBoundsException.
		return mItems == null ? null : mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated once and their views looked up once, and recycled rows get the holder
		// back from their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.community_message_list_item, null);
			viewHolder.userAvatar = (ImageView) convertView.findViewById(R.id.community_message_list_item_user_avatar);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.community_message_list_item_user_name);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.community_message_list_item_create_time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.community_message_list_item_content);
			viewHolder.communityContent = (TextView) convertView.findViewById(R.id.community_message_list_item_txt);
			viewHolder.communityImg = (ImageView) convertView.findViewById(R.id.community_message_list_item_img);
			viewHolder.splitLine = convertView.findViewById(R.id.community_message_list_split_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
		final CommunityMessage communityMessage = getItem(position);
		// Without a user the name is cleared and the default avatar is shown. The avatar click
		// does nothing when user is null.
		if (communityMessage.user != null) {
			viewHolder.userName.setText(communityMessage.user.nick);
			HttpManager.getInstance().loadEditAvatar(viewHolder.userAvatar, communityMessage.user.imgIdxName + CONSTANT.AVATAR_URL, R.drawable.profile_avatar_default);
		} else {
			viewHolder.userName.setText("");
			viewHolder.userAvatar.setImageResource(R.drawable.profile_avatar_default);
		}
		viewHolder.content.setText(communityMessage.comContent);
		// Unlike in the post list, createTime is parsed without an empty check. It must hold a
		// number that Long.parseLong accepts, or it throws NumberFormatException.
		viewHolder.createTime.setText(CommonUtil.timelineDateStr(Long.parseLong(communityMessage.createTime)));
		// A null or empty idxes shows the text preview. tcType must be non-null, and a key of 1
		// selects the post title, any other key the post content.
		if (communityMessage.idxes == null || communityMessage.idxes.size() == 0) {
			viewHolder.communityContent.setVisibility(View.VISIBLE);
			viewHolder.communityImg.setVisibility(View.GONE);
			if (communityMessage.tcType.getKey() == 1) {
				viewHolder.communityContent.setText(communityMessage.tcTitle);
			} else {
				viewHolder.communityContent.setText(communityMessage.tcContent);
			}
		} else {
			viewHolder.communityContent.setVisibility(View.GONE);
			viewHolder.communityImg.setVisibility(View.VISIBLE);
			// Only the first image is previewed, requested as an imageWidth by imageWidth crop.
			HttpManager.getInstance().loadCommonImage(viewHolder.communityImg, communityMessage.idxes.get(0).imgIdxName + CommonUtil.buildCropUrl(imageWidth, imageWidth));
		}
		// The row and the preview image report the same values, so tapping either opens the same
		// post.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionCallBack != null) {
					mActionCallBack.onCommunityClick(communityMessage.tcType.getKey(), communityMessage.tcId, position);
				}
			}
		});
		viewHolder.communityImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionCallBack != null) {
					mActionCallBack.onCommunityClick(communityMessage.tcType.getKey(), communityMessage.tcId, position);
				}
			}
		});
		viewHolder.userAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionCallBack != null && communityMessage.user != null) {
					mActionCallBack.onAvatorClick(communityMessage.user.userNo);
				}
			}
		});
	}

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		this.mActionCallBack = actionCallBack;
	}

	static class ViewHolder {
		ImageView userAvatar, communityImg;
		TextView userName, createTime, content, communityContent;
		View splitLine;
	}

	static class TopViewHolder {
		TextView title;
	}
}
