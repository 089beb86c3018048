// Stand-in for AChartEngine (a chart renderer): the settings of a chart and its series renderers,
// kept as set (the getters let tests read them back).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps chart settings and series renderers in fields the getters return; unset, labels and axes
 * are light gray, zoom is on at rate 1.5 and labels show.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private String mChartTitle = "";
    private int mLabelsColor = Color.LTGRAY, mAxesColor = Color.LTGRAY, mLegendHeight;
    private float mZoomRate = 1.5f;
    private boolean mShowLabels = true, mDisplayValues, mZoomEnabled = true, mZoomButtonsVisible;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mRenderers.add(renderer); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }
    public int getSeriesRendererCount() { return mRenderers.size(); }

    public void setChartTitle(String title) { mChartTitle = title; }
    public String getChartTitle() { return mChartTitle; }
    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getLabelsColor() { return mLabelsColor; }
    public void setAxesColor(int color) { mAxesColor = color; }
    public int getAxesColor() { return mAxesColor; }
    public void setLegendHeight(int height) { mLegendHeight = height; }
    public int getLegendHeight() { return mLegendHeight; }
    public void setShowLabels(boolean show) { mShowLabels = show; }
    public boolean isShowLabels() { return mShowLabels; }
    public void setDisplayValues(boolean display) { mDisplayValues = display; }
    public boolean isDisplayValues() { return mDisplayValues; }
    public void setZoomEnabled(boolean enabled) { mZoomEnabled = enabled; }
    public boolean isZoomEnabled() { return mZoomEnabled; }
    public void setZoomButtonsVisible(boolean visible) { mZoomButtonsVisible = visible; }
    public boolean isZoomButtonsVisible() { return mZoomButtonsVisible; }
    public void setZoomRate(float rate) { mZoomRate = rate; }
    public float getZoomRate() { return mZoomRate; }
}
