/*
 * List adapter for the class picker popup: each Classes entry's bjmc fills a recycled row, and a
 * tap reports the entry and its position through ActionCallBack. setData keeps the given list by
 * reference, and getCount, getItem and setConvertView all read that same list.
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
import com.minobex.landabex.mode.Classes;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

/**
 * 班级适配器
 *
 */
@SuppressLint("RtlHardcoded")
public class ClassesAdapter extends BaseAdapter {
	private List<Classes> mItems;
	LayoutInflater mInflater;
	ActionCallBack mActionCallBack;
	
	/**
	 * Separator height for every row except the last, as 1 dp in pixels.
	 */
	int spHeight = CommonUtil.dip2px(1);

	int mSelectColor = BaseApplication.getResColor(R.color.common_bg);
	int mUnselectColor = BaseApplication.getResColor(R.color.whiteColor);

	public ClassesAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Classes> items) {
		setData(items, true);
	}

	/**
	 * The list is stored as given; passing false skips the redraw until a later notify.
	 */
	public void setData(List<Classes> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<Classes> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row gets its views looked up once and cached in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dictionary_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.dictionary_item_name);
			viewHolder.sp = convertView.findViewById(R.id.dictionary_item_sp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, int position, View view) {
		final Classes classes = (Classes) getItem(position);
		
		viewHolder.name.setText(classes.bjmc);
		
		// The last row gets a 1 px separator, the others spHeight.
		if (position == mItems.size() - 1) {
			viewHolder.sp.getLayoutParams().height = 1;
		} else {
			viewHolder.sp.getLayoutParams().height = spHeight;
		}
		
		// The listener is set again on each bind because recycled rows must report their current
		// entry.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mActionCallBack != null) {
					mActionCallBack.onItemClick(classes, position);
				}
			}
		});
	}
	
	public void setActionCallBack(ActionCallBack actionCallBack) {
		mActionCallBack = actionCallBack;
	}
	
	public interface ActionCallBack {
		public void onItemClick(Classes classes, int position);
	}

	static class ViewHolder {
		TextView name;
		View sp;
	}
}
