// Stand-in for the cropper library (com.edmodo.cropper, a changed copy of which the app was written
// against): an ImageView holding a bitmap. setImageBitmap(bitmap, degrees) shows the bitmap turned
// by the degrees, getImageBitMap() gives the bitmap shown, and getCroppedImage() gives its largest
// centred part in the aspect ratio set (the whole bitmap while none is set), which is drawn as a
// frame (with thirds guidelines unless setGuidelines(0)).
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library, where the user drags the crop window's edges and corners, this stub has no
 * touch handling, so the frame and getCroppedImage always stay on the largest centred part.
 */
public class CropImageView extends ImageView {
    private Bitmap mBitmap;
    private int mAspectRatioX, mAspectRatioY, mGuidelines = 1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap, int degrees) {
        if (bitmap != null && degrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        setImageBitmap(bitmap);
    }

    public Bitmap getImageBitMap() {
        return mBitmap;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    /**
     * In the library, 1 shows the guidelines only while the crop window is touched and 2 shows
     * them always; this stub draws them for any non-zero value.
     */
    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    private Rect cropRect() {
        int w = mBitmap.getWidth(), h = mBitmap.getHeight();
        if (mAspectRatioX > 0 && mAspectRatioY > 0) {
            if ((long) w * mAspectRatioY > (long) h * mAspectRatioX) {
                w = Math.max(1, (int) ((long) h * mAspectRatioX / mAspectRatioY));
            } else {
                h = Math.max(1, (int) ((long) w * mAspectRatioY / mAspectRatioX));
            }
        }
        int left = (mBitmap.getWidth() - w) / 2, top = (mBitmap.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect r = cropRect();
        return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        RectF frame = new RectF(cropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        mPaint.setStrokeWidth(3);
        canvas.drawRect(frame, mPaint);
        if (mGuidelines != 0) {
            mPaint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, mPaint);
                canvas.drawLine(frame.left, y, frame.right, y, mPaint);
            }
        }
    }
}
