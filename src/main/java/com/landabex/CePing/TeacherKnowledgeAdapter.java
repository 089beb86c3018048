/*
 * Adapts a list of TeacherKnowledge records into rows built from teacher_knowledge_item, each
 * showing the teacher name beside two vertical columns of bordered cells. fillLayout builds one
 * cell per mx entry: the knowledge-point names (zsd) in one column and the wrong counts (cws) in
 * the other. Both columns come from the same list, so the i-th cells line up. Rows are recycled
 * through a ViewHolder kept in the tag, and each bind rebuilds both columns from scratch.
 */
package com.landabex.CePing;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.custom.BorderTextView;
import com.minobex.landabex.mode.TeacherKnowledge;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class TeacherKnowledgeAdapter extends BaseAdapter {

	private List<TeacherKnowledge> mItems;
	/**
	 * Fixed cell height, which keeps the name column and the count column aligned row by row.
	 */
	int textViewheight = CommonUtil.dip2px(30);
	int textViewMargin = CommonUtil.dip2px(1);
	int padding = CommonUtil.dip2px(5);

	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<TeacherKnowledge> items) {
		setData(items, true);
	}

	/**
	 * Keeps the caller's list reference; false for isRefresh leaves the view refresh to the
	 * caller.
	 */
	public void setData(List<TeacherKnowledge> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<TeacherKnowledge> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when no list is set; an out-of-range position fails in List.get.
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.teacher_knowledge_item, null);

			viewHolder.name = (TextView) convertView.findViewById(R.id.teacher_knowledge_item_name);
			viewHolder.knowledgeLayout = (LinearLayout) convertView.findViewById(R.id.teacher_knowledge_item_knowledge_layout);
			viewHolder.countLayout = (LinearLayout) convertView.findViewById(R.id.teacher_knowledge_item_wrong_count_layout);
			
			// The holder rides in the tag, so recycled rows skip the view lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(viewHolder != null){
			setConvertView(viewHolder, position, convertView);
		}
		// Clears any click listener each time a row is returned, so rows have no click action.
		convertView.setOnClickListener(null);
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, int position, View view) {

		// Read without a null check, so every entry in the list must be non-null.
		final TeacherKnowledge knowledge = (TeacherKnowledge) getItem(position);
		viewHolder.name.setText(knowledge.jsmc);
		
		fillLayout(viewHolder.knowledgeLayout, knowledge, false);
		fillLayout(viewHolder.countLayout, knowledge, true);
	}
	
	public void fillLayout(LinearLayout layout, TeacherKnowledge knowledge, boolean isCount){
		// Clearing first is required because a recycled row still holds the cells of the record it
		// showed before.
		layout.removeAllViews();
		// Leaves the column empty when a record has no details.
		if(knowledge.mx == null || knowledge.mx.size() <= 0){
			return ;
		}
		int N = knowledge.mx.size();
		for(int i=0; i<N; i++){
			TextView textView;
			// The first cell is built with the second border flag off and later cells with it on,
			// so the first cell is drawn differently from the rest.
			if(i == 0){
				textView = new BorderTextView(BaseApplication.mContext, R.color.title_sp_line, true, false, false, false);
			}else{
				textView = new BorderTextView(BaseApplication.mContext, R.color.title_sp_line, true, true, false, false);
			}
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(padding, 0, padding, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textViewheight);
			if(isCount){
				// The count is turned into a String so that setText does not read the int as a
				// resource id.
				textView.setText(String.valueOf(knowledge.mx.get(i).cws));
			}else{
				textView.setText(knowledge.mx.get(i).zsd);
			}
			layout.addView(textView, lp);
		}
	}

	static class ViewHolder {
		public TextView name;
		public LinearLayout knowledgeLayout;
		public LinearLayout countLayout;
	}
}
