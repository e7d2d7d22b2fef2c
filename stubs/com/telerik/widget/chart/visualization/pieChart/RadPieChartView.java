// Stand-in for the outside library (not the real one): it keeps what the app hands it and draws nothing beyond a plain View.
package com.telerik.widget.chart.visualization.pieChart;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RadPieChartView extends View {

    private final List<PieSeries> series = new ArrayList<PieSeries>();

    public RadPieChartView(Context context) {
        super(context);
    }

    public RadPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls need not be balanced. */
    public void beginUpdate() {
    }

    public void endUpdate() {
        invalidate();
    }

    public List<PieSeries> getSeries() {
        return series;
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
