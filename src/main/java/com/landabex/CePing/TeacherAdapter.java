/*
 * Adapts a list of Teacher objects into rows built from the dictionary_item layout, each showing
 * the teacher's temc text above a separator view. setData swaps in the list and by default
 * refreshes the list view. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * then setConvertView binds the row. Each click is forwarded with its teacher and position to
 * whatever ActionCallBack was registered last.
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
import com.minobex.landabex.mode.Teacher;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

@SuppressLint("RtlHardcoded")
public class TeacherAdapter extends BaseAdapter {

	private List<Teacher> mItems;
	int spHeight = CommonUtil.dip2px(1);
	int mSelectColor = BaseApplication.getResColor(R.color.common_bg);
	int mUnselectColor = BaseApplication.getResColor(R.color.whiteColor);

	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	@Override
	public int getCount() {
		// A null list reports zero rows, so the adapter can be attached to a ListView before any
		// data arrives.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Teacher> items) {
		setData(items, true);
	}

	/**
	 * Keeps the caller's list reference itself; passing false for isRefresh skips
	 * notifyDataSetChanged, so the caller must refresh the view later.
	 */
	public void setData(List<Teacher> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<Teacher> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when no list is set; a position outside a set list fails in List.get.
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
			convertView = mInflater.inflate(R.layout.dictionary_item, null);

			viewHolder.name = (TextView) convertView.findViewById(R.id.dictionary_item_name);
			viewHolder.sp = convertView.findViewById(R.id.dictionary_item_sp);
			// The holder rides in the view's tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(viewHolder != null){
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position, View view) {

		// The item is read without a null check, so the list must not hold null entries.
		final Teacher teachers = (Teacher) getItem(position);
		viewHolder.name.setText(teachers.temc);

		// The last row's separator gets a raw height of 1 pixel; every other row gets spHeight,
		// which is 1 dp converted to pixels (3 pixels on a 3x density screen).
		if (position == mItems.size() - 1) {
			viewHolder.sp.getLayoutParams().height = 1;
		} else {
			viewHolder.sp.getLayoutParams().height = spHeight;
		}

		// The listener is replaced on every bind, so a recycled view reports the teacher and
		// position of the row it currently shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until setActionCallBack has been called.
				if (mActionCallBack != null) {
					mActionCallBack.onItemClick(teachers, position);
				}
			}
		});
	}

	static class ViewHolder {
		TextView name;
		View sp;
	}
	
	ActionCallBack mActionCallBack;

	public void setActionCallBack(ActionCallBack actionCallBack) {
		this.mActionCallBack = actionCallBack;
	}

	public interface ActionCallBack {
		public void onItemClick(Teacher teachers, int position);
	}
}
