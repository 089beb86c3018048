/*
 * The bar holds its own copy of the volume index, read from the music stream when the view is
 * built and changed only by touches. onMeasure asks for 30dp of width and 10dp of height per
 * volume step. onTouchEvent turns a finger's height into an index and only on a change redraws and
 * calls the listener, and onDraw lights the segments below that index from the bottom up.
 */
package com.minobex.landabex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical volume bar of the music stream: one segment per volume step, lit up to the current
 * volume. Touching or dragging picks the volume at the finger's height and reports it to the
 * listener; the listener sets the stream volume.
 */
public class SoundView extends View {
	private OnVolumeChangedListener mOnVolumeChangedListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMaxVolume;
	private int mIndex;
	private float mDensity;

	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}

	public SoundView(Context context) {
		super(context);
		init(context);
	}

	public SoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Kept at least 1 because the touch mapping and the segment height both divide by it.
		mMaxVolume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener listener) {
		mOnVolumeChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (30 * mDensity), widthMeasureSpec),
				resolveSize((int) (10 * mDensity * mMaxVolume), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Height is measured from the bottom. Example: a 150px bar, 15 steps and y = 40 give
			// round(110 * 15 / 150) = 11; y = 0 gives 15 and the bottom gives 0.
			int index = Math.round((getHeight() - event.getY()) * mMaxVolume / getHeight());
			// Clamping keeps a finger dragged above or below the bar to the range 0 to the
			// maximum.
			index = Math.max(0, Math.min(mMaxVolume, index));
			if (index != mIndex) {
				mIndex = index;
				invalidate();
				if (mOnVolumeChangedListener != null) {
					mOnVolumeChangedListener.setYourVolume(index);
				}
			}
		}
		// Consuming every event, including the down, is what makes the view receive the move
		// events that follow.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float segment = getHeight() / (float) mMaxVolume;
		// The gap between segments is 2dp, cut to a quarter of a segment on short bars so segments
		// never vanish.
		float gap = Math.min(2 * mDensity, segment / 4);
		for (int i = 0; i < mMaxVolume; i++) {
			float bottom = getHeight() - i * segment;
			// Segment i is lit when i is below the index, so index 0 lights none and the maximum
			// lights all.
			mPaint.setColor(i < mIndex ? Color.WHITE : Color.GRAY);
			canvas.drawRect(0, bottom - segment + gap, getWidth(), bottom, mPaint);
		}
	}
}
