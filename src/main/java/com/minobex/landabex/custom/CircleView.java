package com.minobex.landabex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round badge with a count in it. setBackgroundColor sets the colour of the circle, not of the
 * whole view; a count of 0 or less leaves the circle empty, more than 99 shows "99+".
 */
public class CircleView extends View {
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText = "";

	public CircleView(Context context) {
		super(context);
		init();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mCirclePaint.setColor(Color.RED);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setNotifiText(int count) {
		// For example, 5 shows "5", 150 shows "99+", and 0 or -3 show nothing.
		mText = count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count);
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		mCirclePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle fits the shorter side and is centred, so a non-square view gets margins on
		// the longer side.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(cx, cy, radius, mCirclePaint);
		if (mText.length() > 0) {
			// The three-character "99+" gets a smaller font (0.8 × radius instead of 1.1) so it
			// fits inside the circle.
			mTextPaint.setTextSize(mText.length() > 2 ? radius * 0.8f : radius * 1.1f);
			// ascent is negative. Moving the baseline down by half of ascent + descent centres the
			// glyphs on cy.
			canvas.drawText(mText, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
	}
}
