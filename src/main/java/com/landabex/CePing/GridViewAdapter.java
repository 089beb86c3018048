/*
 * Feeds a grid of charts, where each cell shows a chart name and an image loaded from the chart
 * url, and reports cell taps through ActionCallBack. setData holds the list by reference. getView
 * recycles cells through ViewHolder, and setConvertView rebinds the text, the image and the click
 * handler on every call.
 */
package com.landabex.CePing;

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
import com.minobex.landabex.mode.Chart;

import java.util.List;

/**
 * 测评图片列表
 */
public class GridViewAdapter extends BaseAdapter {
    /**
     * The list given to setData, stored without copying; null gives an empty grid.
     */
    private List<Chart> mItems;
    LayoutInflater mInflater;
    ActionCallBack mActionCallBack;


    public GridViewAdapter() {
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    public interface ActionCallBack {
        public void onItemClick(int position, Chart mChart);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<Chart> items) {
        setData(items, true);
    }

    /**
     * With isRefresh false the list is swapped without notifying, so the grid keeps showing old
     * cells until notifyDataSetChanged is called.
     */
    public void setData(List<Chart> items, boolean isRefresh) {
        mItems = items;
        if (isRefresh)
            notifyDataSetChanged();
    }

    public List<Chart> getData() {
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set.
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
        // A cell is inflated and its views cached in the tag only when no recycled view is given;
        // recycled cells reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_item, null);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.gridview_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.grid_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null)
            setConvertView(viewHolder, position, convertView);

        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
        final Chart chart = (Chart) getItem(position);
        viewHolder.title.setText(chart.cName);
        
        HttpManager.getInstance().loadCommonImage(viewHolder.img, chart.url);
        
        // Replaced on each bind, so a recycled cell reports its current position and chart rather
        // than the ones it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallBack != null) {
                    mActionCallBack.onItemClick(position, chart);
                }
            }
        });
    }

    public void setActionCallBack(ActionCallBack actionCallBack) {
        mActionCallBack = actionCallBack;
    }

    static class ViewHolder {
        ImageView img;
        TextView title;
    }
}
