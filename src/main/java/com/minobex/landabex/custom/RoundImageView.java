/*
 * The constructor reads the ring width and the two ring colours from XML once, and onDraw reuses
 * one clip path and one paint on each draw. Drawing clips the image to a circle shrunk by one ring
 * width per set colour, then strokes the rings over the space left between the image and the edge
 * of the view.
 */
package com.minobex.landabex.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minobex.landabex.R;

/**
 * ImageView that shows its image inside a circle, with up to two rings around it (outside ring
 * first, then inside ring, each border_thickness wide) when their colours are set.
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mClipPath = new Path();

	/**
	 * Built in code, the view keeps width and colours at 0, so no ring is drawn and the image
	 * fills the whole circle.
	 */
	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// A colour of 0 turns its ring off. Example: a 100x80 view with width 4 and both colours
		// gives radius 40 and an image radius of 32.
		int rings = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
		float imageRadius = radius - rings * mBorderThickness;
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, imageRadius, Path.Direction.CW);
		// Saving and restoring keeps the clip from cutting off the rings drawn next.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		// With a width of 0 no ring is drawn even when colours are set, and the image keeps the
		// full radius.
		if (mBorderThickness > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderThickness);
			if (mBorderOutsideColor != 0) {
				mBorderPaint.setColor(mBorderOutsideColor);
				// A stroke is centred on its circle, so drawing at half a width in from the edge
				// fills the outermost width; in the example, 38 covers 36 to 40.
				canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
			}
			if (mBorderInsideColor != 0) {
				mBorderPaint.setColor(mBorderInsideColor);
				// The inside ring lies just outside the image; in the example, 34 covers 32 to 36.
				canvas.drawCircle(cx, cy, imageRadius + mBorderThickness / 2f, mBorderPaint);
			}
		}
	}
}
