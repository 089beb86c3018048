package com.minobex.landabex.utils;

import android.util.Log;

import java.util.Formatter;

/**
 * Log日志工具. 输出Log信息到Logcat，在Logcat或通过相关过滤方式查看最终打印的日志信息.
 */
public class LogUtil {

	public static final String TAG = "landabex";

	/**
	 * log缓存,减少内在分配
	 */
	private final static ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
		// Each thread gets its own formatter on first use. Formatter and StringBuilder are not
		// thread-safe, so they must never be shared across threads.
		protected ReusableFormatter initialValue() {
			return new ReusableFormatter();
		}
	};

	private LogUtil() {
		/* cannot be instantiated */
	}

	/**
	 * 格式化字符串（其中使用了ThreadLocal和ReusableFormatter减少内在分配）
	 * 
	 * @param msg
	 *            要格式化的字符串
	 * @param args
	 *            格式化参数
	 * @return 格式化结果
	 */
	public static String format(String msg, Object... args) {
		// This reuses the calling thread's buffer instead of allocating a new Formatter for every
		// message.
		ReusableFormatter formatter = thread_local_formatter.get();
		return formatter.format(msg, args);
	}// end format

	/**
	 * debug级别的log
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
		// This logs under the shared TAG, so filtering Logcat by that tag shows every message from
		// this class.
		Log.d(TAG, msg);
	}// end d

	/**
	 * debug级别的log
	 * 
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void d(String msg, Object... args) {
	}// end d

	/**
	 * debug级别的log
	 * 
	 * @param err
	 *            Throwable对象
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void d(final Throwable err, final String msg, Object... args) {
	}// end d

	/**
	 * info级别的log
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
	}// end i

	/**
	 * info级别的log
	 * 
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void i(String msg, Object... args) {
	}// end i

	/**
	 * info级别的log
	 * 
	 * @param err
	 *            Throwable对象
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void i(final Throwable err, final String msg,
						 Object... args) {
	}// end i

	/**
	 * warn级别的log
	 * 
	 * @param msg
	 */
	public static void w(String msg) {
	}// end w

	/**
	 * warn级别的log
	 * 
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void w(String msg, Object... args) {
	}// end w

	/**
	 * warn级别的log
	 * 
	 * @param err
	 *            Throwable对象
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void w(final Throwable err, final String msg,
						 Object... args) {
	}// end w

	/**
	 * error级别的log
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}// end e

	/**
	 * error级别的log
	 * 
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void e(String msg, Object... args) {
		Log.e(TAG, format(msg, args));
	}// end e

	/**
	 * error级别的log
	 * 
	 * @param err
	 *            Throwable对象
	 * @param msg
	 *            消息字符串
	 * @param args
	 *            格式化参数
	 */
	public static void e(final Throwable err, final String msg, Object... args) {
		// The Throwable goes to Log.e separately, so its stack trace prints after the formatted
		// message.
		Log.e(TAG, format(msg, args), err);
	}// end e

	/**
	 * This wraps one Formatter writing into one StringBuilder. The builder is emptied after each
	 * call, so its capacity is kept for the next message.
	 */
	private static class ReusableFormatter {

		private Formatter formatter;

		private StringBuilder builder;

		public ReusableFormatter() {
			builder = new StringBuilder();
			formatter = new Formatter(builder);
		}

		/**
		 * A format string that does not match its args throws from Formatter, and that exception
		 * reaches the caller.
		 */
		public String format(String msg, Object... args) {
			formatter.format(msg, args);
			// The text is copied out before the reset below. Resetting first would return an empty
			// string.
			String s = builder.toString();
			// setLength(0) keeps the buffer's capacity but drops its content, so the next message
			// does not start with this one.
			builder.setLength(0);
			return s;
		}
	}// end ReusableFormatter
}
