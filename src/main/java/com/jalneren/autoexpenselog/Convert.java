package com.jalneren.autoexpenselog;

public class Convert {
    /**
     * Turns a distance and a volume into a consumption figure for display type intInputType. Three
     * shapes are used: volume per 100 distance, distance per volume, and volume per distance. For
     * 500 distance and 40 volume these give 8.0, 12.5 and 0.08. Unknown types return 0.0. A zero
     * distance or volume gives Infinity or NaN rather than an exception.
     */
    public static Double convertConsumption(Integer intInputType, Double dblDistance, Double dblVolume) {
        Double dblValue = 0.0;
        switch (intInputType)
        {
            case 0: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case 1: dblValue = dblDistance / dblVolume; break;
            case 2: dblValue = dblDistance / dblVolume; break;
            case 3: dblValue = dblDistance / dblVolume; break;
            case 4: dblValue = dblVolume / dblDistance; break;
            case 5: dblValue = dblVolume / dblDistance; break;
            case 6: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case 7: dblValue = dblDistance / dblVolume; break;
            case 8: dblValue = dblVolume / dblDistance; break;
            case 9: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case 10: dblValue = dblVolume / dblDistance; break;
            case 11: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case 12: dblValue = dblDistance / dblVolume; break;
            case 13: dblValue = dblVolume / dblDistance; break;
            case 14: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case 15: dblValue = dblVolume / dblDistance; break;
            case 16: dblValue = (dblVolume / dblDistance) * 100.0; break;
            case 17: dblValue = dblDistance / dblVolume; break;
        }

        return dblValue;
    }

    /**
     * Converts a volume between 0 liters, 1 gallons and 2 imperial gallons. For example, 10 liters
     * to type 1 gives about 2.64. Any other pair returns the value unchanged.
     */
    public static Double convertVolume(Integer intInputType, Integer intNewType, Double dblValue) {
        if (intInputType != intNewType)
        {
            if (intInputType == 0) // Liters to Gal / Gal Imp
            {
                if (intNewType == 2)
                {
                    // Gal Imp
                    dblValue = dblValue * 0.219969157;
                }
                else if (intNewType == 1)
                {
                    // Gal
                    dblValue = dblValue * 0.264172052;
                }
            }
            else if (intInputType == 2) // Gal Imp to Liters / Gal
            {
                if (intNewType == 0)
                {
                    // Liters
                    dblValue = dblValue * 4.54609188;
                }
                else if (intNewType == 1)
                {
                    // Gal
                    dblValue = dblValue * 1.20095042;
                }
            }
            else if (intInputType == 1) // Gal to Liters / Gal Imp
            {
                if (intNewType == 2)
                {
                    // Gal Imp
                    dblValue = dblValue * 0.83267384;
                }
                else if (intNewType == 0)
                {
                    // Liters
                    dblValue = dblValue * 3.78541178;
                }
            }
        }

        return dblValue;
    }
}
