/*
 * Official posts reuse the comment list and post handling of CommunityDetailFragment and override
 * only the header. createHeaderView inflates a header with a title, time, content and image row
 * and fills the fields that setPostView then writes from mCommunity, so a header must exist before
 * setPostView runs. The static add method builds the fragment through its generated subclass and
 * places it in a container of the current activity.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.utils.CommonUtil;

import org.androidannotations.annotations.EFragment;

/**
 * An official post with its comments: the same screen as CommunityDetailFragment, with a header
 * that shows the post's title in place of a writer.
 */
@SuppressLint("InflateParams")
@EFragment(R.layout.comment_list)
public class OfficialCommunityDetailFragment extends CommunityDetailFragment {
	static final String TAG = "official_community_detail";

	TextView mPostTitleTxt;

	/**
	 * The current activity must be a BaseActivity, or the cast fails; TAG is the tag under which
	 * the fragment is added.
	 */
	public static void add(int containerViewId, int communityId, String creater, boolean isCommentEdit, int position, String groupId) {
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, OfficialCommunityDetailFragment_.class.getName(),
				buildArgs(containerViewId, communityId, creater, isCommentEdit, position, groupId));
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	/**
	 * The null parent is why InflateParams is suppressed. mCreateTimeTxt, mContentTxt and
	 * mImgLayout are fields of the parent class, which this header fills in place of that class's
	 * own header.
	 */
	@Override
	protected View createHeaderView() {
		View header = mInflater.inflate(R.layout.official_community_detail_header, null);
		mPostTitleTxt = (TextView) header.findViewById(R.id.official_community_detail_header_title);
		mCreateTimeTxt = (TextView) header.findViewById(R.id.official_community_detail_header_create_time);
		mContentTxt = (TextView) header.findViewById(R.id.official_community_detail_header_content);
		mImgLayout = (LinearLayout) header.findViewById(R.id.official_community_detail_header_img_layout);
		return header;
	}

	@Override
	protected void setPostView() {
		mPostTitleTxt.setText(mCommunity.title);
		// createTime must hold a decimal long when not empty; an empty or null time shows blank
		// text.
		mCreateTimeTxt.setText(TextUtils.isEmpty(mCommunity.createTime) ? "" : CommonUtil.timelineDateStr(Long.parseLong(mCommunity.createTime)));
		mContentTxt.setText(mCommunity.content);
		// An empty content hides its text view, so no empty line shows between the title and the
		// images.
		mContentTxt.setVisibility(TextUtils.isEmpty(mCommunity.content) ? View.GONE : View.VISIBLE);
		fillImages(mImgLayout, mCommunity.idxes);
	}
}
