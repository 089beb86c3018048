/*
 * Binds a list of Weike items to rows showing an image, title, summary, play count and a praise
 * (love) count with a toggle icon. getView inflates or recycles a row and setConvertView fills it
 * and installs two click listeners: one on the whole row, reporting the item's coseId and
 * position, and one on the love icon. The love icon toggles the praise state locally and updates
 * the count, color and icon before handing the item to the AdapterCallBack, so the caller learns
 * of the change after the screen already shows it. Field initializers read
 * BaseApplication.mContext and its resources, so it must be ready before construction.
 */
package com.minobex.landabex.weike;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import com.minobex.landabex.mode.Weike;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class WeikeListAdapter extends BaseAdapter {

	private List<Weike> mItems;
	AdapterCallBack mActionCallBack;
	LayoutInflater mInflater;

	public static interface AdapterCallBack {
		public void onAvatorClick(int coseId, int position);

		void onLoveClick(Weike weike, int position, TextView loveCount);
	}

	public WeikeListAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {

		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Weike> items) {
		setData(items, true);
	}

	/**
	 * The list is held by reference and the love handler mutates its Weike objects in place.
	 * Passing false defers the redraw to the caller.
	 */
	public void setData(List<Weike> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}

	}

	public List<Weike> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// Never reached with a null list because getCount then returns 0.
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Separator thickness in pixels, converted from 1 dip by CommonUtil.dip2px.
	 */
	int lineHeight = CommonUtil.dip2px(1);

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.weike_list_item, null);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.weike_list_item_pic);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.weike_list_item_video_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.weike_list_item_title);
			viewHolder.summary = (TextView) convertView.findViewById(R.id.weike_list_item_summary);
			viewHolder.viewCount = (TextView) convertView.findViewById(R.id.weike_list_item_view_count);
			viewHolder.loveCount = (TextView) convertView.findViewById(R.id.weike_list_item_love_count);
			viewHolder.loveIcon = (ImageView) convertView.findViewById(R.id.weike_list_item_love_icon);
			viewHolder.sp = convertView.findViewById(R.id.weike_list_item_sp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	String playCountStr = BaseApplication.getResString(R.string.weike_detail_view_count);
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	
	public void setConvertView(ViewHolder viewHolder, int position, View view) {

		final Weike weike = (Weike) getItem(position);
		viewHolder.title.setText(weike.title);
		viewHolder.summary.setText(weike.summary);

		if (weike.isPraise == 1) {
			viewHolder.loveCount.setTextColor(redTextColor);
		} else {
			viewHolder.loveCount.setTextColor(grayTextColor);
		}
		viewHolder.loveCount.setText(weike.praiseNum + "");
		viewHolder.loveIcon.setSelected(weike.isPraise == 1);

		RelativeLayout.LayoutParams spLp = (RelativeLayout.LayoutParams) viewHolder.sp.getLayoutParams();
		// The last row's separator is forced to 1 pixel while all others use lineHeight, which on
		// high-density screens is larger, e.g. 3 px at 3x.
		if (position == mItems.size() - 1) {
			spLp.height = 1;
		} else {
			spLp.height = lineHeight;
		}

		HttpManager.getInstance().loadCommonImage(viewHolder.pic, weike.imgIdxName);
		// A fresh drawable is fetched per bind and bounded to its minimum size, because
		// setCompoundDrawables draws nothing without bounds.
		Drawable drawable = BaseApplication.mContext.getResources().getDrawable(R.drawable.icon_play_sm);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		viewHolder.viewCount.setCompoundDrawables(drawable, null, null, null);
		// playCountStr is a format string that receives playNum.
		viewHolder.viewCount.setText(String.format(playCountStr, weike.playNum));
		viewHolder.icon.setVisibility(View.VISIBLE);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionCallBack != null) {
					mActionCallBack.onAvatorClick(weike.coseId, position);
				}
			}
		});

		// Re-registered on every bind so a recycled icon toggles the item now shown. Without login
		// it only opens LoginActivity, and with no callback set the click changes nothing.
		viewHolder.loveIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BaseApplication.checkLogin()) {
					if (mActionCallBack != null) {
						// Toggle before the count update, whose direction depends on the new
						// state: isPraise 0 with praiseNum 5 becomes isPraise 1 with praiseNum 6,
						// and clicking again returns to 0 and 5.
						weike.isPraise = weike.isPraise == 1 ? 0 : 1;

						viewHolder.loveIcon.setSelected(weike.isPraise == 1);
						weike.praiseNum = weike.isPraise == 1 ? (weike.praiseNum + 1) : (weike.praiseNum - 1);
						if (weike.isPraise == 1) {
							viewHolder.loveCount.setTextColor(redTextColor);
						} else {
							viewHolder.loveCount.setTextColor(grayTextColor);
						}
						viewHolder.loveCount.setText(weike.praiseNum + "");

						CommonUtil.loveAnimator(viewHolder.loveIcon);
						// The TextView is passed so the callback can correct the count if its own
						// handling of the change needs to.
						mActionCallBack.onLoveClick(weike, position, viewHolder.loveCount);
					}
				} else {
					LoginActivity.show();
				}
			}
		});
	}

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mActionCallBack = actionCallBack;
	}

	/**
	 * Holds the looked-up child views so a recycled row skips findViewById. sp is the separator
	 * resized in setConvertView.
	 */
	static class ViewHolder {
		ImageView loveIcon, pic, icon;
		TextView title, summary, viewCount, loveCount;
		public View sp;
	}
}
