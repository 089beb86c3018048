// Stand-in for AChartEngine (a chart renderer): the chart view. It keeps its data and renderer
// (getXYDataset / getCategorySeries / getRenderer / isBarChart) and draws them plainly: bars or
// lines with points over the renderer's axis range, or pie slices, with the title, the x text
// labels and a legend.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Locale;

/**
 * Unlike AChartEngine's view, this stub has no touch handling, so zoom, pan and the zoomIn,
 * zoomOut and repaint calls are absent; it redraws only when Android invalidates it.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mXYDataset;
    private final CategorySeries mCategorySeries;
    private final DefaultRenderer mRenderer;
    private final boolean mBarChart;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * AChartEngine builds this view from a chart object (public constructor taking an
     * AbstractChart); this stub instead takes the dataset, category series, renderer and bar flag
     * straight from ChartFactory.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset xyDataset, CategorySeries categorySeries,
            DefaultRenderer renderer, boolean barChart) {
        super(context);
        mXYDataset = xyDataset;
        mCategorySeries = categorySeries;
        mRenderer = renderer;
        mBarChart = barChart;
    }

    /**
     * These getters exist only in the stub, which keeps the data itself; the library view hands
     * out its chart through getChart instead.
     */
    public XYMultipleSeriesDataset getXYDataset() { return mXYDataset; }
    public CategorySeries getCategorySeries() { return mCategorySeries; }
    public DefaultRenderer getRenderer() { return mRenderer; }
    public boolean isBarChart() { return mBarChart; }

    private int colorAt(int index) {
        return index < mRenderer.getSeriesRendererCount() ? mRenderer.getSeriesRendererAt(index).getColor() : Color.BLACK;
    }

    private static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density, text = 12 * d;
        float legend = Math.max(mRenderer.getLegendHeight(), 2 * text);
        RectF area = new RectF(40 * d, 2.5f * text, getWidth() - 12 * d, getHeight() - legend - 2 * text);
        mPaint.setTextSize(text);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mRenderer.getLabelsColor());
        String title = mRenderer.getChartTitle();
        canvas.drawText(title == null ? "" : title, getWidth() / 2f, 1.5f * text, mPaint);
        int count = mCategorySeries != null ? mCategorySeries.getItemCount() : mXYDataset.getSeriesCount();
        mPaint.setTextAlign(Paint.Align.LEFT);
        float x = area.left, y = getHeight() - legend / 2;
        for (int i = 0; i < count; i++) {
            String name = mCategorySeries != null ? mCategorySeries.getCategory(i) : mXYDataset.getSeriesAt(i).getTitle();
            name = name == null ? "" : name;
            mPaint.setColor(colorAt(i));
            canvas.drawRect(x, y - text * 0.7f, x + text * 0.7f, y, mPaint);
            mPaint.setColor(mRenderer.getLabelsColor());
            canvas.drawText(name, x + text, y, mPaint);
            x += 2 * text + mPaint.measureText(name);
        }
        if (area.height() <= 0 || area.width() <= 0) {
            return;
        }
        if (mCategorySeries != null) {
            drawPie(canvas, area);
        } else {
            drawXY(canvas, (XYMultipleSeriesRenderer) mRenderer, area, text);
        }
    }

    private void drawPie(Canvas canvas, RectF area) {
        double total = 0;
        for (int i = 0; i < mCategorySeries.getItemCount(); i++) {
            total += mCategorySeries.getValue(i);
        }
        float r = Math.min(area.width(), area.height()) / 2f * 0.8f, start = 0;
        RectF oval = new RectF(area.centerX() - r, area.centerY() - r, area.centerX() + r, area.centerY() + r);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; total > 0 && i < mCategorySeries.getItemCount(); i++) {
            float sweep = (float) (mCategorySeries.getValue(i) / total * 360);
            mPaint.setColor(colorAt(i));
            canvas.drawArc(oval, start, sweep, true, mPaint);
            if (mRenderer.isShowLabels()) {
                double a = Math.toRadians(start + sweep / 2);
                String label = mCategorySeries.getCategory(i)
                        + (mRenderer.isDisplayValues() ? " " + format(mCategorySeries.getValue(i)) : "");
                mPaint.setColor(mRenderer.getLabelsColor());
                canvas.drawText(label, (float) (oval.centerX() + Math.cos(a) * r * 1.1),
                        (float) (oval.centerY() + Math.sin(a) * r * 1.1), mPaint);
            }
            start += sweep;
        }
    }

    private void drawXY(Canvas canvas, XYMultipleSeriesRenderer renderer, RectF area, float text) {
        // yMin starts at 0 rather than at the data's lowest value, so an unset axis always
        // includes zero here. For y values 50 to 80 the axis spans 0 to 80, whereas AChartEngine
        // would start near 50.
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = 0, yMax = -Double.MAX_VALUE;
        for (XYSeries s : mXYDataset.getSeries()) {
            for (int k = 0; k < s.getItemCount(); k++) {
                xMin = Math.min(xMin, s.getX(k));
                xMax = Math.max(xMax, s.getX(k));
                yMin = Math.min(yMin, s.getY(k));
                yMax = Math.max(yMax, s.getY(k));
            }
        }
        xMin = !Double.isNaN(renderer.getXAxisMin()) ? renderer.getXAxisMin() : xMin - (mBarChart ? 0.5 : 0);
        xMax = !Double.isNaN(renderer.getXAxisMax()) ? renderer.getXAxisMax() : xMax + (mBarChart ? 0.5 : 0);
        yMin = !Double.isNaN(renderer.getYAxisMin()) ? renderer.getYAxisMin() : yMin;
        yMax = !Double.isNaN(renderer.getYAxisMax()) ? renderer.getYAxisMax() : yMax;
        if (!(xMax > xMin)) xMax = xMin + 1;
        if (!(yMax > yMin)) yMax = yMin + 1;
        double sx = area.width() / (xMax - xMin), sy = area.height() / (yMax - yMin);
        int steps = Math.max(1, renderer.getYLabels());
        for (int i = 0; i <= steps; i++) {
            float y = area.bottom - area.height() * i / steps;
            if (renderer.isShowGrid()) {
                mPaint.setColor(Color.argb(75, 200, 200, 200));
                canvas.drawLine(area.left, y, area.right, y, mPaint);
            }
            mPaint.setColor(renderer.getLabelsColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(yMin + (yMax - yMin) * i / steps), area.left - 4, y, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Double x : renderer.getXTextLabelLocations()) {
            if (x >= xMin && x <= xMax) {
                canvas.drawText(renderer.getXTextLabel(x), (float) (area.left + (x - xMin) * sx), area.bottom + text * 1.2f, mPaint);
            }
        }
        mPaint.setColor(renderer.getAxesColor());
        canvas.drawLine(area.left, area.top, area.left, area.bottom, mPaint);
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, mPaint);
        canvas.save();
        canvas.clipRect(area);
        int n = mXYDataset.getSeriesCount();
        float group = (float) (sx / (1 + renderer.getBarSpacing())), bar = group / Math.max(1, n);
        for (int i = 0; i < n; i++) {
            XYSeries s = mXYDataset.getSeriesAt(i);
            mPaint.setColor(colorAt(i));
            float px = 0, py = 0;
            for (int k = 0; k < s.getItemCount(); k++) {
                float x = (float) (area.left + (s.getX(k) - xMin) * sx), y = (float) (area.bottom - (s.getY(k) - yMin) * sy);
                if (mBarChart) {
                    float l = x - group / 2 + i * bar;
                    canvas.drawRect(l, y, l + bar, area.bottom, mPaint);
                } else {
                    if (k > 0) canvas.drawLine(px, py, x, y, mPaint);
                    // Each point is a filled circle of 3 dp whatever PointStyle the series
                    // renderer sets, unlike AChartEngine, which draws the style chosen there.
                    canvas.drawCircle(x, y, 3 * getResources().getDisplayMetrics().density, mPaint);
                }
                px = x;
                py = y;
            }
        }
        canvas.restore();
    }
}
