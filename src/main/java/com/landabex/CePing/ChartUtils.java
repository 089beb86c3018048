/*
 * Builds achartengine datasets and renderers for the report charts. The build*Dataset methods turn
 * arrays into series, the build*Renderer methods make one series renderer per colour, and
 * setChartSettings applies titles, axis ranges and colours. Callers pair a dataset with a renderer
 * built from as many colours as there are titles, because achartengine matches the i-th renderer
 * to the i-th series.
 */
package com.landabex.CePing;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * 测评图表的数据集与渲染器. Bar values are placed at x = 1..n, matching the x text labels that the
 * report screens add at index + 1.
 */
public class ChartUtils {

	public ChartUtils() {
	}

	/**
	 * One line series per title, its points taken pairwise from xValues and yValues.
	 */
	public XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Stops at the shortest of titles, xValues and yValues, so surplus entries are dropped
		// instead of causing an error; each series likewise keeps only as many points as its
		// shorter array.
		for (int i = 0; i < titles.length && i < xValues.size() && i < yValues.size(); i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length && k < yV.length; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	public XYMultipleSeriesRenderer buildLineRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			// Styles are optional: a null array, or one shorter than colors, leaves the remaining
			// series with the default point style.
			if (styles != null && i < styles.length) {
				r.setPointStyle(styles[i]);
			}
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * One bar series per title; value k of a series is placed at x = k + 1.
	 */
	public XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length && i < values.size(); i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] v = values.get(i);
			for (int k = 0; k < v.length; k++) {
				// Example: values {80, 75} become the points (1, 80) and (2, 75).
				series.add(k + 1, v[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	public XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Pie data: one slice per value, named by the legend at the same index.
	 */
	public CategorySeries buildCategoryDataset(String title, double[] values, String[] legends) {
		CategorySeries series = new CategorySeries(title);
		for (int i = 0; i < values.length; i++) {
			// Slices past the end of legends, or all slices when legends is null, are named by
			// their 1-based position; for example, the third slice becomes "3".
			String name = legends != null && i < legends.length ? legends[i] : String.valueOf(i + 1);
			series.add(name, values[i]);
		}
		return series;
	}

	public DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		// One renderer per colour, in slice order.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	public void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		// Sets only the titles, axis ranges and colours; bar spacing, labels and panning are left
		// to the caller.
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}
