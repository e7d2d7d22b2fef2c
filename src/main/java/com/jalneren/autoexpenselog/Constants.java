/*
 * Holds the codes the app compares and indexes with: report, log and chart page numbers, entry
 * kinds, volume, distance and consumption units, cost types, comparison periods, file folders and
 * export formats. Within each int group the values are distinct, so a code picks exactly one case.
 */
package com.jalneren.autoexpenselog;

public class Constants {
    public static final int REPORT_TOTALS = 0;
    public static final int REPORT_AVERAGES = 1;
    public static final int REPORT_STATS = 2;
    public static final int REPORT_EXPENSES = 3;
    public static final int REPORT_COMPARISON = 4;

    public static final int LOG_SUMMARY = 0;
    public static final int LOG_ENTRIES = 1;
    public static final int LOG_FILLUPS = 2;
    public static final int LOG_COSTS = 3;

    public static final int ENTRY_FILLUP = 0;
    public static final int ENTRY_COSTS = 1;

    public static final int VOLUME_LITRES = 0;
    public static final int VOLUME_US_GALLONS = 1;
    public static final int VOLUME_UK_GALLONS = 2;

    public static final int DISTANCE_KILOMETERS = 0;
    public static final int DISTANCE_MILES = 1;

    /**
     * Consumption units run from 0 to 17 with no gaps.
     */
    public static final int CONSUME_L_PER_100KM = 0;
    public static final int CONSUME_MPG_US = 1;
    public static final int CONSUME_MPG_UK = 2;
    public static final int CONSUME_KM_PER_LITRE = 3;
    public static final int CONSUME_LITRE_PER_KM = 4;
    public static final int CONSUME_LITRE_PER_MILE = 5;
    public static final int CONSUME_LITRE_PER_100MILES = 6;
    public static final int CONSUME_MILES_PER_LITRE = 7;
    public static final int CONSUME_US_GALLON_PER_KM = 8;
    public static final int CONSUME_US_GALLON_PER_100KM = 9;
    public static final int CONSUME_US_GALLON_PER_MILE = 10;
    public static final int CONSUME_US_GALLON_PER_100MILES = 11;
    public static final int CONSUME_KM_PER_US_GALLON = 12;
    public static final int CONSUME_UK_GALLON_PER_KM = 13;
    public static final int CONSUME_UK_GALLON_PER_100KM = 14;
    public static final int CONSUME_UK_GALLON_PER_MILE = 15;
    public static final int CONSUME_UK_GALLON_PER_100MILES = 16;
    public static final int CONSUME_KM_PER_UK_GALLON = 17;

    /**
     * Chart values are page positions: the other-costs chart fetches the cost-per-distance chart
     * from the chart adapter at CHART_COST_PER_DISTANCE. CHART_OTHER_COSTS is 6 and
     * CHART_TOTAL_COSTS is 7, the reverse of their order here.
     */
    public static final int CHART_FUEL_CONSUMPTION = 0;
    public static final int CHART_FUEL_PRICE = 1;
    public static final int CHART_FILLUP_COSTS = 2;
    public static final int CHART_ODOMETER = 3;
    public static final int CHART_FUEL_VOLUME = 4;
    public static final int CHART_COST_PER_DISTANCE = 5;
    public static final int CHART_TOTAL_COSTS = 7;
    public static final int CHART_OTHER_COSTS = 6;

    /**
     * Compared with Cost.intCostType when the other-costs chart sums each month, with one total
     * per code. A type outside 0 to 7 lands in no total.
     */
    public static final int COST_TYPE_ACCESSORIES = 0;
    public static final int COST_TYPE_FINES = 1;
    public static final int COST_TYPE_INSURANCE = 2;
    public static final int COST_TYPE_LICENSE = 3;
    public static final int COST_TYPE_MAINTENANCE = 4;
    public static final int COST_TYPE_PARKING = 5;
    public static final int COST_TYPE_REGISTRATION = 6;
    public static final int COST_TYPE_OTHER = 7;

    public static final int COMPARISON1_MTD = 0;
    public static final int COMPARISON1_QTD = 1;
    public static final int COMPARISON1_YTD = 2;
    public static final int COMPARISON1_EARLIEST_TO_DATE = 3;
    public static final int COMPARISON1_CUSTOM_TO_DATE = 4;
    public static final int COMPARISON1_LAST_MONTH = 5;
    public static final int COMPARISON1_LAST_QUARTER = 6;
    public static final int COMPARISON1_LAST_YEAR = 7;
    public static final int COMPARISON1_LAST_30_DAYS = 8;
    public static final int COMPARISON1_LAST_12_MONTH = 9;
    public static final int COMPARISON1_CUSTOM_DATES = 10;

    /**
     * The second comparison list puts the prior-year period at 0, so each period shared with the
     * first list is one higher here. For example, MTD is 0 in the first list and 1 in the second,
     * and custom dates are 10 and 11.
     */
    public static final int COMPARISON2_PRIOR_YEAR_PERIOD = 0;
    public static final int COMPARISON2_MTD = 1;
    public static final int COMPARISON2_QTD = 2;
    public static final int COMPARISON2_YTD = 3;
    public static final int COMPARISON2_EARLIEST_TO_DATE = 4;
    public static final int COMPARISON2_CUSTOM_TO_DATE = 5;
    public static final int COMPARISON2_LAST_MONTH = 6;
    public static final int COMPARISON2_LAST_QUARTER = 7;
    public static final int COMPARISON2_LAST_YEAR = 8;
    public static final int COMPARISON2_LAST_30_DAYS = 9;
    public static final int COMPARISON2_LAST_12_MONTH = 10;
    public static final int COMPARISON2_CUSTOM_DATES = 11;

    /**
     * Absolute paths that end in a slash. Import and export point to the same backup folder.
     */
    public static final String FILES_IMPORT_DIRECTORY = "/sdcard/carlogger/backup/";
    public static final String FILES_EXPORT_DIRECTORY = "/sdcard/carlogger/backup/";
    public static final String FILES_CSV_DIRECTORY = "/sdcard/carlogger/csv/";
    public static final String FILES_PDF_DIRECTORY = "/sdcard/carlogger/pdf/";

    /**
     * Export formats are distinct codes, 0 for CSV and 1 for PDF.
     */
    public static final int EXPORT_TYPE_CSV = 0;
    public static final int EXPORT_TYPE_PDF = 1;

}
