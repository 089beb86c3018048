/*
 * List adapter for News rows. Each row shows a title, a summary, a formatted view count, a praise
 * count and icon, and either the item's image or a placeholder. Rows are recycled through a
 * ViewHolder kept in the view's tag. A row click passes newsId and position to onAvatorClick. A
 * tap on the heart first checks login: without it, LoginActivity.show runs. With it, and with a
 * callback set, the row's News item is toggled in place, the count and colour are updated, the
 * icon animates, and then onLoveClick receives the changed item and the count view.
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
import com.minobex.landabex.mode.News;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class ConsultListAdapter extends BaseAdapter{
	/**
	 * This is one dp in pixels, used for separator lines except on the last row.
	 */
	int lineHeight = CommonUtil.dip2px(1);

	/**
	 * This is a format string filled with each item's accessNum.
	 */
	String viewCountStr = BaseApplication
			.getResString(R.string.active_list_view_count);
	String freeStr = BaseApplication.getResString(R.string.active_list_free);
	/**
	 * Red marks a praised item (isPraise == 1) and gray marks any other value.
	 */
	int redTextColor = BaseApplication.getResColor(R.color.theme_red);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	private List<News> mItems;

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<News> results) {
		setData(results, true);
	}

	public void setData(List<News> results, boolean needRefresh) {
		mItems = results;
		if (needRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<News> getData() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.consult_list_item, null);
			holder.emptypic = (ImageView) convertView.findViewById(R.id.img_empty_view1);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.consult_list_item_pic);
			holder.title = (TextView) convertView
					.findViewById(R.id.consult_list_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.consult_list_item_content);
			holder.viewCount = (TextView) convertView
					.findViewById(R.id.consult_list_item_view_count);
			holder.loveCount = (TextView) convertView
					.findViewById(R.id.consult_list_item_love_count);
			holder.loveIcon = (ImageView) convertView
					.findViewById(R.id.consult_list_item_love_icon);
			holder.sp = convertView.findViewById(R.id.consult_list_item_sp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {
			setConvertView(holder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(final ViewHolder holder, final int position,
			View convertView) {
		final News consult = (News) getItem(position);
		holder.title.setText(consult.title);
		holder.content.setText(consult.summary);
		RelativeLayout.LayoutParams spLp = (RelativeLayout.LayoutParams) holder.sp
				.getLayoutParams();
		// The last row's separator is 1 pixel high, and every other row uses lineHeight.
		if (position == mItems.size() - 1) {
			spLp.height = 1;
		} else {
			spLp.height = lineHeight;
		}
		holder.viewCount.setText(String.format(viewCountStr,
				consult.accessNum));
		// Colour and count are reset on every bind, so a recycled row reflects its current item.
		if (consult.isPraise == 1) {
			holder.loveCount.setTextColor(redTextColor);
		} else {
			holder.loveCount.setTextColor(grayTextColor);
		}
		// Appending "" makes the argument a String. A bare int would be read by TextView.setText
		// as a resource id.
		holder.loveCount.setText(consult.praiseNum + "");
		holder.loveIcon.setSelected(consult.isPraise == 1);
		// When there is no image the placeholder is shown and holder.pic is cleared, so a
		// recycled row does not display an earlier item's picture.
		if (TextUtils.isEmpty(consult.imgIdxName)) {
			holder.pic.setImageDrawable(null);
        	holder.emptypic.setVisibility(View.VISIBLE);
		}else{
			HttpManager.getInstance().loadCommonImage(
					holder.pic, consult.imgIdxName);
			holder.emptypic.setVisibility(View.GONE);
		}

		// Listeners are replaced on each bind, so they capture this row's item, holder and
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionCallBack != null) {
					mActionCallBack.onAvatorClick(consult.newsId,position);
				}
			}
		});
		holder.loveIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without login nothing is toggled. With no callback set, the tap also leaves the
				// item unchanged.
				if (BaseApplication.checkLogin()) {
					if (mActionCallBack != null) {
						// isPraise is flipped first, and praiseNum is then derived from the new
						// value. For example, isPraise 0 and praiseNum 7 become 1 and 8 with red
						// text. A second tap returns them to 0 and 7 with gray text.
						consult.isPraise = consult.isPraise == 1 ? 0 : 1;
						v.setSelected(consult.isPraise == 1);

						consult.praiseNum = consult.isPraise == 1 ? consult.praiseNum + 1
								: consult.praiseNum - 1;
						if (consult.isPraise == 1) {
							holder.loveCount.setTextColor(redTextColor);
						} else {
							holder.loveCount.setTextColor(grayTextColor);
						}
						holder.loveCount.setText(consult.praiseNum + "");

						CommonUtil.loveAnimator(v);

						// The callback receives the item after the change, together with the count
						// view so it can update it again.
						mActionCallBack.onLoveClick(consult, position,
								holder.loveCount);
					}
				} else {
					LoginActivity.show();
				}
			}
		});
	}

	AdapterCallBack mActionCallBack;

	public interface AdapterCallBack {
		public void onAvatorClick(int articleId,int position);

		public void onLoveClick(News consult, int position,
				TextView praiseCounterView);
	}

	public void setAdatperCallBack(AdapterCallBack checkOptionData) {
		this.mActionCallBack = checkOptionData;
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView content;
		TextView price;
		TextView viewCount;
		TextView loveCount;
		ImageView loveIcon;
		View sp;
		/**
		 * This placeholder is shown only when the item has no imgIdxName.
		 */
		ImageView emptypic;
	}
}
