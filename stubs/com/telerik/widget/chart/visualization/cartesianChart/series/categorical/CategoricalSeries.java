// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.common.ChartSeries;

/**
 * The binding is only stored here, while the library's series reads each item's category through
 * it.
 */
public abstract class CategoricalSeries extends ChartSeries {

    private PropertyNameDataPointBinding categoryBinding;

    public void setCategoryBinding(PropertyNameDataPointBinding categoryBinding) {
        this.categoryBinding = categoryBinding;
    }

    public PropertyNameDataPointBinding getCategoryBinding() {
        return categoryBinding;
    }
}
