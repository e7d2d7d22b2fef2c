/*
 * Static helpers shared across the app: date arithmetic and formatting, rounding, currency and
 * unit preferences, and lookup of the current vehicle. Unit and currency settings live in the
 * default shared preferences as strings, while the current vehicle id is an int under DefaultCarId
 * in a separate preferences file named by getSettingsFileName. getCurrentVehicleId and
 * getCurrentVehicleName both fall back to the first vehicle in the Cars list when no id is stored.
 * getEarlierDate builds on getCurrentVehicleId to compare fill-up and cost dates for that vehicle,
 * and static map URLs are built from raw coordinates.
 */
package com.jalneren.autoexpenselog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utilities {

    /**
     * Both this flag and isAndroidMarket return a fixed constant with no runtime check.
     */
    public static Boolean isTest() {
        return false;
    }

    public static Boolean isAndroidMarket() { return true; }

    /**
     * True only when the package com.jalneren.autoexpenselogkey is installed. getPackageInfo
     * throws NameNotFoundException for a missing package, which maps to false.
     */
    public static Boolean isKeyInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        Boolean isInstalled;
        try {
            PackageInfo info = pm.getPackageInfo("com.jalneren.autoexpenselogkey", 0);
            isInstalled = info != null;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static int FRAGMENT_NONE = -1;
    public static int FRAGMENT_ENTRIES = 1;
    public static int FRAGMENT_REPORTS = 2;
    public static int FRAGMENT_CHARTS = 3;
    public static int FRAGMENT_ABOUT = 4;

    public static int FRAGMENT_VEHICLES = 0;
    /**
     * ADD_VEHICLE is the request code Vehicles passes to startActivityForResult both for adding
     * and for editing a vehicle, so a result handler cannot tell the two apart by code alone.
     */
    public static int ADD_VEHICLE = 11;
    public static int ADD_FILLUP = 21;
    public static int ADD_COST = 31;

    public static double RoundTo2Decimals(double val)
    {
        // new BigDecimal(double) takes the exact binary value of val, then setScale rounds it to
        // two places with HALF_UP; for example 12.3456 becomes 12.35 and -1.234 becomes -1.23.
        BigDecimal bd = new BigDecimal(val);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Changes the passed Date in place and returns that same object, so the caller's value is
     * altered too; hours, minutes and seconds become zero in the default time zone while
     * milliseconds are kept.
     */
    public static Date startOfDate(Date date) {
        date.setMinutes(0);
        date.setHours(0);
        date.setSeconds(0);
        return date;
    }

    /**
     * Calendar.getInstance uses the default time zone and locale, so field reads on the result
     * follow the device settings.
     */
    public static Calendar DateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Month comes first only for locales whose ISO3 country is CAN or USA; every other country
     * gets day first.
     */
    public static String chartDateFormat(Context context) {
        if (!context.getResources().getConfiguration().locale.getISO3Country().equals("CAN") && !context.getResources().getConfiguration().locale.getISO3Country().equals("USA")) {
            return "dd MMM";
        } else {
            return "MMM dd";
        }
    }
    /**
     * The add helpers share one pattern: copy the time into a fresh Calendar, let Calendar.add
     * roll the field with carry, and return a new Date, leaving the argument untouched; a negative
     * value moves back. For instance, adding one month to the 31st of a month lands on the 30th
     * when the next month has 30 days. A null value throws on unboxing.
     */
    public static Date addYears(Date date, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, value);
        return cal.getTime();
    }

    public static Date addMinutes(Date date, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, value);
        return cal.getTime();
    }

    public static Date addMonths(Date date, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, value);
        return cal.getTime();
    }

    public static Date addDays(Date date, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, value);
        return cal.getTime();
    }

    public static Date addSeconds(Date date, Integer value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, value);
        return cal.getTime();
    }

    /**
     * Returns a copy of the earlier of the current vehicle's earliest fill-up and earliest cost
     * dates; on a tie the cost date wins because the test is strictly less than. Because the
     * result is a clone, mutating it, as startOfDate does, leaves the Date objects returned by
     * Fillup and Cost unchanged.
     */
    public static Date getEarlierDate(Context currentContext) {
        Date PrecursorDate=new Date();
        Date FillupDate=new Date();
        Date CostDate=new Date();
        Fillup oFillup = new Fillup(currentContext);
        Cost oCost = new Cost(currentContext);
        // The Date values created above are replaced here, and getCurrentVehicleId is read twice,
        // once for each query.
        FillupDate =  oFillup.getEarliestFillDate(Utilities.getCurrentVehicleId(currentContext));
        CostDate =  oCost.getEarliestCostDate(Utilities.getCurrentVehicleId(currentContext));

        if (FillupDate.getTime() < CostDate.getTime()) {
            PrecursorDate = (Date) FillupDate.clone();
        } else {
            PrecursorDate = (Date) CostDate.clone();
        }

        return PrecursorDate;
    }

    public static String monthYearFormat(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
        return simpleDateFormat.format(date);
    }

    /**
     * Two-digit year and abbreviated month name in the default locale, the same pattern
     * convertEpochToFormattedDate uses.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy");
        return simpleDateFormat.format(date);
    }

    /**
     * is24HourFormat follows the device clock setting: 12-hour output uses an unpadded hour plus
     * an AM/PM marker, 24-hour output uses H with no leading zero, so nine in the evening prints
     * as 9:05 PM or 21:05.
     */
    public static String formatDateTime(Context context, Date date) {
        SimpleDateFormat simpleDateFormat;
        if (!DateFormat.is24HourFormat(context)) {
            simpleDateFormat = new SimpleDateFormat("dd-MMM-yy, h:mm a");
        } else {
            simpleDateFormat = new SimpleDateFormat("dd-MMM-yy, H:mm");
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Any exception while reading the locale drops to the same day-first pattern used for
     * countries other than CAN and USA.
     */
    public static String formatFullDateLong(Context context, Date Date) {
        SimpleDateFormat sdf;
        try {
            if (!context.getResources().getConfiguration().locale.getISO3Country().equals("CAN") && !context.getResources().getConfiguration().locale.getISO3Country().equals("USA")) {
                sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");
            } else {
                sdf = new SimpleDateFormat("EEEE MMMM dd, yyyy");
            }
        } catch (Exception ex) {
            sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");
        }

        return sdf.format(Date);
    }

    /**
     * Returns "$" both when prefCurrency is unset and when reading the preferences throws.
     */
    public static String getUserCurrency(Context context) {
        String prefValue;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefValue = prefs.getString("prefCurrency", "$");
        }
        catch(Exception ex) {
            prefValue = "$";
        }

        return prefValue;
    }

    /**
     * Unit preferences are stored as strings, so the getters parse them with Integer.valueOf; a
     * stored value that is not a whole number throws NumberFormatException, and an unset key
     * yields 1. The setters write the same string form with commit, which writes synchronously
     * before returning.
     */
    public static Integer getUserFuelConsumption(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefValue = prefs.getString("prefConsumption", "1");
        Integer intValue=Integer.valueOf(prefValue);
        return intValue;
    }

    public static void setUserFuelConsumption(Context context, Integer value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefConsumption",  value.toString());
        editor.commit();
    }

    public static Integer getUserDistance(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefValue = prefs.getString("prefDistances", "1");
        Integer intValue=Integer.valueOf(prefValue);
        return intValue;
    }

    public static void setUserDistance(Context context, Integer value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefDistances",  value.toString());
        editor.commit();
    }

    public static Integer getUserVolume(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefValue = prefs.getString("prefVolume", "1");
        Integer intValue=Integer.valueOf(prefValue);
        return intValue;
    }

    /**
     * The stored volume value is used as an index into R.array.volume_array, so it must lie within
     * that array's bounds or an ArrayIndexOutOfBoundsException follows; with the default of 1 it
     * returns the second entry.
     */
    public static String getUserVolumeDesc(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefValue = prefs.getString("prefVolume", "1");
        Integer intValue=Integer.valueOf(prefValue);
        return context.getResources().getStringArray(R.array.volume_array)[intValue];
    }

    public static void setUserVolume(Context context, Integer value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefVolume",  value.toString());
        editor.commit();
    }

    public static Long convertDateToEpoch(java.util.Date date) {
        return date.getTime();
    }

    /**
     * A zero or negative epoch is replaced by the current time, so the epoch origin is never
     * printed; a null epoch throws on unboxing. The 2 variant differs only in its pattern.
     */
    public static String convertEpochToFormattedDate(Long epoch) {
        java.util.Date date = new java.util.Date();

        if (epoch <= 0) {
            epoch = System.currentTimeMillis();
        }

        date.setTime(epoch);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy");
        return simpleDateFormat.format(date);
    }

    public static String convertEpochToFormattedDate2(Long epoch) {
        java.util.Date date = new java.util.Date();

        if (epoch <= 0) {
            epoch = System.currentTimeMillis();
        }

        date.setTime(epoch);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy");
        return simpleDateFormat.format(date);
    }

    /**
     * Unlike the formatters, this survives a null epoch: the NullPointerException from unboxing in
     * the comparison is caught, and the Date created above, holding the current time, is returned.
     */
    public static java.util.Date convertEpochToDate(Long epoch) {
        java.util.Date date = new java.util.Date();

        try {
            if (epoch <= 0) {
                epoch = System.currentTimeMillis();
            }
            date.setTime(epoch);
        } catch (Exception ex) {
        }
        return date;
    }

    public static String getUserCountryCode(Context context)
    {
        return context.getResources().getConfiguration().locale.getISO3Country();
    }

    /**
     * The default argument to getInt is computed even when DefaultCarId is stored, so a Cars list
     * is built on every call. If that list has no vehicles, vehicles[0] throws and the method
     * returns 0, as it does for any other exception.
     */
    public static Integer getCurrentVehicleId(Context context) {
        Integer intResult;

        SharedPreferences settings = null;
        try {
            settings = context.getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
            Cars carsAdapter = new Cars(context);
            intResult = settings.getInt("DefaultCarId", carsAdapter.vehicles[0].intVehicleId);
        } catch(Exception ex) {
            intResult=0;
        }

        return intResult;
    }

    /**
     * Uses the same lookup as getCurrentVehicleId, then loads that Vehicle and joins the trimmed
     * year, make and model with single spaces; any failure, such as a null field, yields an empty
     * string.
     */
    public static String getCurrentVehicleName(Context context) {
        String strResult="";

        SharedPreferences settings = null;
        try {
            settings = context.getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
            Cars carsAdapter = new Cars(context);
            Vehicle vehicle = new Vehicle(context, settings.getInt("DefaultCarId", carsAdapter.vehicles[0].intVehicleId));

            strResult = vehicle.year.trim() + " " + vehicle.make.trim() + " " + vehicle.model.trim();
        } catch(Exception ex) {
            strResult="";
        }

        return strResult;
    }

    /**
     * Parameters arrive as lng, lat, but the URL puts lat first, as the center and markers
     * parameters expect. %7C is the URL-encoded pipe that separates the marker style from its
     * location. The small map is 150x150 at zoom 16.
     */
    public static String getStaticMapURL(double lng, double lat) {
        String strURL = "http://maps.googleapis.com/maps/api/staticmap?center=";
        strURL = strURL + String.valueOf(lat) + "," + String.valueOf(lng) + "&zoom=16&size=150x150&sensor=false";
         strURL = strURL + "&markers=color:green%7C" + String.valueOf(lat) + "," + String.valueOf(lng);
        return strURL;
    }

    /**
     * Same URL as getStaticMapURL but 250x150 at zoom 15 with scale=2, which doubles the pixel
     * size of the returned image.
     */
    public static String getLargeStaticMapURL(double lng, double lat) {
        String strURL = "http://maps.googleapis.com/maps/api/staticmap?center=";
        strURL = strURL + String.valueOf(lat) + "," + String.valueOf(lng) + "&zoom=15&size=250x150&sensor=false&scale=2";
        strURL = strURL + "&markers=color:green%7C" + String.valueOf(lat) + "," + String.valueOf(lng);
        return strURL;
    }

    /**
     * Name of the preferences file holding DefaultCarId. getCurrentVehicleId,
     * getCurrentVehicleName and the Vehicles fragment all open it through this method, so they
     * share one store.
     */
    public static String getSettingsFileName() {
        return "AutoExpenseLogPrefsFile";
    }
}
