// Stand-in for AChartEngine (a chart renderer): the settings of a line or bar chart (axis titles and
// ranges, labels, text labels on the x axis), kept as set.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps line and bar chart settings in fields the getters return; unset axis bounds read as NaN,
 * and x text labels sit in a TreeMap, so getXTextLabelLocations lists positions in ascending order
 * and adding a label at an existing x replaces its text.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private String mXTitle = "", mYTitle = "";
    private double mXAxisMin = Double.NaN, mXAxisMax = Double.NaN, mYAxisMin = Double.NaN, mYAxisMax = Double.NaN;
    private double mBarSpacing;
    private double[] mPanLimits;
    private int mXLabels = 5, mYLabels = 5;
    private float mXLabelsAngle, mXLabelsPadding;
    private boolean mShowGrid, mXRoundedLabels = true, mPanXEnabled = true, mPanYEnabled = true;
    private Align mXLabelsAlign = Align.CENTER, mYLabelsAlign = Align.CENTER;

    public void setXTitle(String title) { mXTitle = title; }
    public String getXTitle() { return mXTitle; }
    public void setYTitle(String title) { mYTitle = title; }
    public String getYTitle() { return mYTitle; }
    public void setXAxisMin(double min) { mXAxisMin = min; }
    public double getXAxisMin() { return mXAxisMin; }
    public void setXAxisMax(double max) { mXAxisMax = max; }
    public double getXAxisMax() { return mXAxisMax; }
    public void setYAxisMin(double min) { mYAxisMin = min; }
    public double getYAxisMin() { return mYAxisMin; }
    public void setYAxisMax(double max) { mYAxisMax = max; }
    public double getYAxisMax() { return mYAxisMax; }
    public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
    public String getXTextLabel(Double x) { return mXTextLabels.get(x); }
    public Double[] getXTextLabelLocations() { return mXTextLabels.keySet().toArray(new Double[0]); }
    public void setXLabels(int labels) { mXLabels = labels; }
    public int getXLabels() { return mXLabels; }
    public void setYLabels(int labels) { mYLabels = labels; }
    public int getYLabels() { return mYLabels; }
    public void setXLabelsAlign(Align align) { mXLabelsAlign = align; }
    public Align getXLabelsAlign() { return mXLabelsAlign; }
    public void setYLabelsAlign(Align align) { mYLabelsAlign = align; }
    public Align getYLabelsAlign() { return mYLabelsAlign; }
    public void setXLabelsAngle(float angle) { mXLabelsAngle = angle; }
    public float getXLabelsAngle() { return mXLabelsAngle; }
    public void setXLabelsPadding(float padding) { mXLabelsPadding = padding; }
    public float getXLabelsPadding() { return mXLabelsPadding; }
    public void setXRoundedLabels(boolean rounded) { mXRoundedLabels = rounded; }
    public boolean isXRoundedLabels() { return mXRoundedLabels; }
    public void setBarSpacing(double spacing) { mBarSpacing = spacing; }
    public double getBarSpacing() { return mBarSpacing; }
    public void setShowGrid(boolean show) { mShowGrid = show; }
    public boolean isShowGrid() { return mShowGrid; }
    public void setPanLimits(double[] limits) { mPanLimits = limits; }
    public double[] getPanLimits() { return mPanLimits; }
    public void setPanEnabled(boolean x, boolean y) { mPanXEnabled = x; mPanYEnabled = y; }
    public boolean isPanXEnabled() { return mPanXEnabled; }
    public boolean isPanYEnabled() { return mPanYEnabled; }
}
