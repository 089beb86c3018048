// Stand-in for AChartEngine (a chart renderer): only the bar chart's type is used.
package org.achartengine.chart;

public class BarChart {
    /**
     * AChartEngine also has STACKED.
     */
    public enum Type { DEFAULT }
}
