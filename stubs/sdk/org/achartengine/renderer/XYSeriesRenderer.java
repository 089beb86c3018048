// Stand-in for AChartEngine (a chart renderer): how one series of a line or bar chart is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle mPointStyle;

    public void setPointStyle(PointStyle style) { mPointStyle = style; }
    public PointStyle getPointStyle() { return mPointStyle; }
}
