/*
 * List adapter that turns a list of Active items into rows. setData stores the list and optionally
 * refreshes the list view. getView reuses rows through a ViewHolder kept in the view tag, and
 * setConvertView fills a row and attaches its click listeners. Row clicks and like toggles are
 * reported through the AdapterCallBack set with setAdatperCallBack. Toggling a like changes the
 * item in memory and updates the row before the callback is told.
 */
package com.minobex.landabex.active;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.login.LoginActivity;
import com.minobex.landabex.mode.Active;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class ActiveListAdapter extends BaseAdapter
{
	private List<Active> mItems;
	/**
	 * Divider height in pixels for 1dp, used on every row except the last.
	 */
	int lineHeight = CommonUtil.dip2px(1);
	/**
	 * Format string that receives the item's accessNum in setConvertView.
	 */
	String viewCountStr = BaseApplication.getResString(R.string.active_list_view_count);
	String freeStr = BaseApplication.getResString(R.string.active_list_free);

	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	
	/**
	 * The inflater is tied to the application context, not an activity.
	 */
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
	static class ViewHolder {
		ImageView pic;// 大图式活动缩略图
		ImageView emptypic;
		TextView title;
		TextView content;
		TextView price;
		TextView viewCount;
		TextView loveCount;
		ImageView loveIcon;
		View sp;// 竖式分割线
		ImageView act;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view shows no rows.
		return mItems == null ? 0 : mItems.size();
	}
	public void setData(List<Active> items)
	{
		setData(items, true);
	}
	/**
	 * With isRefresh false the list is swapped silently and the caller must trigger a refresh
	 * later.
	 */
	public void setData(List<Active> items, boolean isRefresh)
	{
		this.mItems = items;
		if(isRefresh)
		{
			notifyDataSetChanged();
		}
	}

	public List<Active> getData()
	{
		return mItems;
	}
	
	@Override
	public Object getItem(int position)
	{
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they change when the list is reordered.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			// Inflated without a parent; the SuppressLint annotation silences the lint warning
			// about that.
			convertView = mInflater.inflate(R.layout.active_list_item, null);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.active_list_item_pic);
			viewHolder.emptypic = (ImageView) convertView.findViewById(R.id.img_empty_view);
			viewHolder.title = (TextView) convertView.findViewById(R.id.active_list_item_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.active_list_item_content);
			viewHolder.price = (TextView) convertView.findViewById(R.id.active_list_item_price);
			viewHolder.viewCount = (TextView) convertView.findViewById(R.id.active_list_item_view_count);
			viewHolder.loveCount = (TextView) convertView.findViewById(R.id.active_list_item_love_count);
			viewHolder.loveIcon = (ImageView) convertView.findViewById(R.id.active_list_item_love_icon);
			viewHolder.sp = convertView.findViewById(R.id.active_list_item_sp);
			// The holder is stored in the tag so later recycled passes skip the findViewById
			// calls.
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(viewHolder != null)
		{
			// Binding runs on every call, including recycled views, so each field the row shows is
			// written again for the current position.
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}
	
	public void setConvertView(final ViewHolder viewHolder, final int position, View view)
	{
		final Active active = (Active) getItem(position);
		viewHolder.title.setText(active.title);
		viewHolder.content.setText(active.summary);
		RelativeLayout.LayoutParams spLp = (RelativeLayout.LayoutParams) viewHolder.sp.getLayoutParams();
		// The last row gets a 1px divider instead of lineHeight; with 5 items, only position 4
		// gets height 1.
		if (position == mItems.size() -1)
		{
			spLp.height = 1;
		}else{
			spLp.height = lineHeight;
		}
		// For accessNum 12 the format string is filled with 12.
		viewHolder.viewCount.setText(String.format(viewCountStr, active.accessNum));
		// Only isPraise equal to 1 counts as liked, and this drives both the red count color and
		// the selected icon; any other value gives gray.
		if(active.isPraise == 1)
			viewHolder.loveCount.setTextColor(redTextColor);
		else
			viewHolder.loveCount.setTextColor(grayTextColor);

		viewHolder.loveCount.setText(active.praiseNum + "");
		viewHolder.loveIcon.setSelected(active.isPraise == 1);
		// An empty image name shows the placeholder view; otherwise the placeholder is hidden and
		// the image is loaded into pic.
		if (TextUtils.isEmpty(active.imgIdxName)) {
			viewHolder.emptypic.setVisibility(View.VISIBLE);
		}else {
			viewHolder.emptypic.setVisibility(View.GONE);
			HttpManager.getInstance().loadCommonImage(viewHolder.pic, active.imgIdxName);
		}
		// Listeners are replaced on each bind, so they capture the item and position now shown in
		// this row.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mActionCallBack != null)
				{
					mActionCallBack.onAvatorClick(active.actId, position);
				}
			}
		});
		
		viewHolder.loveIcon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A user who is not logged in is sent to LoginActivity and nothing is toggled.
				if(BaseApplication.checkLogin())
				{
					// Without a callback the click does nothing, so no change happens that the
					// owner would not hear about.
					if(mActionCallBack != null)
					{
						// Flips the like in place: isPraise 0 with praiseNum 7 becomes 1 and 8
						// with a red count, and a second click goes back to 0 and 7 in gray.
						active.isPraise = active.isPraise == 1 ? 0 : 1;
						v.setSelected(active.isPraise == 1 ? true : false);
						active.praiseNum = active.isPraise == 1 ? active.praiseNum + 1 : active.praiseNum - 1;
						if(active.isPraise == 1)
							viewHolder.loveCount.setTextColor(redTextColor);
						else
							viewHolder.loveCount.setTextColor(grayTextColor);
						
						viewHolder.loveCount.setText(active.praiseNum + "");
						CommonUtil.loveAnimator(v);
						// The callback gets the already updated item and the count view, so it can
						// change them again if needed.
						mActionCallBack.onLoveClick(active, position, viewHolder.loveCount);
					}
				}
				else
				{
					LoginActivity.show();
				}
			}
		});
	}
	
	public interface AdapterCallBack
	{
		void onAvatorClick(int id, int position);
		void onLoveClick(Active active, int position, TextView loveCount);
	}
	/**
	 * Set through setAdatperCallBack; it may stay null, which both click handlers check.
	 */
	AdapterCallBack mActionCallBack;
	public void setAdatperCallBack(AdapterCallBack actionCallBack)
	{
		this.mActionCallBack = actionCallBack;
	}
}
