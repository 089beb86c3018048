package com.minobex.landabex.community;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.minobex.landabex.utils.LogUtil;

/**
 * ViewPager for zoomable PhotoView pages: a multi-touch gesture on a zoomed page can make the
 * pager's touch handling throw (pointer index out of range); the event is then dropped.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			LogUtil.d("--HackyViewPager onInterceptTouchEvent " + e);
			// Returning false means the pager takes neither this event nor the gesture, so a
			// broken multi-touch event is dropped instead of crashing the app.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			LogUtil.d("--HackyViewPager onTouchEvent " + e);
			// Same as in onInterceptTouchEvent: the event is logged and ignored.
			return false;
		}
	}
}
