/*
 * Backs a list of TGroup rows. setData stores the caller's list, getCount and getItem read from
 * it, and getView inflates or reuses a row whose ViewHolder is then filled by setConvertView. A
 * row's tag header is shown only when its tag is non-empty and differs from the tag of the row
 * just before it, so rows sharing a tag must be adjacent to get one header per tag. A click on a
 * row reports that group's id and position to the registered AdapterCallBack, if one is set.
 */
package com.minobex.landabex.group;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<TGroup> mItems;
    private boolean mIsAll;
    int lineHeight = CommonUtil.dip2px(1);
    String flag = "default";
    String viewCountStr = BaseApplication.getResString(R.string.active_list_view_count);
    String freeStr = BaseApplication.getResString(R.string.active_list_free);

    public GroupAdapter(boolean isAll) {
        this.mIsAll = isAll;
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    int redTextColor = BaseApplication.getResColor(R.color.theme_red);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list can be drawn before setData is
        // called.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<TGroup> items) {
        setData(items, true);
    }

    /**
     * Keeps a reference to the caller's list; with isRefresh false the view is not told to redraw,
     * so the caller has to call notifyDataSetChanged later.
     */
    public void setData(List<TGroup> items, boolean isRefresh) {
        flag = "default";
        mItems = items;
        if (isRefresh) {
            notifyDataSetChanged();
        }
    }

    public List<TGroup> getData() {
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null, but a position outside a set list makes get throw.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.group_item, null);

            viewHolder.tag = (TextView) convertView.findViewById(R.id.group_item_tag);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.group_item_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.group_item_name);
            viewHolder.description = (TextView) convertView.findViewById(R.id.group_item_desc);
            viewHolder.sp = convertView.findViewById(R.id.group_item_line);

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
     * Binds the group at position and looks at the item just before it to decide whether this row
     * starts a new tag section.
     */
    public void setConvertView(ViewHolder viewHolder, final int position, View view) {
        final TGroup group = (TGroup) getItem(position);
        TGroup lastGroup = null;
        if (position > 0) {
            lastGroup = (TGroup) getItem(position - 1);
        }
        // Example: tags A, A, B give header shown, hidden, shown; a null or empty tag hides it.
        // Visibility is set in every branch because a recycled row may still hold the previous
        // row's state.
        if (group.tagName != null && !TextUtils.isEmpty(group.tagName)) {
            if (lastGroup != null) {
                if (group.tagName.equals(lastGroup.tagName)) {
                    viewHolder.tag.setVisibility(View.GONE);
                } else {
                    viewHolder.tag.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.tag.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tag.setVisibility(View.GONE);
        }
        viewHolder.tag.setText(group.tagName);
        viewHolder.name.setText(group.name);
        viewHolder.description.setText(group.description);
        // Without an image name the default logo is set explicitly, so a reused row does not keep
        // the previous group's picture.
        if (!TextUtils.isEmpty(group.imgIdxName)) {
            HttpManager.getInstance().loadEditAvatar(viewHolder.image, group.imgIdxName, R.drawable.group_logo);
        } else {
            viewHolder.image.setImageResource(R.drawable.group_logo);
        }
        // A new listener is set on each bind, capturing this row's group and position, so a
        // recycled view reports the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallBack != null) {
                    mActionCallBack.onViewClick(group.groupId, position);
                }
            }
        });
    }

    /**
     * Optional receiver of row clicks; while it is null, clicks do nothing.
     */
    AdapterCallBack mActionCallBack;

    public void setAdatperCallBack(AdapterCallBack actionCallBack) {
        this.mActionCallBack = actionCallBack;
    }

    public static interface AdapterCallBack {
        public void onViewClick(String id, int position);
    }

    /**
     * Caches the row's child views so each bind can skip the lookups.
     */
    static class ViewHolder {
        TextView tag;
        ImageView image;
        TextView name;
        TextView description;
        View sp;
    }
}
