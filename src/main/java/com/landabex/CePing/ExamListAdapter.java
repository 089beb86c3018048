/*
 * List adapter for exams: each Exam's ksmc fills a recycled row, and a tap reports the position
 * and exam through ActionCallBack. setData keeps the given list by reference, and getCount,
 * getItem and setConvertView read that same list.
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
import com.minobex.landabex.mode.Exam;

import java.util.List;

/**
 * 考试列表适配器
 *
 */
public class ExamListAdapter extends BaseAdapter {
	private List<Exam> mItems;
	LayoutInflater mInflater;
	ActionCallBack mActionCallBack;
	
	public ExamListAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Exam> items) {
		setData(items, true);
	}

	/**
	 * The list is stored as given; passing false skips the redraw until a later notify.
	 */
	public void setData(List<Exam> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<Exam> getData() {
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
		// A new row gets its title view looked up once and cached in a ViewHolder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ceping_list_items, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.cepinge_item_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position, View view) {
		final Exam exam = (Exam) getItem(position);
		
		viewHolder.title.setText(exam.ksmc);

		// The listener is set again on each bind so a recycled row reports the exam it now shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mActionCallBack != null) {
					mActionCallBack.onItemClick(position, exam);
				}
			}
		});
	}
	
	public void setActionCallBack(ActionCallBack actionCallBack) {
		mActionCallBack = actionCallBack;
	}
	
	public interface ActionCallBack {
		public void onItemClick(int position, Exam exam);
	}

	static class ViewHolder {
		TextView title;
	}
}
