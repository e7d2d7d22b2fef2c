/*
 * Static date helpers built on java.util.Date, where the year counts from 1900 and months start at
 * zero. They turn text dates like 05-Mar-2016 into epoch milliseconds, give a month's short name,
 * and add months or days to a copy of a date.
 */
package com.jalneren.autoexpenselog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil 
{
	/**
	 * The pattern is chosen by length: 05-Mar-2016 (11 characters) uses dd-MMM-yyyy and 05-Mar-16
	 * (9) uses dd-MMM-yy. If parsing fails, the trace is printed and the current time is returned.
	 */
	public static Long convertStringDateToEpoch(String strIn)
	{
		DateFormat formatter;
		if (strIn.length() > 9)
		{
			formatter = new SimpleDateFormat("dd-MMM-yyyy");
		}
		else 
		{
			formatter = new SimpleDateFormat("dd-MMM-yy");
		}
		
		Date date = new Date();
		try 
		{
			date = formatter.parse(strIn);
			if (strIn.length() > 9)
			{
				// A negative year offset means a year before 1900: 05-Mar-0016 gives 16 - 1900 =
				// -1884, and adding 2000 gives 116, which is 2016.
				if (date.getYear() < 0)
				{
					date.setYear(date.getYear() + 2000);
				}
			}
		} catch (ParseException e) 
		{
			
					e.printStackTrace();
		}
		
		return date.getTime();
		
	}

    public static Long convertStringDateToEpoch_old(String strIn)
    {
        DateFormat formatter;

        formatter = new SimpleDateFormat("dd-MMM-yyyy");


        Date date = new Date();
        try
        {
            date = formatter.parse(strIn);
            if (date.getYear() < 0)
            {
                date.setYear(date.getYear() + 2000);
            }
            // Date Parser automatically reduces year by 1900, so need to correct for this
            if (date.getYear() < 1900)
            {
                date.setYear(date.getYear() + 1900);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static String getMonthName(int intMonth)
    {
    	Date date = new Date();
    	// Day 1 is set before the month so that, on the 31st, moving to a shorter month does not
    	// roll into the next one; the current year is used.
    	date.setDate(1);
    	date.setMonth(intMonth);
		SimpleDateFormat simpleDated = new SimpleDateFormat("MMM");
		String monthName = simpleDated.format(date);
		return monthName;
    }

    public static Date addMonthsToDate(Date date, int intMonths)
    {

        Date newDate = (Date) date.clone();

        if (intMonths != 0) {

            int nMonth = date.getMonth();
            int nYear = date.getYear();

            // Calculate new date
            int nTotalMonths = nYear * 12 + nMonth + intMonths;
            nYear = nTotalMonths / 12;
            nMonth = nTotalMonths - nYear * 12;

            // Update the Dates Values; a day past the new month's end becomes its last day
            newDate.setDate(Math.min(date.getDate(), new Date(nYear, nMonth + 1, 0).getDate()));
            newDate.setMonth(nMonth);
            newDate.setYear(nYear);

        }

        return newDate;
    }
    
    public static Date addDaysToDate(Date date, int intDays)
    {

        Date newDate = (Date) date.clone();

        if (intDays != 0)
        {

        	// Calendar.add carries across month and year ends, so 31 Jan plus 1 day gives 1 Feb;
        	// with zero days a copy of the input is returned.
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTime(date);
            calendar.add(Calendar.DATE, intDays);
            newDate = calendar.getTime();        
        }

        return newDate;
    }
    
}
