// Stand-in for the outside library (not the real one): it keeps what the app hands it and draws nothing beyond a plain View.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.telerik.widget.chart.visualization.behaviors.ChartBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.CategoricalSeries;
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.List;

/**
 * Series, behaviors, axes and palette are only stored here, and nothing reads them to lay out or
 * draw, unlike the library's chart, which renders its series on its axes.
 */
public class RadCartesianChartView extends View {

    private final List<CategoricalSeries> series = new ArrayList<CategoricalSeries>();
    private final List<ChartBehavior> behaviors = new ArrayList<ChartBehavior>();
    private CartesianAxis horizontalAxis;
    private CartesianAxis verticalAxis;
    private ChartPalette palette = new ChartPalette();

    public RadCartesianChartView(Context context) {
        super(context);
    }

    public RadCartesianChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls need not be balanced. */
    public void beginUpdate() {
    }

    public void endUpdate() {
        invalidate();
    }

    public List<CategoricalSeries> getSeries() {
        return series;
    }

    public List<ChartBehavior> getBehaviors() {
        return behaviors;
    }

    public void setHorizontalAxis(CartesianAxis horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
    }

    public CartesianAxis getHorizontalAxis() {
        return horizontalAxis;
    }

    public void setVerticalAxis(CartesianAxis verticalAxis) {
        this.verticalAxis = verticalAxis;
    }

    public CartesianAxis getVerticalAxis() {
        return verticalAxis;
    }

    public ChartPalette getPalette() {
        return palette;
    }

    public void setPalette(ChartPalette palette) {
        this.palette = palette;
    }

    /** Off the main thread the redraw is posted instead. */
    @Override
    public void invalidate() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.invalidate();
        } else {
            postInvalidate();
        }
    }
}
