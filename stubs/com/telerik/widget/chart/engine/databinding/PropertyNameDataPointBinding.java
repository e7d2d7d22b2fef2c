// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.chart.engine.databinding;

import java.lang.reflect.InvocationTargetException;

public class PropertyNameDataPointBinding {

    private final String propertyName;

    public PropertyNameDataPointBinding(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /** Returns the value of the item's public getter "get" + property name. */
    public Object getValue(Object item) {
        try {
            return item.getClass().getMethod("get" + propertyName).invoke(item);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot read property " + propertyName + " of " + item, e);
        }
    }
}
