/*
 * Binds a list of StudentScore rows to student_score_item views. setData swaps in the list and by
 * default refreshes the view. Rows are recycled through a ViewHolder stored as each view's tag.
 * The separator view sp is shown only under the last row.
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
import com.minobex.landabex.mode.StudentScore;

import java.util.List;

public class StudentScoreAdapter extends BaseAdapter {
	private List<StudentScore> mItems;

	/**
	 * The inflater comes from the application context, not from any activity.
	 */
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * 覆盖mItems
	 * 
	 * @param items
	 */
	public void setData(List<StudentScore> items) {
		// Defaults to refreshing at once.
		setData(items, true);
	}

	/**
	 * 覆盖mItems
	 * 
	 * @param items
	 * @param refrish
	 */
	public void setData(List<StudentScore> items, boolean refrish) {
		// Keeps the caller's list reference. Pass false to defer notifyDataSetChanged when several
		// changes follow.
		this.mItems = items;
		if (refrish) {
			this.notifyDataSetChanged();
		}

	}

	public  List<StudentScore> getData() {
		return mItems;
	}
	
	public Object getItem(int position) {
		// With no list set this returns null; otherwise position must be within the list.
		return mItems == null ? null : mItems.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The view lookups happen once per newly inflated row and are reused each time the row is
		// recycled.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.student_score_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.student_score_item_name);
			viewHolder.classes = (TextView) convertView
					.findViewById(R.id.student_score_item_class);
			viewHolder.classRank = (TextView) convertView
					.findViewById(R.id.student_score_item_class_rank);
			viewHolder.gradeRank = (TextView) convertView
					.findViewById(R.id.student_score_item_grade_rank);
			viewHolder.score = (TextView) convertView
					.findViewById(R.id.student_score_item_score);
			viewHolder.sp = (View) convertView
					.findViewById(R.id.student_score_item_sp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null)
			setConvertView(viewHolder, position, convertView);

		// Clearing the listener still marks the row clickable, so the row view itself handles the
		// tap.
		convertView.setOnClickListener(null);

		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, int position,
			View convertView) {
		StudentScore studentScore = (StudentScore) getItem(position);
		viewHolder.name.setText(studentScore.xm);
		viewHolder.classes.setText(studentScore.bjmc);
		viewHolder.classRank.setText(studentScore.bjpm);
		viewHolder.gradeRank.setText(studentScore.njpm);
		viewHolder.score.setText(studentScore.zf);

		// Both branches are needed because recycled rows keep their old visibility. For example,
		// with 5 items only position 4 shows sp, and positions 0 to 3 hide it.
		if (position == getCount() - 1) {
			viewHolder.sp.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sp.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		public TextView name;
		public TextView classes;
		public TextView classRank;
		public TextView gradeRank;
		public TextView score;
		public View sp;
	}
}
