/*
 * Loads the device's images from MediaStore once and caches them as a flat list and as per-folder
 * buckets. init stores a ContentResolver. The first getImagesAllList or getImagesBucketList call,
 * or any call with refresh set, runs build. build first reads a thumbnail map, then walks the
 * images newest first and groups them by bucket id. Both getters return the cached lists
 * themselves, so callers see the selection flags that getImagesBucketList sets.
 */
package com.minobex.landabex.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.minobex.landabex.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册帮助类: reads the device's images from MediaStore, newest first. Bucket 0 is "所有图片" with
 * every image; the others are the image folders. Buckets share the same ImageItem objects.
 */
public class AlbumHelper {
    /**
     * Single shared instance, created on the first getHelper call.
     */
    private static AlbumHelper instance;
    private ContentResolver mResolver;
    private List<ImageItem> mAllImages = new ArrayList<ImageItem>();
    private List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
    private boolean mHasBuilt = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context's resolver is kept; later calls change nothing.
        if (mResolver == null) {
            mResolver = context.getContentResolver();
        }
    }

    /** image id -> thumbnail path */
    private Map<String, String> getThumbnails() {
        Map<String, String> thumbnails = new HashMap<String, String>();
        Cursor cur = null;
        try {
            cur = mResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                    null, null, null);
            while (cur != null && cur.moveToNext()) {
                // A later row with the same image id overwrites the earlier one, so each image
                // keeps one thumbnail path.
                thumbnails.put(cur.getString(0), cur.getString(1));
            }
        } catch (Exception e) {
            // Query errors are logged, and whatever was read so far is returned; an image with no
            // entry just gets a null thumbnailPath.
            LogUtil.d("--album thumbnails: " + e);
        } finally {
            if (cur != null) cur.close();
        }
        return thumbnails;
    }

    private void build() {
        // New lists replace the old ones rather than being cleared, so lists handed out earlier
        // keep their contents and no longer change.
        mAllImages = new ArrayList<ImageItem>();
        mBuckets = new ArrayList<ImageBucket>();
        if (mResolver == null) {
            // Without init, the lists stay empty and mHasBuilt stays false, so the next getter
            // call tries again.
            return;
        }
        Map<String, String> thumbnails = getThumbnails();
        // Insertion order keeps the folders ordered by their newest image, because rows arrive
        // newest first.
        Map<String, ImageBucket> folders = new LinkedHashMap<String, ImageBucket>();
        Cursor cur = null;
        try {
            cur = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cur != null && cur.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cur.getString(0);
                item.imagePath = cur.getString(1);
                item.thumbnailPath = thumbnails.get(item.imageId);
                // Rows without a file path are dropped before they reach either list.
                if (item.imagePath == null) continue;
                mAllImages.add(item);
                String bucketId = cur.getString(2);
                ImageBucket bucket = folders.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cur.getString(3);
                    bucket.imageList = new ArrayList<ImageItem>();
                    folders.put(bucketId, bucket);
                }
                bucket.imageList.add(item);
                bucket.count++;
            }
        } catch (Exception e) {
            LogUtil.d("--album images: " + e);
        } finally {
            if (cur != null) cur.close();
        }
        // With no images there is no 所有图片 bucket, and the bucket list stays empty.
        if (mAllImages.size() > 0) {
            ImageBucket all = new ImageBucket();
            all.bucketName = "所有图片";
            all.imageList = mAllImages;
            all.count = mAllImages.size();
            mBuckets.add(all);
            mBuckets.addAll(folders.values());
        }
        // Set even after a failed query, so the result is reused until a call passes refresh.
        mHasBuilt = true;
    }

    /** All images, newest first; refresh reads MediaStore again. */
    public List<ImageItem> getImagesAllList(boolean refresh) {
        if (refresh || !mHasBuilt) {
            build();
        }
        return mAllImages;
    }

    /** The buckets, with only the one at selectPosition marked selected. */
    public List<ImageBucket> getImagesBucketList(boolean refresh, int selectPosition) {
        if (refresh || !mHasBuilt) {
            build();
        }
        for (int i = 0; i < mBuckets.size(); i++) {
            // Exactly one bucket is marked for a position in range; an out-of-range position, e.g.
            // -1, clears every mark.
            mBuckets.get(i).isSelected = i == selectPosition;
        }
        return mBuckets;
    }
}
