/*
 * Binds a list of school entries to rows that each show a school name. Rows are reused through a
 * ViewHolder kept in the view tag. Callers replace the list through setData and can register an
 * ActionCallBack.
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
import com.minobex.landabex.base.school;

import java.util.List;

public class SchoolListAdapter extends BaseAdapter {

	LayoutInflater mInflater;

	private List<school> mItems;

	public SchoolListAdapter() {
		super();
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view never asks for items before setData.
		return mItems == null ? 0 : mItems.size();

	}

	public void setData(List<school> items) {
		setData(items, true);
	}

	/**
	 * With refresh false the list is swapped without notifying observers. The caller must then
	 * call notifyDataSetChanged itself before the view reads the new data.
	 */
	public void setData(List<school> items, boolean refresh) {
		this.mItems = items;
		if (refresh) {
			this.notifyDataSetChanged();
		}
	}

	public List<school> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check is made. A position beyond the list throws.
		return mItems == null ? null : (school) mItems
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled one. Recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.schoollist_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.school_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null) {
			setConvertView(holder, position, convertView);
		}

		return convertView;
	}

	public void setConvertView(ViewHolder holder, int position, View convertView) {

		school item = (school) getItem(position);
		holder.title.setText(item.schoolmc);
		// Any click listener left on a recycled row is removed.
		convertView.setOnClickListener(null);

	}


	ActionCallBack mActionCallBack;


	public void setActionCallBack(ActionCallBack actionCallBack) {
		this.mActionCallBack = actionCallBack;
	}
 
	public interface ActionCallBack {
		public void onAvatorClick(long fid);
		public void onItemClick(int position, school item);
	}


	static class ViewHolder {
		TextView title;
	}
}
