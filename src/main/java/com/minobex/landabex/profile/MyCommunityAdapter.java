/*
 * Renders a timeline list where each row is one MyCommunity group: a day/month label on the left
 * and a column of record views built each time the row is bound. getView inflates or reuses a row
 * through a ViewHolder, and setConvertView picks the date text and decides whether to add the
 * "publish" icon, based on isSameUser and whether the group is from today. fillItemLayout inflates
 * one view per Community record and calls fillImgLayout to tile up to four thumbnails. Clicks go
 * to the AdapterCallBack given to setAdatperCallBack; while none is set, clicks do nothing.
 */
package com.minobex.landabex.profile;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Community;
import com.minobex.landabex.mode.Idxe;
import com.minobex.landabex.mode.MyCommunity;
import com.minobex.landabex.utils.CommonUtil;

import java.util.Calendar;
import java.util.List;

@SuppressLint("InflateParams")
public class MyCommunityAdapter extends BaseAdapter
{

	private List<MyCommunity> mItems;
	String todayStr = BaseApplication.getResString(R.string.today);
	String monthStr = BaseApplication.getResString(R.string.month);
	/**
	 * Empty, so the day label is the bare number, e.g. the 5th shows "5".
	 */
	String dayStr = "";
	int conentBg = BaseApplication.getResColor(R.color.common_bg);
	/**
	 * Only the value 1 turns on the publish icon; any other value, including the default 0, shows
	 * dates and records only.
	 */
	public int isSameUser;
	int newImageWidth = CommonUtil.dip2px(65);
	public final int MAX_IMG_SIZE = 4;
	public final int mBigImgWidth = (int) BaseApplication.mContext
			.getResources().getDimension(R.dimen.my_community_record_img_size);// 正方形图片宽度
	public final int imageMargin = CommonUtil.dip2px(2);
	/**
	 * Two small tiles plus one margin fill the big square, e.g. a 100px square with a 2px margin
	 * gives (100 - 2) / 2 = 49, and 49 + 2 + 49 = 100; an odd difference loses one pixel to
	 * integer division.
	 */
	public final int mSmallImgWidth = (mBigImgWidth - imageMargin) / 2;// 小图宽度

	AdapterCallBack mAapterCallBack;
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	public MyCommunityAdapter()
	{

	}

	@Override
	public int getCount()
	{
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<MyCommunity> items)
	{
		setData(items, true);
	}

	/**
	 * With isRefresh false the list is stored without notifying, so the caller must call
	 * notifyDataSetChanged itself later.
	 */
	public void setData(List<MyCommunity> items, boolean isRefresh)
	{
		mItems = items;
		if (isRefresh)
			notifyDataSetChanged();
	}

	public List<MyCommunity> getData()
	{
		return mItems;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null when no list is set; setConvertView reads fields of this result without a
		// check, so rows should only be bound while getCount is above zero.
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{

			viewHolder = new ViewHolder();
			// Inflated with a null parent, which is why InflateParams is suppressed.
			convertView = mInflater.inflate(R.layout.my_community_item, null);
			viewHolder.day = (TextView) convertView
					.findViewById(R.id.my_community_item_create_time_day);
			viewHolder.month = (TextView) convertView
					.findViewById(R.id.my_community_item_create_time_month);
			viewHolder.communityLayout = (LinearLayout) convertView
					.findViewById(R.id.my_community_item_community_layout);
			viewHolder.line = (TextView) convertView
					.findViewById(R.id.my_community_item_line);
			viewHolder.topLine = (TextView) convertView
					.findViewById(R.id.my_community_item_top_line);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null)
		{
			setConvertView(viewHolder, position, convertView);
		}

		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position,
			View view)
	{
		final MyCommunity myCommunity = (MyCommunity) getItem(position);

		// A recycled row still holds the previous item's record views; without clearing them,
		// records from different groups would pile up in one row.
		viewHolder.communityLayout.removeAllViews();
		RelativeLayout.LayoutParams lineLp = (RelativeLayout.LayoutParams) viewHolder.line
				.getLayoutParams();

		// 动态设置时间轴线的长度
		RelativeLayout.LayoutParams topLineLp = (RelativeLayout.LayoutParams) viewHolder.topLine
				.getLayoutParams();
		// The timeline line stretches to the bottom of the record column, so its length follows
		// the number of records, and the top segment starts at the month label.
		lineLp.addRule(RelativeLayout.ALIGN_BOTTOM,
				viewHolder.communityLayout.getId());
		topLineLp.addRule(RelativeLayout.ALIGN_TOP, viewHolder.month.getId());

		Calendar calendar = Calendar.getInstance();

		// With an empty createTime the calendar keeps the current time, so the label shows today's
		// date; a non-numeric value makes parseLong throw.
		if (!TextUtils.isEmpty(myCommunity.createTime))
		{
			calendar.setTimeInMillis(Long.parseLong(myCommunity.createTime));
		}
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
		int month = calendar.get(Calendar.MONTH) + 1;

		/*
		 * 设置圈子Item布局 isSameUser != 1则证明不用在当前界面显示加号的布局
		 */
		if (isSameUser == 1)
		{

			// 没有圈子记录时只显示加号布局
			if (myCommunity.records == null || myCommunity.records.size() == 0)
			{
				fillNewIconLayout(viewHolder);
			} else
			{
				// A group from today shows the publish icon above its records, since the icon is
				// added to the column first; older groups show their date instead.
				if (CommonUtil.isToday(myCommunity.createTime))
				{
					fillNewIconLayout(viewHolder);
				} else
				{
					viewHolder.day.setText(day + dayStr);
					viewHolder.month.setText(month + monthStr);
				}
				fillItemLayout(viewHolder, myCommunity);
			}

		} else
		{
			// 显示日期

			if (CommonUtil.isToday(myCommunity.createTime))
			{
				viewHolder.day.setText(todayStr);
				viewHolder.month.setText("");
			} else
			{
				viewHolder.day.setText(day + dayStr);
				viewHolder.month.setText(month + monthStr);
			}
			fillItemLayout(viewHolder, myCommunity);
		}

	}

	/**
	 * 动态填充Item布局
	 */
	public void fillItemLayout(ViewHolder viewHolder,
			final MyCommunity myCommunity)
	{
		/* 动态显示列表Item布局 */
		int communitySize = myCommunity.records.size();

		// Expects records to be non-null; callers on the isSameUser == 1 path check this, the
		// other path does not.
		for (int i = 0; i < communitySize; i++)
		{

			final Community each = myCommunity.records.get(i);
			final RelativeLayout itemLayout = (RelativeLayout) mInflater
					.inflate(R.layout.my_community_record, null);
			final RelativeLayout imgLayout = (RelativeLayout) itemLayout
					.findViewById(R.id.my_community_record_img_layout);
			final TextView content = (TextView) itemLayout
					.findViewById(R.id.my_community_record_content);

			final TextView countTxt = (TextView) itemLayout.findViewById(R.id.my_community_record_img_count);
			
			//设置标题
			if(each.type.getKey() == 1){
				content.setText("【官方吐槽】  "+each.title);
			}else{
				content.setText(each.content);
			}
			// 如果当前圈子图片值为空，则隐藏掉该布局
			if (each.idxes == null || each.idxes.size() == 0)
			{
				// Without images the count text and image area are hidden and the text gets the
				// common background colour.
				countTxt.setVisibility(View.GONE);
				content.setBackgroundColor(conentBg);
				imgLayout.setVisibility(View.GONE);

			} else
			{
				// Colour 0 is fully transparent; margins are cleared and a 5dp right padding is
				// set so the text sits beside the images.
				content.setBackgroundColor(0);

				/* 如果有图片则修改文字的Layout param */
				RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) content
						.getLayoutParams();
				contentLp.setMargins(0, 0, 0, 0);
				// content padding:0,0,5dp,0
				content.setPadding(0, 0, CommonUtil.dip2px(5), 0);
				// 设置图片布局可用
				imgLayout.setVisibility(View.VISIBLE);
				// 设置张数显示文本
				countTxt.setText("共"+each.idxes.size()+"张"); 

				// 动态圈子的图片布局
				fillImgLayout(imgLayout, each);

			}
			// each is final, so the listener reports the type, tcId and groupId of the record this
			// view was built for.
			itemLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (mAapterCallBack != null)
						mAapterCallBack.onViewClick(each.type.getKey(),
								each.tcId,
								each.groupId);
				}
			});

			viewHolder.communityLayout.addView(itemLayout);
		}
	}

	/**
	 * 动态填充最新圈子布局
	 */
	public void fillNewIconLayout(ViewHolder viewHolder)
	{

		/* 显示当日icon与日期 */
		viewHolder.day.setText(todayStr);
		viewHolder.month.setText("");
		// The icon is a square newImageWidth on each side, which is 65dp.
		ImageView newIcon = new ImageView(BaseApplication.mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				newImageWidth, newImageWidth);
		newIcon.setImageResource(R.drawable.my_community_add);
		newIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mAapterCallBack != null)
					mAapterCallBack.onPublishCommunity();
			}
		});
		viewHolder.communityLayout.addView(newIcon, lp);
	}

	/**
	 * 动态填充图片布局
	 */
	public void fillImgLayout(RelativeLayout imgLayout, Community community)
	{
		// At most four tiles are drawn, while the count text still shows the full total, e.g.
		// seven images give "共7张" and four tiles.
		int imgSize = community.idxes.size() > MAX_IMG_SIZE ? MAX_IMG_SIZE
				: community.idxes.size();
		for (int i = 0; i < imgSize; i++)
		{
			final Idxe each = community.idxes.get(i);
			ImageView imageView = new ImageView(BaseApplication.mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(
					mBigImgWidth, mBigImgWidth);

			// The crop size asked for is the big square even for half-size tiles.
			HttpManager.getInstance().loadCommonImage(
					imageView,
					each.imgIdxName
							+ CommonUtil.buildCropUrl(mBigImgWidth,
									mBigImgWidth));
			// Image i gets id i + 1, so a rule naming id i points at the previous image and id i -
			// 1 at the one before it.
			imageView.setId(i + 1);// ID不能为0
			// One image fills the whole square (default case); two become tall halves side by
			// side; three put a tall half on the left and two small tiles stacked on the right;
			// four form a 2x2 grid, filled top-left, bottom-left, top-right, bottom-right.
			switch (imgSize)
			{
			case 2:
				imgLp.width = mSmallImgWidth;
				imgLp.height = mBigImgWidth;
				if (i == 1)
				{
					imgLp.setMargins(imageMargin, 0, 0, 0);
					imgLp.addRule(RelativeLayout.RIGHT_OF, i);
				}
				break;
			case 3:
				switch (i)
				{
				case 0:
					imgLp.width = mSmallImgWidth;
					break;
				case 1:
					imgLp.width = mSmallImgWidth;
					imgLp.height = mSmallImgWidth;
					imgLp.setMargins(imageMargin, 0, 0, 0);
					imgLp.addRule(RelativeLayout.RIGHT_OF, i);
					imgLp.addRule(RelativeLayout.ALIGN_TOP, i);
					break;
				case 2:
					imgLp.width = mSmallImgWidth;
					imgLp.height = mSmallImgWidth;
					imgLp.setMargins(imageMargin, imageMargin, 0, 0);
					// Id i - 1 is image 0, so this tile goes right of the tall tile and below tile
					// 1, in the bottom-right corner.
					imgLp.addRule(RelativeLayout.RIGHT_OF, i - 1);
					imgLp.addRule(RelativeLayout.BELOW, i);
					break;
				default:
					break;
				}
				break;
			case 4:
				imgLp.width = mSmallImgWidth;
				imgLp.height = mSmallImgWidth;
				switch (i)
				{
				case 1:
					imgLp.setMargins(0, imageMargin, 0, 0);
					// Id 1 is image 0, so the second image goes under the first, in the
					// bottom-left.
					imgLp.addRule(RelativeLayout.BELOW, i);
					break;
				case 2:
					imgLp.setMargins(imageMargin, 0, 0, 0);
					imgLp.addRule(RelativeLayout.RIGHT_OF, i - 1);
					break;
				case 3:
					imgLp.setMargins(imageMargin, imageMargin, 0, 0);
					imgLp.addRule(RelativeLayout.RIGHT_OF, i - 1);
					// Right of image 1 and below image 2 places the last tile in the bottom-right.
					imgLp.addRule(RelativeLayout.BELOW, i);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			imgLayout.addView(imageView, imgLp);

		}
	}

	static class ViewHolder
	{
		TextView day;
		TextView month;
		LinearLayout communityLayout;
		TextView line;
		TextView topLine;
		ImageView userAvatar;
	}

	public interface AdapterCallBack
	{
		public void onDeleteClick(int position, int id);

		public void onPublishCommunity();

		/**
		 * Receives the record's type key, tcId and groupId when a record view is tapped.
		 */
		public void onViewClick(int type, int tcId, String groupId);

	}

	/**
	 * Passing null is allowed; later clicks are then ignored.
	 */
	public void setAdatperCallBack(AdapterCallBack actionCallBack)
	{
		this.mAapterCallBack = actionCallBack;
	}

}
