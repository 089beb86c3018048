/*
 * Adapter that shows Dictionary entries in a list. Each row has its name, a background color that
 * marks selection, and a thin separator. Entries of type city or school are left-aligned with
 * padding, while all other types are centered. A row click passes the entry and its position to
 * the registered ActionCallBack.
 */
package com.minobex.landabex.active;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.mode.Dictionary;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

/**
 * 字典列表adapter
 */
@SuppressLint("RtlHardcoded")
public class DictionaryAdapter extends BaseAdapter {

	private List<Dictionary> mItems;
	/**
	 * Separator height of 1 dp, used on every row except the last.
	 */
	int spHeight = CommonUtil.dip2px(1);
	int mSelectColor = BaseApplication.getResColor(R.color.common_bg);
	int mUnselectColor = BaseApplication.getResColor(R.color.whiteColor);
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
	ActionCallBack mActionCallBack;

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Dictionary> items) {
		setData(items, true);
	}

	/**
	 * Passing isRefresh false swaps the list without notifying, so the caller decides when to
	 * redraw.
	 */
	public void setData(List<Dictionary> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh)
			notifyDataSetChanged();
	}

	public List<Dictionary> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {

		// Returns null while no list has been set, and otherwise uses the list's own bounds check.
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated once and then reused through the ViewHolder stored in the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dictionary_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.dictionary_item_name);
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

	public void setConvertView(ViewHolder viewHolder, final int position, View view) {
		final Dictionary dictionary = (Dictionary) getItem(position);
		viewHolder.name.setText(dictionary.name);
		if (dictionary.isSelected) {
			viewHolder.name.setBackgroundColor(mSelectColor);
		} else {
			viewHolder.name.setBackgroundColor(mUnselectColor);
		}
		if ("city".equals(dictionary.type) || "school".equals(dictionary.type)) {
			viewHolder.name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			viewHolder.name.setPadding(CommonUtil.dip2px(10), 0, 0, 0);
		} else {
			viewHolder.name.setGravity(Gravity.CENTER);
			viewHolder.name.setPadding(0, 0, 0, 0);
		}
		// The last row gets a separator of 1 pixel instead of spHeight.
		if (position == mItems.size() - 1) {
			viewHolder.sp.getLayoutParams().height = 1;
		} else {
			viewHolder.sp.getLayoutParams().height = spHeight;
		}
		// The listener is set again on every bind, so a reused row reports its current entry and
		// position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionCallBack != null) {
					mActionCallBack.onItemClick(dictionary, position);
				}
			}
		});
	}

	public void setActionCallBack(ActionCallBack actionCallBack) {
		this.mActionCallBack = actionCallBack;
	}

	public interface ActionCallBack {
		public void onItemClick(Dictionary dictionary, int position);
	}

	static class ViewHolder {
		TextView name;
		View sp;
	}

}
