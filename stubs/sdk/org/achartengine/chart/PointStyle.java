// Stand-in for AChartEngine (a chart renderer): the mark drawn at each point of a line.
package org.achartengine.chart;

/**
 * AChartEngine has more styles, such as SQUARE and TRIANGLE.
 */
public enum PointStyle { CIRCLE }
