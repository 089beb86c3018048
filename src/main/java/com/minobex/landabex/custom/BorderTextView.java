/*
 * TextView that paints edge bars over its own text, and can record the width its text needs plus
 * padding. The code constructors take a color resource id and a 1dp width. The attribute
 * constructor reads the BorderTextView styleable.
 */
package com.minobex.landabex.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.utils.CommonUtil;

@SuppressLint({ "Recycle", "DrawAllocation" })
public class BorderTextView extends TextView {
    // Width set by setCustomText or setViewWidth and returned by getViewWidth. It is not applied
    // to the layout here.
    int width;

    public BorderTextView(Context context, int bg) {
        super(context);
        // bg is a color resource id, which is resolved to a color value when the view is built.
        mBorderColor = BaseApplication.getResColor(bg);
        mBorderLeft = true;
        mBorderTop = true;
        mBorderRight = true;
        mBorderBottom = true;
        mBorderWidth = CommonUtil.dip2px(1);
        setGravity(Gravity.CENTER);
    }

    public BorderTextView(Context context, int bg, boolean left, boolean top,
                          boolean right, boolean bottom) {
        super(context);
        mBorderColor = BaseApplication.getResColor(bg);
        mBorderLeft = left;
        mBorderTop = top;
        mBorderRight = right;
        mBorderBottom = bottom;
        mBorderWidth = CommonUtil.dip2px(1);
        setGravity(Gravity.CENTER);
    }

    public int mBorderColor;
    boolean mBorderLeft;
    boolean mBorderTop;
    boolean mBorderRight;
    boolean mBorderBottom;
    public int mBorderWidth;

    public BorderTextView(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray ta = context.obtainStyledAttributes(attr,
                R.styleable.BorderTextView);

        // Same index mapping as the border layouts: 0 to 3 are the sides, 4 is the pixel width and
        // 5 is the color.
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

    // No attributes are read and no border defaults are set, so nothing is drawn for this
    // constructor.
    public BorderTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bars are drawn after the text, so they overlay any text that runs to the edges.
        super.onDraw(canvas);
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

    public void setCustomText(CharSequence bz, int padding) {
        TextPaint p = this.getPaint();
        if (bz == null || bz.length() <= 0) {
            width = 0;
        } else {
            // The measured float is truncated before padding is added. A text measuring 42.7 px
            // with padding 20 gives 42 + 20 = 62. Null or empty text gives 0, and the padding is
            // ignored.
            width = (int) Layout.getDesiredWidth(bz, p) + padding;
        }
        setText(bz);
    }

    public int getViewWidth() {
        return width;
    }

    public void setViewWidth(int width) {
        this.width = width;
    }


}
