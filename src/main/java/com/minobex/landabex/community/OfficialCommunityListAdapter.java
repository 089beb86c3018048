/*
 * List adapter for pinned official community posts: every row gets a fixed "top" label and the
 * post title. The last row shows an extra separator and shrinks the thin one to 1 px, while other
 * rows keep a 1 dp thin separator. Rows are recycled through a view holder stored in the view's
 * tag. A tap passes the item's tcId and position to the callback from setAdatperCallBack, which
 * must be set before any row can be tapped.
 */
package com.minobex.landabex.community;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.mode.response.OfficialCommunityListResponse;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class OfficialCommunityListAdapter extends BaseAdapter {
	AdapterCallBack mAdapterCallBack;
	private List<OfficialCommunityListResponse.Data.CommunityDetail> mItems;
	LayoutInflater mInflater;
	public int spHeight = CommonUtil.dip2px(1);

	public OfficialCommunityListAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	public void setData(List<OfficialCommunityListResponse.Data.CommunityDetail> items) {
		setData(items, true);
	}

	/**
	 * With isRefresh false the list is only stored, and the caller must call notifyDataSetChanged
	 * later for the rows to change.
	 */
	public void setData(List<OfficialCommunityListResponse.Data.CommunityDetail> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopViewHolder holder;
		if (convertView == null) {
			holder = new TopViewHolder();
			convertView = mInflater.inflate(R.layout.community_top_list_item, null);
			holder.bg = (TextView) convertView.findViewById(R.id.community_top_list_item_type);
			holder.title = (TextView) convertView.findViewById(R.id.community_top_list_item_title);
			holder.sp = (TextView) convertView.findViewById(R.id.community_top_list_item_sp);
			holder.sp1 = (TextView) convertView.findViewById(R.id.community_top_list_item_sp1);
			convertView.setTag(holder);
		} else {
			holder = (TopViewHolder) convertView.getTag();
		}
		// Separator heights are set on every bind, because a recycled view may have been the last
		// row before.
		if (position == mItems.size() - 1) {
			holder.sp.setVisibility(View.VISIBLE);
			holder.sp1.getLayoutParams().height = 1;
		} else {
			holder.sp.setVisibility(View.GONE);
			holder.sp1.getLayoutParams().height = spHeight;
		}
		holder.bg.setBackgroundResource(R.drawable.lable_top);
		holder.bg.setText(R.string.community_top);
		holder.title.setText(mItems.get(position).title);
		final int tcId = mItems.get(position).tcId;
		// The listener is attached on every bind, so a recycled view reports the tcId of its
		// current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapterCallBack.onItemClick(tcId, position);
			}
		});
		return convertView;
	}

	class TopViewHolder {
		TextView bg;
		TextView title;
		TextView sp;
		TextView sp1;
	}

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mAdapterCallBack = actionCallBack;
	}

	public interface AdapterCallBack {
		void onItemClick(int tcId, int position);
	}

}
