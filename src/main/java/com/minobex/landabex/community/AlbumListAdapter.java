/*
 * Adapts a list of image buckets to rows for the album picker dialog, showing each bucket's name,
 * picture count, selected mark and a cover taken from its first image. Covers load through the
 * caller's BitmapCache and arrive in the callback field. A tap on a row reports the bucket and its
 * position through AdapterCallBack.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.album.BitmapCache;
import com.minobex.landabex.album.ImageBucket;
import com.minobex.landabex.base.BaseApplication;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    private List<ImageBucket> mItems;
    AdapterCallBack mActionCallBack;
    /**
     * Supplied by the caller; AlbumFragment passes the one instance it keeps in a field.
     */
    BitmapCache cache;

    public interface AdapterCallBack {
        void onItemClick(ImageBucket bucket, int postiion);
    }

    public AlbumListAdapter(BitmapCache cache) {
        mInflater = LayoutInflater.from(BaseApplication.mContext);
        this.cache = cache;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getView is never asked for an item before setData.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<ImageBucket> items) {
        setData(items, true);
    }

    /**
     * With isRefresh false the list is swapped without notifying, so the caller must call
     * notifyDataSetChanged itself before the view shows the new data.
     */
    public void setData(List<ImageBucket> items, boolean isRefresh) {
        this.mItems = items;
        if (isRefresh)
            notifyDataSetChanged();
    }

    public List<ImageBucket> getData() {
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
        // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.album_pop_item, null);

            viewHolder.cover = (ImageView) convertView.findViewById(R.id.album_pop_item_cover);
            viewHolder.name = (TextView) convertView.findViewById(R.id.album_pop_item_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.album_pop_item_count);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.album_pop_item_select_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, final View convertView) {
        final ImageBucket bucket = (ImageBucket) getItem(position);
        viewHolder.name.setText(bucket.bucketName);
        viewHolder.count.setText(bucket.count + "张");
        // GONE rather than INVISIBLE, so unselected rows leave no space for the icon.
        viewHolder.selectIcon.setVisibility(bucket.isSelected ? View.VISIBLE : View.GONE);
        // The cover is the bucket's first image, so each bucket must hold at least one image. The
        // thumbnail and full paths both go to the cache, which reports back through callback.
        cache.displayBmp(viewHolder.cover, bucket.imageList.get(0).thumbnailPath, bucket.imageList.get(0).imagePath, callback);
        // The listener is replaced on every bind, so a recycled row reports its current bucket and
        // position rather than the ones it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallBack != null) {
                    mActionCallBack.onItemClick(bucket, position);
                }
            }
        });
    }

    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            // Draws the bitmap only when params[0] equals the view's tag string. If the row was
            // rebound to another bucket during the load and its tag changed, the late bitmap is
            // dropped.
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    public void setAdatperCallBack(AdapterCallBack mActionCallBack) {
        this.mActionCallBack = mActionCallBack;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView selectIcon;
    }


}
