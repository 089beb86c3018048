/*
 * LinearLayout that paints solid bars along chosen edges on top of its children. The color, the
 * four side flags and the width are read by index from the BorderTextView styleable.
 */
package com.minobex.landabex.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.minobex.landabex.R;

import org.androidannotations.annotations.EView;

@SuppressLint({ "Recycle", "DrawAllocation" })
@EView
public class BorderLinearLayout extends LinearLayout {

    // Built from code, all fields keep Java defaults: no sides, width 0 and color 0, so nothing is
    // drawn.
    public BorderLinearLayout(Context context) {
        super(context);

    }

    int mBorderColor;
    boolean mBorderLeft;
    boolean mBorderTop;
    boolean mBorderRight;
    boolean mBorderBottom;
    int mBorderWidth;

    public BorderLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray ta = context.obtainStyledAttributes(attr,
                R.styleable.BorderTextView);

        // Index 5 is the color, with default 0 (fully transparent). Indices 0 to 3 are the sides
        // and default to true. Index 4 is the width and defaults to 0, so a border appears only
        // when a width and a color are set.
        mBorderColor = ta.getColor(5, 0);
        mBorderLeft = ta.getBoolean(0,
                true);
        mBorderTop = ta.getBoolean(1, true);
        mBorderRight = ta.getBoolean(2,
                true);
        mBorderBottom = ta.getBoolean(
                3, true);
        // The dimension comes back in pixels as a float, and the cast truncates it, so 1.5 becomes
        // 1.
        mBorderWidth = (int) ta.getDimension(
                4, 0);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the bars above any child content. Where two edges meet,
        // the bars overlap at the corner.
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
