/*
 * RelativeLayout that draws edge bars over its children, like the linear variant. The sides, width
 * and color can also be changed at runtime through setters.
 */
package com.minobex.landabex.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.minobex.landabex.R;

@SuppressLint({ "Recycle", "DrawAllocation" })
public class BorderRelativeLayout extends RelativeLayout {

    // Java defaults apply unless the two-argument constructor or a setter assigns these: no sides,
    // width 0, color 0.
    int mBorderColor;
    boolean mBorderLeft;
    boolean mBorderTop;
    boolean mBorderRight;
    boolean mBorderBottom;
    int mBorderWidth;

    public BorderRelativeLayout(Context context) {
        super(context);
    }

    public BorderRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray ta = context.obtainStyledAttributes(attr,
                R.styleable.BorderTextView);

        // Index mapping on the BorderTextView styleable: 0 to 3 are the sides, defaulting to true;
        // 4 is the width in truncated pixels, defaulting to 0; 5 is the color, defaulting to
        // transparent.
        mBorderColor = ta.getColor(5, 0);
        mBorderLeft = ta.getBoolean(0,
                true);
        mBorderTop = ta.getBoolean(1, true);
        mBorderRight = ta.getBoolean(2,
                true);
        mBorderBottom = ta.getBoolean(
                3, true);
        mBorderWidth = (int) ta.getDimension(
                4, 0);

    }

    // The setters only store values and do not call invalidate, so a change shows at the next
    // redraw the layout gets for some other reason.
    public void setBorder(boolean left, boolean top, boolean right,
                          boolean bottom) {
        mBorderLeft = left;
        mBorderTop = top;
        mBorderRight = right;
        mBorderBottom = bottom;
    }

    // The width is in raw pixels, with no density conversion applied here.
    public void setBorderWidth(int width) {
        mBorderWidth = width;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    // Attributes are not read here, so a view built this way draws no border until a setter is
    // used.
    public BorderRelativeLayout(Context context, AttributeSet attr,
                                int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bars are painted after the children, so they stay visible above child content. A
        // width larger than half the size lets opposite bars cover the whole view.
        super.dispatchDraw(canvas);
        Paint p = new Paint();
        p.setColor(mBorderColor);

        if (mBorderLeft)
            canvas.drawRect(0, 0, mBorderWidth, getHeight(), p);
        if (mBorderTop)
            canvas.drawRect(0, 0, getWidth(), mBorderWidth, p);
        if (mBorderRight)
            canvas.drawRect(getWidth() - mBorderWidth, 0, getWidth(),
                    getHeight(), p);
        if (mBorderBottom)
            canvas.drawRect(0, getHeight() - mBorderWidth, getWidth(),
                    getHeight(), p);
    }

}
