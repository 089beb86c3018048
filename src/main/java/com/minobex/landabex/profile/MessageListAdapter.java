/*
 * Binds a list of Message records to the rows of a list view, reusing row views through a
 * ViewHolder kept in each row's tag. Callers give it data with setData, which by default triggers
 * a redraw. They also register an ActionCallBack, which receives the position and message of any
 * tapped row.
 */
package com.minobex.landabex.profile;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.mode.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter
{
    /** 外围的监听器 */
    ActionCallBack mActionCallBack;
    /** 消息列表数据 */
    private List<Message> mItems;
    /** 填充器 */
    LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

    @Override
    public int getCount()
    {
        // Null data counts as an empty list, so the adapter can be attached to the list view
        // before any data arrives.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * 设置数据
     * 
     * @param items
     */
    public void setData(List<Message> items)
    {
        setData(items, true);
    }

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to the same
     * list show up on the next redraw. Passing false skips notifyDataSetChanged, and the screen
     * stays as it was until something else refreshes it.
     */
    public void setData(List<Message> items, boolean isRefresh)
    {
        mItems = items;

        if (isRefresh)
            // 调用adapter通知界面刷新
            notifyDataSetChanged();
    }

    public List<Message> getData()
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
        // Row ids are simply positions, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;

        // A fresh row is inflated only when the list has no recycled view to offer; its child
        // views are looked up once and cached in the tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // Inflating without a parent means layout parameters declared on the item layout's
            // root element are not applied.
            convertView = mInflater.inflate(R.layout.message_list_item, null);
            viewHolder.hasReadIcon = (ImageView) convertView.findViewById(R.id.message_list_item_has_read_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.message_list_item_title);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.message_list_item_create_time);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null)
            setConvertView(viewHolder, position, convertView);
        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, View convertView)
    {
        final Message message = (Message) getItem(position);

        viewHolder.title.setText(message.title);
        // An isRead value of 0 shows the marker icon; any other value hides it with INVISIBLE,
        // which still reserves its space in the row.
        viewHolder.hasReadIcon.setVisibility(message.isRead == 0 ? View.VISIBLE : View.INVISIBLE);
        viewHolder.createTime.setText(message.createTime);

        // The listener is replaced on every bind because a recycled row now shows a different
        // position and message. mActionCallBack is read at click time, so a callback registered
        // later still receives taps.
        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mActionCallBack != null)
                    mActionCallBack.onItemClick(position, message);
            }
        });
    }

    /**
     * 当前界面的回调接口
     */
    public interface ActionCallBack
    {
        public void onItemClick(int position, Message message);

        public void onAvatorClick(long teachId);
    }

    /**
     * 设置回调函数
     */
    public void setActionCallBack(ActionCallBack actionCallBack)
    {
        mActionCallBack = actionCallBack;
    }

    static class ViewHolder
    {
        TextView title, createTime;
        ImageView hasReadIcon;
    }
}
