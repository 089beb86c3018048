/*
 * Lists knowledge resources as rows of stid and zsd text. Only the zsd text reacts to taps, and it
 * reports the row position, the item url and the zsd text through ActionCallBack. setData holds
 * the list by reference, getView recycles rows through ViewHolder, and setConvertView rebinds the
 * texts and the zsd listener for each position.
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
import com.minobex.landabex.mode.KnowledgeResource;

import java.util.List;

public class KnowledgeResourceAdapter extends BaseAdapter {
    /**
     * The same list object passed to setData; null gives zero rows.
     */
    private List<KnowledgeResource> mItems;
    LayoutInflater mInflater;
    ActionCallBack mActionCallBack;

    public interface ActionCallBack {

        /**
         * Receives the row position, the item url and the zsd text shown in that row.
         */
        public void onZsdClick(int position, String url, String zsdName);
    }

    public KnowledgeResourceAdapter() {
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<KnowledgeResource> items) {
        setData(items, true);
    }

    /**
     * With isRefresh false the list is swapped without notifying, so rows stay stale until a later
     * notifyDataSetChanged.
     */
    public void setData(List<KnowledgeResource> items, boolean isRefresh) {
        mItems = items;
        if (isRefresh)
            notifyDataSetChanged();
    }

    public List<KnowledgeResource> getData() {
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
        // Inflates a row and caches its two text views in the tag only when no recycled view is
        // given.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.knowledge_resource_item, null);
            viewHolder.stid = (TextView) convertView.findViewById(R.id.knowledge_resource_item_stid);
            viewHolder.zsd = (TextView) convertView.findViewById(R.id.knowledge_resource_item_zsd);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null)
            setConvertView(viewHolder, position, convertView);
        //去除item的点击效果
        convertView.setOnClickListener(null);
        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
        // Reads the item for this position afresh on every bind, so a recycled row shows the
        // current item's stid and zsd.
        final KnowledgeResource studentScore = (KnowledgeResource) getItem(position);
        viewHolder.stid.setText(studentScore.stid);
        viewHolder.zsd.setText(studentScore.zsd);

        // Rebound on every call, so the zsd text of a recycled row reports the url and name of the
        // item it now shows.
        viewHolder.zsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallBack != null) {
                    mActionCallBack.onZsdClick(position, studentScore.url, studentScore.zsd);
                }
            }
        });
    }

    public void setActionCallBack(ActionCallBack actionCallBack) {
        mActionCallBack = actionCallBack;
    }

    static class ViewHolder {
        public TextView stid;
        public TextView zsd;
    }
}
