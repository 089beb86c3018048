/*
 * Loads album thumbnails off the UI thread and hands them back on it. displayBmp first looks in a
 * memory LRU cache keyed by the source path, or by the thumb path when there is no source. On a
 * miss it blanks the view and queues a decode on a two-thread pool, trying the thumb file before
 * the source. A decoded bitmap is cached, then posted to the main looper and given to the
 * callback, or set straight into the view when there is none. The cache and the pool are static,
 * so every instance shares them; only the handler belongs to one instance.
 */
package com.minobex.landabex.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图缓存: thumbnails are decoded on a background thread (the MediaStore thumbnail, else the
 * image itself scaled down) and kept in a memory LRU cache. The ImageView is tagged with the
 * source path, which is also handed to the callback as params[0].
 */
public class BitmapCache {

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    private static final int THUMB_SIZE = 256;
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    /**
     * The budget is an eighth of the heap in bytes, and sizeOf weighs each entry in bytes too: a
     * 256x256 ARGB_8888 bitmap has 1024 row bytes, so it costs 1024 * 256 = 262144.
     */
    private static final LruCache<String, Bitmap> sCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BitmapCache() {
    }

    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        if (iv == null || (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath))) {
            return;
        }
        // The tag lets a callback, such as ImageGridAdapter's, check whether a reused view still
        // wants this path when a late decode arrives.
        iv.setTag(sourcePath);
        final String key = TextUtils.isEmpty(sourcePath) ? thumbPath : sourcePath;
        Bitmap cached = sCache.get(key);
        if (cached != null) {
            deliver(iv, cached, sourcePath, callback);
            return;
        }
        // Blanked so a reused view doesn't keep showing the previous item's image while this one
        // decodes.
        iv.setImageBitmap(null);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                    bitmap = decode(thumbPath);
                }
                if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decode(sourcePath);
                }
                if (bitmap == null) {
                    return;
                }
                sCache.put(key, bitmap);
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(iv, result, sourcePath, callback);
                    }
                });
            }
        });
    }

    private void deliver(ImageView iv, Bitmap bitmap, String sourcePath, ImageCallback callback) {
        if (callback != null) {
            callback.imageLoad(iv, bitmap, sourcePath);
        } else {
            iv.setImageBitmap(bitmap);
        }
    }

    /** Decodes a file scaled down by a power of two to about THUMB_SIZE pixels. */
    private static Bitmap decode(String path) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            // Doubles the sample while both halved sides stay at least THUMB_SIZE. A 4000x3000
            // image stops at 8 (500x375), because 4000/16 = 250 < 256. If the bounds can't be
            // read, the sides aren't positive and the sample stays 1.
            while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
