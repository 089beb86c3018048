/*
 * Binds group members to list rows: each row shows an avatar, the nickname and an owner label for
 * role 2, and a tap reports the member's userNo through AdapterCallBack. setData replaces the
 * backing list and redraws the rows.
 */
package com.minobex.landabex.group;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.custom.RoundImageView;
import com.minobex.landabex.emojicon.EmojiconTextView;
import com.minobex.landabex.mode.response.GroupMemberListResponse;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter{

	private List<GroupMemberListResponse.Data.GroupMember> mItems;
	LayoutInflater inflater;
	
	public GroupMemberAdapter() {
		inflater = LayoutInflater.from(BaseApplication.mContext);
	}
	
	public void setData(List<GroupMemberListResponse.Data.GroupMember> items)
	{
		// Keeps the caller's list itself, so later changes to that list appear once
		// notifyDataSetChanged runs.
		mItems = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Before setData is called, the list reports zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Row views are recycled. The holder is created once per inflated view and stored in its
		// tag so the child lookups are not repeated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_member_item, null);
			holder.pic = (RoundImageView) convertView.findViewById(R.id.group_member_item_iv);
			holder.owner = (TextView) convertView.findViewById(R.id.group_member_item_owner);
			holder.name = (EmojiconTextView) convertView.findViewById(R.id.group_member_item_name);
			holder.sp = convertView.findViewById(R.id.group_member_item_sp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupMemberListResponse.Data.GroupMember member = mItems.get(position);
		
		if (!TextUtils.isEmpty(member.imgIdxName)) {
			HttpManager.getInstance().loadEditAvatar(
					holder.pic, member.imgIdxName,
					R.drawable.headerimg_null);
		}else{
			// Members without an image name get the placeholder as the background.
			holder.pic.setBackgroundResource(R.drawable.headerimg_null);
		}
		
		if (member.role == 2) {
			holder.owner.setVisibility(View.VISIBLE);
		}else{
			holder.owner.setVisibility(View.GONE);
		}
		
		holder.name.setText(member.nick);
		
		final String userNo = member.userNo;
		// The listener is rebound on every call, so a recycled row reports the member it currently
		// shows. setAdatperCallBack must be called before any row is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionCallBack.onViewClick(userNo);
			}
		});
		return convertView;
	}

	public class ViewHolder{
		public RoundImageView pic;
		public TextView owner;
		public EmojiconTextView name;
		public View sp;
	}
	
	AdapterCallBack mActionCallBack;

	public void setAdatperCallBack(AdapterCallBack actionCallBack)
	{
		mActionCallBack = actionCallBack;
	}

	public static interface AdapterCallBack
	{
        public void onViewClick(String memberID);
	}
}
