/*
 * Backs a grid of album images in which each cell shows a thumbnail and a selection mark. getView
 * rebuilds each item's flag from map, so map, not ImageItem.isSelected, is what survives cell
 * reuse and setData. A tap adds or removes the path in map, enforces the shared cap of nine, and
 * reports the new count through TextCallback. Thumbnails come from a BitmapCache, and the
 * adapter's image callback sets a bitmap only when its path still matches the view's tag.
 */
package com.minobex.landabex.album;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minobex.landabex.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 可选择的图片网格. A tap selects or unselects an image; map holds the selected paths in the
 * order picked. Picks beyond 9 in all (counting Bimp.drr) are refused with a message (arg1 0) to
 * the handler.
 */
public class ImageGridAdapter extends BaseAdapter {

    public interface TextCallback {
        void onListen(int count);
    }

    public static final int MAX_SELECT = 9;

    /**
     * Key and value are both the image path.
     */
    public Map<String, String> map = new LinkedHashMap<String, String>();
    private LayoutInflater mInflater;
    private List<ImageItem> mItems;
    private Handler mHandler;
    private TextCallback mTextCallback;
    private BitmapCache mCache = new BitmapCache();

    /**
     * Cells are reused, so a decode can finish after its cell has moved on to another item;
     * comparing the delivered path with the view's tag drops such stale bitmaps.
     */
    private BitmapCache.ImageCallback mImageCallback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null && params.length > 0
                    && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public ImageGridAdapter(LayoutInflater inflater, List<ImageItem> items, Handler handler) {
        mInflater = inflater;
        mItems = items;
        mHandler = handler;
    }

    public void setTextCallback(TextCallback callback) {
        mTextCallback = callback;
    }

    public void setData(List<ImageItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Resets the flags on the current items as well as map, then reports a count of 0. Bimp.drr is
     * left as it is.
     */
    public void clearSelect() {
        if (mItems != null) {
            for (ImageItem item : mItems) {
                item.isSelected = false;
            }
        }
        map.clear();
        notifyDataSetChanged();
        if (mTextCallback != null) {
            mTextCallback.onListen(0);
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image_grid, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_image_grid_image);
            holder.select = (ImageView) convertView.findViewById(R.id.item_image_grid_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageItem item = mItems.get(position);
        // Recomputed on every bind because a reused convertView may have shown another item, whose
        // mark would otherwise stay.
        item.isSelected = map.containsKey(item.imagePath);
        holder.select.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        mCache.displayBmp(holder.image, item.thumbnailPath, item.imagePath, mImageCallback);
        // A new listener is set on each bind and captures this position's item and holder, so a
        // reused cell acts on its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.containsKey(item.imagePath)) {
                    map.remove(item.imagePath);
                    item.isSelected = false;
                } else if (Bimp.drr.size() + map.size() >= MAX_SELECT) {
                    if (mHandler != null) {
                        Message msg = Message.obtain(mHandler);
                        // arg1 0 is the cap signal. The method returns here, so the mark and the
                        // count callback are left unchanged.
                        msg.arg1 = 0;
                        msg.sendToTarget();
                    }
                    return;
                } else {
                    map.put(item.imagePath, item.imagePath);
                    item.isSelected = true;
                }
                holder.select.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                if (mTextCallback != null) {
                    mTextCallback.onListen(map.size());
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        ImageView select;
    }
}
