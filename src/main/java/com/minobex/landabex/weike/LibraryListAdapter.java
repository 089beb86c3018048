/*
 * Binds a list of Library documents to list rows, showing title, read count, file size and a cover
 * image, and reports a row tap as the document id and row position through AdapterCallBack. Rows
 * are recycled with a ViewHolder stored as the view's tag. The adapter keeps the caller's list by
 * reference, and setData with isRefresh false swaps the list without asking the list view to
 * redraw.
 */
package com.minobex.landabex.weike;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Library;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

/**
 * 描述:文档列表适配器
 */
public class LibraryListAdapter extends BaseAdapter {

    /**
     * Implemented by the hosting screen; receives the tapped item's docId and its index in the
     * current list.
     */
    public interface AdapterCallBack {
        void onAvatorClick(int docId, int position);
    }

    AdapterCallBack mActionCallBack;

    private List<Library> mItems;
    int lineHeight = CommonUtil.dip2px(1);
    String playCountStr = BaseApplication.getResString(R.string.weike_detail_view_count);
    int redTextColor = BaseApplication.getResColor(R.color.theme_red);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
    LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows before data is set.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<Library> items) {
        setData(items, true);
    }

    public void setData(List<Library> items, boolean isRefresh) {
        this.mItems = items;
        if (isRefresh) {
            notifyDataSetChanged();
        }
    }

    public List<Library> getData() {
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
        // A new row inflates the layout once and caches its child views in the tag; a recycled row
        // reuses that cache.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.library_list_item, null);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.library_item_pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.librarye_item_title);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.librarye_item_hasread);
            viewHolder.size = (TextView) convertView.findViewById(R.id.librarye_item_size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
        // getView is only asked for positions below getCount, so the list is non-null here.
        final Library weike = (Library) getItem(position);
        viewHolder.title.setText(weike.title);
        // The read count gets a fixed Chinese suffix meaning people have read it, so 12 is shown
        // as 12人已阅读.
        viewHolder.summary.setText(weike.accessNum + "人已阅读");
        viewHolder.size.setText(weike.fileSize);

        HttpManager.getInstance().loadCommonImage(viewHolder.pic, weike.imgIdxName);
        // The listener is replaced on every bind so a recycled row reports its current item, not
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, taps are ignored.
                if (mActionCallBack != null) {
                    mActionCallBack.onAvatorClick(weike.docId, position);
                }
            }
        });
    }

    static class ViewHolder {
        ImageView pic;
        TextView title;
        TextView summary;
        TextView size;
    }

    public void setAdatperCallBack(AdapterCallBack actionCallBack) {
        this.mActionCallBack = actionCallBack;
    }
}
