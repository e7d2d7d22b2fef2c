// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.engine.dataPoints;

public class DataPoint {

    private final Object dataItem;

    public DataPoint(Object dataItem) {
        this.dataItem = dataItem;
    }

    public Object getDataItem() {
        return dataItem;
    }
}
