/*
 * Adapter that shows KnowledgeWrongStatic items as rows holding a name and a count. setData stores
 * the caller's list and, by default, notifies the list view. getView reuses recycled rows through
 * a ViewHolder kept in the view tag, and setConvertView fills each row from the item at its
 * position.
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
import com.minobex.landabex.mode.KnowledgeWrongStatic;

import java.util.List;

public class KnowledgeWrongStaticAdapter extends BaseAdapter {

	private List<KnowledgeWrongStatic> mItems;
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	public int getCount() {
		// With no list set, the adapter reports zero rows.
		return mItems==null?0:mItems.size();
	}

	public void setData(List<KnowledgeWrongStatic> items) {
		setData(items,true);
	}
	/**
	 * Passing false stores the list without notifying, which leaves the caller to call
	 * notifyDataSetChanged later.
	 */
	public void setData(List<KnowledgeWrongStatic> items,boolean isRefresh) {
		this.mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}
	
	public  List<KnowledgeWrongStatic> getData(){
		return mItems;
	}
	public Object getItem(int position) {
		// Returns null only when no list is set; a position outside the list throws from List.get.
		return mItems==null?null:mItems.get(position);
	}

	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled view, and its holder is cached in the
		// tag for later reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.knowledge_wrong_static_item,
					null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.knowledge_wrong_static_item_name);
			viewHolder.count = (TextView) convertView.findViewById(R.id.knowledge_wrong_static_item_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		// Removes any click listener from the row.
		convertView.setOnClickListener(null);
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, int position,
			View convertView) {
		// zsd gives the name; cws becomes text through string concatenation, so a value of 3 shows
		// as "3".
		KnowledgeWrongStatic item = (KnowledgeWrongStatic) getItem(position);
		viewHolder.name.setText(item.zsd);
		viewHolder.count.setText(item.cws+"");
	}

	static class ViewHolder {
		public TextView name;
		public TextView count;
	}

}
