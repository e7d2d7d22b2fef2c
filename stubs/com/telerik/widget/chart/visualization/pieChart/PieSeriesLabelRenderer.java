// Stand-in for the outside library (not the real one): it draws nothing; it only yields the label text.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;

public class PieSeriesLabelRenderer {

    private final PieSeries series;

    public PieSeriesLabelRenderer(PieSeries series) {
        this.series = series;
    }

    public PieSeries getSeries() {
        return series;
    }

    /** The point's bound value as text (the item itself when the series has no value binding). */
    protected String getLabelText(DataPoint dataPoint) {
        Object item = dataPoint.getDataItem();
        PropertyNameDataPointBinding binding = series.getValueBinding();
        return String.valueOf(binding == null ? item : binding.getValue(item));
    }
}
