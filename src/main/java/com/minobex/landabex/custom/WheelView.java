/*
 * The wheel's position is the current item plus mOffset, the rows' pixel shift from rest. A drag
 * passes the gesture detector's distances to doScroll; a fling, and later the settling step, run
 * the Scroller, whose steps computeScroll passes to doScroll as differences from the last
 * position. When a scroll ends, justify animates the offset back to 0, and only a call of justify
 * with the offset already 0 ends the scroll, so the finish listeners run once the rows are at
 * rest.
 */
package com.minobex.landabex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker over a WheelAdapter: shows VISIBLE_ITEMS rows with the current item in the
 * middle between two lines, the label beside it. Dragging and flinging move the current item
 * (wrapping round when cyclic) and settle on a whole item; every change of the current item goes
 * to the changing listeners, and the start and end of a scroll to the scrolling listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels, read at every layout and draw. */
	public int TEXT_SIZE;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private String mLabel;
	/**
	 * Kept within about half a row of 0 by doScroll, which steps the current item instead of
	 * letting it grow.
	 */
	private int mOffset = 0;
	/**
	 * Reset to 0 before each Scroller run because both the fling and the settling animation start
	 * at 0.
	 */
	private int mLastScrollY;
	/**
	 * Guards the listener calls so each scroll reports one start and one finish.
	 */
	private boolean mIsScrolling;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		TEXT_SIZE = (int) (16 * context.getResources().getDisplayMetrics().density);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling or settling animation so the finger takes over.
				mScroller.forceFinished(true);
				startScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so it is negated to move the
				// rows with the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				// The bounds are large enough to leave the fling unbounded in practice; doScroll
				// holds a non-cyclic wheel at its ends.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mOffset = 0;
		// Re-applying the index clamps or wraps it to the new count; with no items setCurrentItem
		// returns and the old index stays.
		setCurrentItem(mCurrentItem);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is clamped on any other.
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			// Example with 10 items: index -3 becomes 7 when cyclic and 0 otherwise; index 12
			// becomes 2 or 9.
			index = mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		// Listeners hear only of a real change, but the view is redrawn in any case.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	private void startScrolling() {
		if (!mIsScrolling) {
			mIsScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mIsScrolling) {
			mIsScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Moves the rows by delta pixels (down when positive), stepping the current item each time
	 * they pass half a row.
	 */
	private void doScroll(int delta) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int height = getItemHeight();
		mOffset += delta;
		// Example with rows of 64px: an offset of 40 passes 32, so it becomes -24 and the item
		// above becomes current.
		while (mOffset > height / 2 && (mCyclic || mCurrentItem > 0)) {
			mOffset -= height;
			setCurrentItem(mCurrentItem - 1);
		}
		while (mOffset < -height / 2 && (mCyclic || mCurrentItem < count - 1)) {
			mOffset += height;
			setCurrentItem(mCurrentItem + 1);
		}
		// Without wrapping, the loops stop at the first or last item, and zeroing the offset there
		// keeps the rows from being dragged past the ends.
		if (!mCyclic && ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == count - 1 && mOffset < 0))) {
			mOffset = 0;
		}
		invalidate();
	}

	/** Settles the rows on the current item. */
	private void justify() {
		if (mOffset != 0) {
			mLastScrollY = 0;
			// Over 200 ms the Scroller's steps add up to -mOffset, so doScroll brings the offset
			// to exactly 0; the justify call when it finishes then ends the scroll.
			mScroller.startScroll(0, 0, 0, -mOffset, 200);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// Passing only the change since the last step lets doScroll work on deltas, whatever
			// the Scroller's total.
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches are taken but have no effect.
		if (getCount() == 0) {
			return true;
		}
		// The detector returns true for an up that ends in a fling, so settling is then left to
		// computeScroll when the fling stops.
		if (!mGestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		// Room for at least two digits plus two more widths of "0"; the label counts twice because
		// it sits right of the centred text and the text stays centred.
		int length = mAdapter == null ? 2 : Math.max(2, mAdapter.getMaximumLength());
		int width = (int) (mPaint.measureText("0") * (length + 2) + (mLabel == null ? 0 : mPaint.measureText(mLabel) * 2));
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int height = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
		// Rows run from -3 to 3, one more on each side than the five shown, so rows sliding in are
		// drawn while the offset is not 0.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text != null) {
				// The middle row turns black only at rest.
				mPaint.setColor(i == 0 && mOffset == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text, centerX, centerY + i * height + mOffset + baseline, mPaint);
			}
		}
		if (mLabel != null) {
			String current = mAdapter.getItem(Math.min(mCurrentItem, count - 1));
			float textWidth = current == null ? 0 : mPaint.measureText(current);
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Paint.Align.LEFT);
			// The label follows the right edge of the centred current text, with a quarter of the
			// text size between them.
			canvas.drawText(mLabel, centerX + textWidth / 2 + TEXT_SIZE / 4, centerY + baseline, mPaint);
		}
		mPaint.setColor(Color.LTGRAY);
		// The two lines bound the middle row, one row height apart around the centre.
		canvas.drawLine(0, centerY - height / 2f, getWidth(), centerY - height / 2f, mPaint);
		canvas.drawLine(0, centerY + height / 2f, getWidth(), centerY + height / 2f, mPaint);
	}
}
