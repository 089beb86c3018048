/*
 * Decodes local image files at a reduced size and renders drawables into bitmaps. getThumbImage
 * reads only the image bounds first, picks a power-of-two sample size from them, decodes, and then
 * scales exactly to the target width. drawableToBitmap reuses a drawable's own bitmap when it has
 * one and draws into a new one otherwise.
 */
package com.minobex.landabex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

	/** 读本地图片, 缩到宽度不超过 width, 保持比例; 读不出时返回 null */
	public static Bitmap getThumbImage(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves the bounds at zero or below, so null is returned
		// before the real decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		// Doubles the sample size while a further halving still leaves at least width pixels.
		// Example: outWidth 4000, width 500 gives 2, then 4 (1000), then 8 (500), and stops at 16
		// (250), so the decode is about 500 wide. A width of zero or less keeps the sample size at
		// 1.
		while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
			return bitmap;
		}
		// Integer math keeps the aspect ratio, with at least 1 pixel; for example, 1000x750 scaled
		// to width 500 gives 375.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can hand back the same instance, and that one must not be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** 把 drawable 画成位图; 没有固有尺寸时用 defaultSize */
	static Bitmap drawableToBitmap(Drawable drawable, int defaultSize) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// The drawable's own bitmap is returned, so recycling the result also affects the
			// drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report zero or less, so defaultSize is used for that
		// side.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
