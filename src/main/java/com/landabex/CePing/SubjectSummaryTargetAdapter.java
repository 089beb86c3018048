/*
 * Fills ListView rows with the stid, ndp, ndl and qfd fields of SubjectSummaryTarget items.
 * setData stores the list reference and can notify the view of the change. getView inflates a row
 * only when there is no view to recycle, and caches its four TextViews in a ViewHolder kept as the
 * row's tag. setConvertView then writes the item at that position into those views.
 */
package com.landabex.CePing;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.mode.SubjectSummaryTarget;

import java.util.List;

public class SubjectSummaryTargetAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	private List<SubjectSummaryTarget> mItems;

	public SubjectSummaryTargetAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	public int getCount() {
		// A list that was never set counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<SubjectSummaryTarget> mItems) {
		setData(mItems, true);
	}

	/**
	 * Passing false lets the caller delay notifyDataSetChanged; the list is kept by reference, not
	 * copied.
	 */
	public void setData(List<SubjectSummaryTarget> mItems,boolean refresh) {
		this.mItems = mItems;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public List<SubjectSummaryTarget> getData() {
		return mItems;
	}

	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.subject_summary_target_item, null);

			viewHolder.stid = (TextView) convertView
					.findViewById(R.id.subject_summary_target_item_stid);

			viewHolder.ndp = (TextView) convertView
					.findViewById(R.id.subject_summary_target_item_ndp);

			viewHolder.ndl = (TextView) convertView
					.findViewById(R.id.subject_summary_target_item_ndl);

			viewHolder.qfd = (TextView) convertView
					.findViewById(R.id.subject_summary_target_item_qfd);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		// Clears any click listener so the row itself takes no clicks.
		convertView.setOnClickListener(null);
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, int position, View view) {
		SubjectSummaryTarget item = (SubjectSummaryTarget) getItem(position);
		viewHolder.stid.setText(item.stid);
		// Concatenating with "" hands setText a string whatever the field's type; an int passed
		// directly would be read as a string resource id.
		viewHolder.ndp.setText(item.ndp + "");
		viewHolder.ndl.setText(item.ndl + "");
		viewHolder.qfd.setText(item.qfd + "");
	}

	static class ViewHolder {
		public TextView stid;
		public TextView ndp;
		public TextView ndl;
		public TextView qfd;

	}

}
