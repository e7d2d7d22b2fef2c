// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.common;

import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;

public abstract class ChartSeries {

    private Iterable<?> data;
    private PropertyNameDataPointBinding valueBinding;

    /**
     * Stored only, while the library would build data points from it.
     */
    public void setData(Iterable<?> data) {
        this.data = data;
    }

    public Iterable<?> getData() {
        return data;
    }

    public void setValueBinding(PropertyNameDataPointBinding valueBinding) {
        this.valueBinding = valueBinding;
    }

    public PropertyNameDataPointBinding getValueBinding() {
        return valueBinding;
    }
}
