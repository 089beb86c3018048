/*
 * Rebuilds the launcher shortcut for an activity class with an unread count drawn on its icon, and
 * sends a separate badge-count broadcast with the same number. addNumShortCut first uninstalls the
 * old shortcut, then installs one whose icon comes from drawBadgeIcon. Both adding and deleting
 * end with a badge broadcast, which is 0 when no number is shown.
 */
package com.minobex.landabex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * 桌面快捷方式与角标: 快捷方式广播带画上未读数的图标, 另发角标广播给读它的桌面.
 */
public class AppShortCutUtil {

	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

	/** 重建带角标的快捷方式; num 为空或 "0" 时不画角标 */
	public static void addNumShortCut(Context context, Class<?> clazz, boolean isShowNum, String num,
			boolean isStroke) {
		deleteShortCut(context, clazz);
		// For example, num "0" or empty, or isShowNum false, draws a plain icon and sends a badge
		// count of 0.
		boolean showNum = isShowNum && !TextUtils.isEmpty(num) && !"0".equals(num);
		Intent shortcut = buildShortCut(context, clazz, ACTION_INSTALL);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, drawBadgeIcon(context, showNum ? num : null, isStroke));
		context.sendBroadcast(shortcut);
		sendBadge(context, clazz, showNum ? num : "0");
	}

	public static void deleteShortCut(Context context, Class<?> clazz) {
		context.sendBroadcast(buildShortCut(context, clazz, ACTION_UNINSTALL));
		sendBadge(context, clazz, "0");
	}

	private static Intent buildShortCut(Context context, Class<?> clazz, String action) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName(context, clazz.getName());
		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return shortcut;
	}

	private static void sendBadge(Context context, Class<?> clazz, String num) {
		Intent badge = new Intent(ACTION_BADGE);
		int count = 0;
		try {
			// A count that is not an integer, such as "99+", is logged and sent as 0.
			count = Integer.parseInt(num);
		} catch (NumberFormatException e) {
			LogUtil.d("badge num not a number: " + num);
		}
		badge.putExtra("badge_count", count);
		badge.putExtra("badge_count_package_name", context.getPackageName());
		badge.putExtra("badge_count_class_name", clazz.getName());
		context.sendBroadcast(badge);
	}

	/** 应用图标右上角画红色圆形数字, isStroke 时加白边 */
	private static Bitmap drawBadgeIcon(Context context, String num, boolean isStroke) {
		// Copied as a mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable
		// bitmap.
		Bitmap icon = BitmapUtil.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager()), 96)
				.copy(Bitmap.Config.ARGB_8888, true);
		if (num == null) {
			return icon;
		}
		Canvas canvas = new Canvas(icon);
		// For a 96-pixel-wide icon this gives radius 19.2 and centre (75.8, 20.2), one pixel in
		// from the top-right corner; with isStroke the red circle shrinks by max(1, 3.2) to 16,
		// leaving a white ring.
		float radius = icon.getWidth() / 5f;
		float cx = icon.getWidth() - radius - 1;
		float cy = radius + 1;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (isStroke) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= Math.max(1f, radius / 6f);
		}
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		// Numbers longer than two characters, such as "150", show as "99+" and are drawn at 0.9 of
		// the radius instead of 1.2 so that three characters fit.
		String text = num.length() > 2 ? "99+" : num;
		paint.setTextSize(radius * (text.length() > 2 ? 0.9f : 1.2f));
		// Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// and centres the text on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		return icon;
	}
}
