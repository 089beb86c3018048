/*
 * Rows are recycled: the views of a new row are kept in a ViewHolder in the view's tag and found
 * again on reuse. Each bind resets every view, including the info line's visibility and the click
 * listener, so no value is carried over from the member the row showed before. The list is
 * replaced only through setData, which also refreshes the list.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.response.PraiseMemberListResponse;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

/**
 * Members who liked a post: avatar, nick, sex and age, and when they liked it. A tap on a row
 * hands the member's userNo to the callback.
 */
public class PraiseMemberAdapter extends BaseAdapter {
	/**
	 * Null until setData is called; getCount turns that into an empty list, so getView and getItem
	 * are not reached without data.
	 */
	private List<PraiseMemberListResponse.Data.PraiseMember> mItems;
	LayoutInflater mInflater;
	AdapterCallBack mAdapterCallBack;

	public interface AdapterCallBack {
		void onViewClick(String userNo);
	}

	public PraiseMemberAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	public void setData(List<PraiseMemberListResponse.Data.PraiseMember> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	public void setAdatperCallBack(AdapterCallBack adapterCallBack) {
		mAdapterCallBack = adapterCallBack;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Without a recycled view, a new row is inflated and its views are looked up once and kept
		// in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.praise_member_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.praise_member_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.praise_member_item_name);
			holder.info = (TextView) convertView.findViewById(R.id.praise_member_item_info);
			holder.time = (TextView) convertView.findViewById(R.id.praise_member_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PraiseMemberListResponse.Data.PraiseMember member = mItems.get(position);
		holder.name.setText(member.nick);
		// Example: sex text "男" and age "25" give "男 25岁"; no sex and age "25" give "25岁"; with
		// neither the text is empty and the line is hidden below.
		String info = member.sex != null && member.sex.text != null ? member.sex.text : "";
		if (!TextUtils.isEmpty(member.age)) {
			info = info + (info.length() > 0 ? " " : "") + member.age + "岁";
		}
		holder.info.setText(info);
		holder.info.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
		// createTime must hold a decimal long when not empty.
		holder.time.setText(TextUtils.isEmpty(member.createTime) ? "" : CommonUtil.timelineDateStr(Long.parseLong(member.createTime)));
		HttpManager.getInstance().loadEditAvatar(holder.avatar, member.imgIdxName, R.drawable.profile_avatar_default);
		// A fresh listener on each bind makes a recycled row report the member it now shows. The
		// callback is read at click time, so it may be set after the list is shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onViewClick(member.userNo);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView info;
		TextView time;
	}
}
