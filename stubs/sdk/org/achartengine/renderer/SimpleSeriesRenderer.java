// Stand-in for AChartEngine (a chart renderer): how one series (or one pie slice) is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int mColor = Color.BLUE;

    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
}
