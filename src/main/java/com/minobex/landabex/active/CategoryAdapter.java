/*
 * List adapter for Category rows. Each row shows the name, a background that depends on the item's
 * isSelected flag, and a separator line. Rows are recycled through a ViewHolder kept in the view's
 * tag. A row click is forwarded with its Category and position to the AdapterCallBack set by the
 * caller. The adapter never changes isSelected itself, so the caller updates the items and then
 * calls setData to redraw.
 */
package com.minobex.landabex.active;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.mode.Category;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

@SuppressLint("RtlHardcoded") public class CategoryAdapter extends BaseAdapter {
	/**
	 * This is one dp converted to pixels and used as the separator height for every row except the
	 * last.
	 */
	int spHeight = CommonUtil.dip2px(1);
	
	int mSelectColor = BaseApplication.getResColor(R.color.title_sp_line);
	int mUnselectColor = BaseApplication.getResColor(R.color.whiteColor);

	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	private List<Category> mItems;


	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Category> results) {
		setData(results, true);
	}

	/**
	 * The list reference is stored as given. When needRefresh is false the views are not told to
	 * redraw, and the caller must call notifyDataSetChanged later.
	 */
	public void setData(List<Category> results, boolean needRefresh) {
		mItems = results;
		if (needRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<Category> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// When there is no list, getCount is 0, so getView never asks for an item.
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dictionary_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.dictionary_item_name);
			holder.sp = convertView.findViewById(R.id.dictionary_item_sp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {
			setConvertView(holder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder holder, final int position, View convertView) {
		// Both background colours are set on every bind, so a recycled row never keeps a previous
		// item's highlight.
		final Category dictionary = (Category) getItem(position);
		holder.name.setText(dictionary.name);
		if(dictionary.isSelected){
			convertView.setBackgroundColor(mSelectColor);
		}else{
			convertView.setBackgroundColor(mUnselectColor);
		}
		
		// A new listener is attached on each bind, so a recycled row reports its current item and
		// position.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mActionCallBack != null) {
					mActionCallBack.onItemClick(dictionary,position);
				}
			}
		});
		
		// The last row's separator shrinks to 1 pixel. For example, with 5 items, position 4 gets
		// 1 and positions 0 to 3 get spHeight.
		if (position == getCount() - 1) {
			holder.sp.getLayoutParams().height = 1;
		} else {
			holder.sp.getLayoutParams().height = spHeight;
		}
		
	}

	AdapterCallBack mActionCallBack;
	public interface AdapterCallBack {
		public void onItemClick(Category category,int position);
	}
	
	public void setActionCallBack(AdapterCallBack checkOptionData) {
		this.mActionCallBack = checkOptionData;
	}
	
	static class ViewHolder {
		TextView name;
		View sp;
	}
}
