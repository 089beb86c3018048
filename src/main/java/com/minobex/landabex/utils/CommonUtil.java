/*
 * Static helpers shared across the app: screen units, reply checks, input validation, hashing,
 * timeline date text, image decoding and saving, app and channel info, intents, the share dialog
 * and analytics events. Most of them reach the app through BaseApplication.mContext, so the
 * application must already be created. Image files go through saveImage or writeBitmap into the
 * app's external files directory, with internal storage as the fallback. The share dialog routes
 * each platform button to the QQ, WeChat or Weibo wrappers and then reports a share event.
 */
package com.minobex.landabex.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.response.BaseResponse;
import com.minobex.landabex.share.WrapQQ;
import com.minobex.landabex.share.WrapSinaWeibo;
import com.minobex.landabex.share.WrapWechat;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtil {

	/** err of a reply whose user is unknown or whose session is gone */
	private static final int ERR_USER = 2;
	/**
	 * Returned by getChannelValue when the manifest has no UMENG_CHANNEL entry.
	 */
	private static final String DEFAULT_CHANNEL = "official";
	/**
	 * Exactly 11 digits starting with 1; callers' input is trimmed before matching.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * The domain needs at least one dot, so a name without a dot in its domain part fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static int dip2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel instead of truncating: 7dp at density 1.5 gives
		// 10.5 + 0.5 = 11.
		return (int) (dp * BaseApplication.mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean responseSuccess(BaseResponse response) {
		// Only err 0 counts as success; a null reply counts as failure.
		return response != null && response.getErr() == 0;
	}

	public static boolean checkUser(BaseResponse response) {
		return response != null && response.getErr() == ERR_USER;
	}

	public static boolean checkExpried(long expries) {
		// expries is in epoch milliseconds; it counts as expired only once the current time is
		// strictly past it.
		return System.currentTimeMillis() > expries;
	}

	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static String getMD5(String text) {
		try {
			// A null text throws inside the try and ends as "", just like a missing digest
			// algorithm.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, so byte -1 prints as "ff"; the result is
				// always 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(e, "getMD5");
			return "";
		}
	}

	/** 资产文件按行读出 */
	public static List<String> readFileToList(Context context, String fileName) {
		List<String> list = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			// Lines come back trimmed; on a read error the lines read so far are kept, so the list
			// is never null.
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				list.add(line.trim());
			}
		} catch (IOException e) {
			LogUtil.e(e, "readFileToList %s", fileName);
		} finally {
			close(reader);
		}
		return list;
	}

	/** 图片地址后缀: 按宽高裁剪 */
	public static String buildCropUrl(int width, int height) {
		// Only the query part is built, and the caller appends it to an image address: 200 and 100
		// give "?w=200&h=100".
		return "?w=" + width + "&h=" + height;
	}

	/** 社区时间线: 刚刚, n分钟前, n小时前, 昨天 HH:mm, MM-dd HH:mm, yyyy-MM-dd */
	public static String timelineDateStr(long time) {
		long diff = System.currentTimeMillis() - time;
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// A time in the future gives a negative diff, so it also takes this branch.
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			// Minutes are truncated: 150 seconds gives 2.
			return diff / (60 * 1000L) + "分钟前";
		} else if (isSameDay(now, then)) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// now is shifted back one day for the yesterday test, and the year comparison below also
		// uses this shifted date.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(now, then)) {
			return "昨天 " + format("HH:mm", time);
		} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/** createTime 为毫秒数; 为空时按今天算 */
	public static boolean isToday(String createTime) {
		// An empty value counts as today, while text that is not a number counts as not today.
		if (TextUtils.isEmpty(createTime)) {
			return true;
		}
		try {
			Calendar then = Calendar.getInstance();
			then.setTimeInMillis(Long.parseLong(createTime.trim()));
			return isSameDay(Calendar.getInstance(), then);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String getDateStr(Date date) {
		return format("yyyy-MM-dd", date.getTime());
	}

	public static int getDayCount(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields; month is 1-based here while Calendar is 0-based, so
		// February of a leap year gives 29.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int[] buildData(int start, int end) {
		// Both ends are inclusive, so 3 and 6 give {3, 4, 5, 6}; an end below the start gives an
		// empty array.
		int[] data = new int[Math.max(0, end - start + 1)];
		for (int i = 0; i < data.length; i++) {
			data[i] = start + i;
		}
		return data;
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, long time) {
		// Each call builds its own formatter, so no formatter is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/************************************* 图片 *************************************/

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The input stream is closed even when a read fails, so callers must not use it
			// afterwards.
			close(in);
		}
		return out.toByteArray();
	}

	/** 按请求的宽高缩小图片, 保持比例 */
	public static Bitmap resizeImage(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Halving stops as soon as either side would drop below its request, and a request of 0
		// leaves that side unconstrained. Example: 3000x2000 with 400x300 gives 2, then 4
		// (750x500), and stops at 8 because 375 is below 400.
		while ((reqWidth > 0 || reqHeight > 0) && options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Exact scaling needs both sizes above zero; otherwise the sampled decode is returned as
		// is.
		if (bitmap == null || reqWidth <= 0 || reqHeight <= 0) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit: continuing the example, 400/750 = 0.533 beats
		// 300/500 = 0.6, giving 400x266.
		float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
		// Images are never enlarged.
		if (scale >= 1f) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	public static void recycleBm(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so repeated calls do no harm.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 相册图片的旋转角度 */
	public static int getAlbumOrientation(Uri uri) {
		if (uri == null) {
			return 0;
		}
		// File URIs read the EXIF tag directly, while content URIs ask MediaStore for its
		// orientation column.
		if ("file".equals(uri.getScheme())) {
			try {
				int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Only the three plain rotations are mapped; flips and other values give 0.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
				}
			} catch (IOException e) {
				return 0;
			}
		}
		Cursor cursor = null;
		try {
			cursor = BaseApplication.mContext.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The MediaStore column already holds degrees, so it is returned without mapping.
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.e(e, "getAlbumOrientation %s", uri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/** 保存到目录 dirPath 下的新文件, 返回文件路径, 失败返回 null */
	public static String saveImage(String dirPath, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(dirPath)) {
			return null;
		}
		File dir = new File(dirPath);
		dir.mkdirs();
		File file;
		// The class lock keeps concurrent saves from choosing the same name. If a file with the
		// current millisecond name already exists, the name is incremented until it is free, and
		// the lock is held through compression too.
		synchronized (CommonUtil.class) {
			long name = System.currentTimeMillis();
			while ((file = new File(dir, name + ".jpg")).exists()) {
				name++;
			}
			return writeBitmap(file, bitmap, Bitmap.CompressFormat.JPEG) ? file.getAbsolutePath() : null;
		}
	}

	/** 保存到相册目录并登记到媒体库 */
	public static String saveImageToGallery(Context context, Bitmap bitmap) {
		// getExternalFilesDir returns null when external storage is unavailable.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		String path = saveImage(dir.getAbsolutePath(), bitmap);
		if (path != null) {
			// The image is registered with the media library only after the file was written.
			inserMideaLibrary(context, path);
		}
		return path;
	}

	public static void inserMideaLibrary(Context context, String path) {
		try {
			ContentValues values = new ContentValues();
			// DATA points the media entry at the file path itself.
			values.put(MediaStore.Images.Media.DATA, path);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			LogUtil.e(e, "inserMideaLibrary %s", path);
		}
	}

	public static String getTakePhotoSavePath() {
		return new File(getAppDir(), "photo").getAbsolutePath();
	}

	public static String getUploadPicturePath() {
		return new File(getAppDir(), "upload").getAbsolutePath();
	}

	/** 已保存的分享 logo 路径, 没有时返回 "" */
	public static String getLogoImagePath() {
		File file = getLogoFile();
		// The result is "" rather than null when no logo has been saved.
		return file.exists() ? file.getAbsolutePath() : "";
	}

	public static String saveLogoImagePath() {
		File file = getLogoFile();
		// The logo is rewritten as PNG on every call, and "" is returned if writing fails.
		return writeBitmap(file, getLogoBitmap(), Bitmap.CompressFormat.PNG) ? file.getAbsolutePath() : "";
	}

	private static File getLogoFile() {
		return new File(getAppDir(), "logo.png");
	}

	static Bitmap getLogoBitmap() {
		// 120 pixels is used for any side the logo drawable gives no intrinsic size for.
		return BitmapUtil.drawableToBitmap(BaseApplication.mContext.getResources().getDrawable(R.drawable.logo), 120);
	}

	private static File getAppDir() {
		File dir = BaseApplication.mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = BaseApplication.mContext.getFilesDir();
		}
		return dir;
	}

	private static boolean writeBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// Quality 90 applies to JPEG, while PNG ignores it; the stream is closed in finally
			// whatever compress returns.
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			LogUtil.e(e, "writeBitmap %s", file);
			return false;
		} finally {
			close(out);
		}
	}

	/************************************* 应用 *************************************/

	public static String getVersion() {
		try {
			Context context = BaseApplication.mContext;
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 渠道: 清单 meta-data UMENG_CHANNEL, 没有时为默认渠道 */
	public static String getChannelValue() {
		try {
			Context context = BaseApplication.mContext;
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Numeric meta-data values come back as numbers, not strings, so the value is turned
			// into a string with valueOf.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e, "getChannelValue");
		}
		return DEFAULT_CHANNEL;
	}

	/** 应用有界面且进程在前台 */
	public static boolean isRunningForeground(Context context) {
		// With no activity on top there is no interface, so the process list is not consulted.
		if (BaseApplication.getTopActivity() == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// The first process named after the package decides the result.
				if (context.getPackageName().equals(info.processName)) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static void dial(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call.
		startView(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
	}

	public static void openUrl(String url) {
		String address = url.trim();
		if (!address.contains("://")) {
			address = "http://" + address;
		}
		startView(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	private static void startView(Intent intent) {
		// NEW_TASK is required because the start comes from the application context rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			BaseApplication.mContext.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(e, "start %s", intent);
		}
	}

	/** 点赞: 放大再还原 */
	public static void loveAnimator(View view) {
		AnimatorSet set = new AnimatorSet();
		// Both axes grow to 1.4 and return to 1 together over 300 ms.
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.4f, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.4f, 1f));
		set.setDuration(300);
		set.start();
	}

	/************************************* 分享 *************************************/

	/**
	 * type: 0 活动, 1 微课/文库, 2 社区. dialogView 为 share_pop, shareImg 为图片名或地址.
	 */
	public static void showShareDialog(int type, LinearLayout dialogView, final Dialog dialog,
			LayoutInflater inflater, final String shareImg, final String title, final String content,
			final String shareUrl) {
		// The map carries the share type into the analytics event sent after a button is clicked.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(type));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the platform call, whichever button was pressed.
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.share_pop_qq:
					WrapQQ.getInstance().shareToQQ(title, content, shareUrl, shareImg, sShareListener);
					break;
				case R.id.share_pop_qzone:
					ArrayList<String> imageUrls = new ArrayList<String>();
					String img = shareImg;
					// Qzone gets an image list that falls back to the saved logo path, writing the
					// logo first if needed; if writing fails, "" is added.
					if (TextUtils.isEmpty(img)) {
						img = getLogoImagePath();
						if (TextUtils.isEmpty(img)) {
							img = saveLogoImagePath();
						}
					}
					imageUrls.add(img);
					WrapQQ.getInstance().shareToQzone(title, content, shareUrl, imageUrls, sShareListener);
					break;
				case R.id.share_pop_wechat:
					shareToWechat(title, content, shareUrl, shareImg, false);
					break;
				case R.id.share_pop_wechat_timeline:
					shareToWechat(title, content, shareUrl, shareImg, true);
					break;
				case R.id.share_pop_weibo:
					WrapSinaWeibo.getInstance().shareToWeibo(title, shareUrl, shareImg);
					break;
				}
				// The event is sent as soon as the platform call has been started, not when the
				// share completes.
				umengEvent("share", map);
			}
		};
		int[] ids = { R.id.share_pop_qq, R.id.share_pop_qzone, R.id.share_pop_wechat, R.id.share_pop_wechat_timeline,
				R.id.share_pop_weibo };
		// Ids missing from the layout are skipped, so the layout may leave out some of these
		// buttons.
		for (int id : ids) {
			View item = dialogView.findViewById(id);
			if (item != null) {
				item.setOnClickListener(listener);
			}
		}
		dialog.show();
	}

	/**
	 * One listener serves every QQ and Qzone share: completion and error show a toast, while
	 * cancelling shows nothing.
	 */
	private static final IUiListener sShareListener = new IUiListener() {
		@Override
		public void onComplete(Object result) {
			BaseApplication.showToast(R.string.share_success);
		}

		@Override
		public void onError(UiError error) {
			BaseApplication.showToast(R.string.share_failed);
		}

		@Override
		public void onCancel() {
		}
	};

	private static void shareToWechat(final String title, final String content, final String shareUrl,
			String shareImg, final boolean timeline) {
		// Without an image, the logo bitmap is shared at once; otherwise the image is downloaded,
		// and the logo is used if the download fails.
		if (TextUtils.isEmpty(shareImg)) {
			WrapWechat.getInstance().shareWebPageToWechat(title, content, shareUrl, getLogoBitmap(), timeline);
			return;
		}
		HttpManager.getInstance().downLoadImage(shareImg, new HttpManager.LoadImageViewResponse() {
			@Override
			public void loadFinish(Bitmap bmp) {
				WrapWechat.getInstance().shareWebPageToWechat(title, content, shareUrl, bmp, timeline);
			}

			@Override
			public void loadError(String message) {
				WrapWechat.getInstance().shareWebPageToWechat(title, content, shareUrl, getLogoBitmap(), timeline);
			}
		});
	}

	/************************************* 统计 *************************************/

	public static void umengEvent(String eventId) {
		MobclickAgent.onEvent(BaseApplication.mContext, eventId);
	}

	public static void umengEvent(String eventId, HashMap<String, String> map) {
		MobclickAgent.onEvent(BaseApplication.mContext, eventId, map);
	}

	/**
	 * Wraps a single key and value into the map form.
	 */
	public static void umengEvent(String eventId, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		umengEvent(eventId, map);
	}

	private static void close(java.io.Closeable closeable) {
		// Null is ignored, and a failing close is logged rather than thrown.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.e(e, "close");
			}
		}
	}
}
