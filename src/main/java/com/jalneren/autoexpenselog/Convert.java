/*
 * Turns a distance and a fuel volume into a consumption figure in a chosen display form, and
 * rescales a volume between litres, UK gallons and US gallons. The two static methods share no
 * state and neither calls the other.
 */
package com.jalneren.autoexpenselog;

public class Convert {
    /**
     * Volume-per-distance types divide volume by distance, and their per-100 forms multiply that
     * by 100; distance-per-volume types divide the other way. For example, 450 km on 36 L as
     * litres per 100 km gives 36 / 450 * 100 = 8.0, and 600 miles on 20 gallons as miles per
     * gallon gives 30. A type matching no case returns 0.0, and a null type throws on unboxing.
     * Zero distance or volume yields Infinity or NaN rather than an exception.
     */
    public static Double convertConsumption(Integer intInputType, Double dblDistance, Double dblVolume) {
        Double dblValue = 0.0;
        switch (intInputType)
        {
            case Constants.CONSUME_L_PER_100KM: dblValue = (dblVolume / dblDistance) * 100.0; break;
            // US and UK miles per gallon use the same formula here, so which gallon the result
            // means depends only on the volume passed in.
            case Constants.CONSUME_MPG_US: dblValue = dblDistance / dblVolume; break;
            case Constants.CONSUME_MPG_UK: dblValue = dblDistance / dblVolume; break;
            case Constants.CONSUME_KM_PER_LITRE: dblValue = dblDistance / dblVolume; break;
            case Constants.CONSUME_LITRE_PER_KM: dblValue = dblVolume / dblDistance; break;
            case Constants.CONSUME_LITRE_PER_MILE: dblValue = dblVolume / dblDistance; break;
            case Constants.CONSUME_LITRE_PER_100MILES: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case Constants.CONSUME_MILES_PER_LITRE: dblValue = dblDistance / dblVolume; break;
            case Constants.CONSUME_US_GALLON_PER_KM: dblValue = dblVolume / dblDistance; break;
            case Constants.CONSUME_US_GALLON_PER_100KM: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case Constants.CONSUME_US_GALLON_PER_MILE: dblValue = dblVolume / dblDistance; break;
            case Constants.CONSUME_US_GALLON_PER_100MILES: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case Constants.CONSUME_KM_PER_US_GALLON: dblValue = dblDistance / dblVolume; break;
            case Constants.CONSUME_UK_GALLON_PER_KM: dblValue = dblVolume / dblDistance; break;
            case Constants.CONSUME_UK_GALLON_PER_100KM: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case Constants.CONSUME_UK_GALLON_PER_MILE: dblValue = dblVolume / dblDistance; break;
            case Constants.CONSUME_UK_GALLON_PER_100MILES: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case Constants.CONSUME_KM_PER_UK_GALLON: dblValue = dblDistance / dblVolume; break;
        }

        return dblValue;
    }

    public static Double convertVolume(Integer intInputType, Integer intNewType, Double dblValue) {
        // Matching types, and any pair not listed below, leave the value as given. Each factor
        // maps one unit straight to another. For example, 10 litres to US gallons is 10 *
        // 0.264172052 = 2.64172052, and 5 US gallons to litres is 5 * 3.78541178 = 18.9270589.
        if (intInputType != intNewType)
        {
            if (intInputType == Constants.VOLUME_LITRES) // Liters to Gal / Gal Imp
            {
                if (intNewType == Constants.VOLUME_UK_GALLONS)
                {
                    // Gal Imp
                    dblValue = dblValue * 0.219969157;
                }
                else if (intNewType == Constants.VOLUME_US_GALLONS)
                {
                    // Gal
                    dblValue = dblValue * 0.264172052;
                }
            }
            else if (intInputType == Constants.VOLUME_UK_GALLONS) // Gal Imp to Liters / Gal
            {
                if (intNewType == Constants.VOLUME_LITRES)
                {
                    // Liters
                    dblValue = dblValue * 4.54609188;
                }
                else if (intNewType == Constants.VOLUME_US_GALLONS)
                {
                    // Gal
                    dblValue = dblValue * 1.20095042;
                }
            }
            else if (intInputType == Constants.VOLUME_US_GALLONS) // Gal to Liters / Gal Imp
            {
                if (intNewType == Constants.VOLUME_UK_GALLONS)
                {
                    // Gal Imp
                    dblValue = dblValue * 0.83267384;
                }
                else if (intNewType == Constants.VOLUME_LITRES)
                {
                    // Liters
                    dblValue = dblValue * 3.78541178;
                }
            }
        }

        return dblValue;
    }
}
