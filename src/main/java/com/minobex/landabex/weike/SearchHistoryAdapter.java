/*
 * Adapts a list of search-history entries into one-line rows for a list view, where an entry whose
 * name equals the localized "clear history" string is drawn as a centered clear button instead of
 * a keyword row. getView inflates or recycles a row and setConvertView binds text, icons, width
 * and a click listener to it. A click on the clear row empties the held list, redraws, and asks
 * SearchHistoryManager to delete stored entries of that entry's type. Any other row passes its
 * keyword to the registered AdapterCallBack. Field initializers read BaseApplication.mContext, so
 * it must be set before an adapter is built.
 */
package com.minobex.landabex.weike;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.manager.SearchHistoryManager;
import com.minobex.landabex.mode.SearchHistory;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	private List<SearchHistory> mItems;
	AdapterCallBack mActionCallBack;
	LayoutInflater mInflater;

	public SearchHistoryAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	public interface AdapterCallBack {
		public void onViewClick(String keyword);

	}

	@Override
	public int getCount() {

		// A null list counts as empty, so getView and setConvertView are never reached before
		// setData supplies items.
		return mItems == null ? 0 : mItems.size();
	}

	int mDrawablePadding = CommonUtil.dip2px(10);
	String clearSearchStr = BaseApplication.getResString(R.string.search_history_clear);
	String viewCountStr = BaseApplication.getResString(R.string.active_list_view_count);

	public void setData(List<SearchHistory> items) {
		setData(items, true);
	}

	/**
	 * The list is kept by reference, not copied, so later changes by either side show up here.
	 * Passing false lets a caller swap data and defer the redraw.
	 */
	public void setData(List<SearchHistory> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}

	}

	public List<SearchHistory> getData() {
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_history_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.search_history_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	/**
	 * Each of these three Drawable instances is shared by every row, and setConvertView re-sets
	 * its bounds on each bind.
	 */
	Drawable itemLeftIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.icon_search_lit);
	Drawable itemRightIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.go_topleft);
	Drawable clearLeftIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.icon_empty);

	/**
	 * Every property touched in the clear branch is reset in the other branch (width, drawables,
	 * gravity), so a recycled view never keeps the previous row's look.
	 */
	public void setConvertView(ViewHolder viewHolder, int position, View view) {
		final SearchHistory searchHistory = (SearchHistory) getItem(position);

		viewHolder.name.setText(searchHistory.name);
		RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) viewHolder.name.getLayoutParams();
		if (clearSearchStr.equals(searchHistory.name)) {
			nameLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to the drawable's minimum size first.
			clearLeftIcon.setBounds(0, 0, clearLeftIcon.getMinimumWidth(), clearLeftIcon.getMinimumHeight());
			viewHolder.name.setCompoundDrawables(clearLeftIcon, null, null, null);
			viewHolder.name.setGravity(Gravity.CENTER);
		} else {
			itemLeftIcon.setBounds(0, 0, itemLeftIcon.getMinimumWidth(), itemLeftIcon.getMinimumHeight());
			itemRightIcon.setBounds(0, 0, itemRightIcon.getMinimumWidth(), itemRightIcon.getMinimumHeight());
			viewHolder.name.setCompoundDrawables(itemLeftIcon, null, itemRightIcon, null);

			nameLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			viewHolder.name.setCompoundDrawablePadding(mDrawablePadding);
			viewHolder.name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		// The listener is replaced on each bind so a recycled row acts on its current entry,
		// captured as searchHistory.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clearSearchStr.equals(searchHistory.name)) {
					// This clears the caller's own list, since setData stored the reference.
					// Notifying then shows an empty list, and the clear row itself disappears.
					mItems.clear();
					setData(mItems);
					SearchHistoryManager.getInstance().clearByType(SearchHistory.class, searchHistory.type);
				} else {
					if (mActionCallBack != null) {
						mActionCallBack.onViewClick(searchHistory.name);
					}
				}

			}
		});
	}

	/**
	 * A null callback is allowed: keyword clicks are then ignored.
	 */
	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mActionCallBack = actionCallBack;
	}

	static class ViewHolder {
		TextView name;
	}
}
