/*
 * Turns Joda DateTime values and strings into display text and ISO text. Zones come from
 * DateLib.getCurrentDateTimeZone, and display patterns come from the two format getters, which
 * depend on the Android API level. Null dates give "-" for display and "" for ISO output instead
 * of throwing.
 */
package com.drasara.ixnonix.util;

import android.os.Build;
import android.text.format.DateFormat;

import com.renlevio.CommonLib.DateLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class DateUtil {

	public static String getFormatDateString(DateTime d) {
		if (d == null)
		{
			return "-";
		}

		d =  d.withZone(DateLib.getCurrentDateTimeZone());
		SimpleDateFormat format = new SimpleDateFormat(getDateFormat(Locale.getDefault()));
		return format.format(d.toDate());
	}

	public static String getFormatTimeString(Date d) {

		SimpleDateFormat format = new SimpleDateFormat(getTimeFormat(Locale.getDefault()));
		return format.format(d);
    }

	/**
	 * Returns a pattern, not a formatted time. SimpleDateFormat understands the letter X only from
	 * API 24, so older levels use Z, which prints the offset without a colon (+0100 rather than
	 * +01:00).
	 */
	public static String getFullTimeStamp() {
        if (Build.VERSION.SDK_INT >= 24)
            return "yyyy-MM-dd'T'HH:mm:ssXXX";
        else
            return "yyyy-MM-dd'T'HH:mm:ssZZZ";
    }

	public static String getDateFormat(Locale locale) {

		// getBestDateTimePattern reorders the day, month and year fields for the locale, so a US
		// locale puts the month first.
		if (Build.VERSION.SDK_INT >= 18)
			return DateFormat.getBestDateTimePattern(locale, "dd/MM/yyyy");

		//Assume pre-API 18 will be dd/MM/yyyy
		else
			return "dd/MM/yyyy";
	}

	public static String getTimeFormat(Locale locale) {
		//Assume 12 hour format
		return "hh:mm aa";
	}

	public static DateTime parseIsoDateString(String isodate)
	{
		if (isodate == null)
			return null;
		DateTime ret = null;
		// Exceptions from both attempts are swallowed; null comes back only when the Joda ISO
		// parse and the DateLib parse both fail.
		try {
			ret = new DateTime(isodate, DateLib.getCurrentDateTimeZone());
		} catch (Exception e) {

		}

		if (ret == null)
		{
			try {
				ret = DateLib.dateStringToDateTime(isodate);
			} catch (Exception e){

			}
		}
		return ret;
	}

	public static String dateTimeToIsoString(DateTime date)
	{
		if (date == null)
			return "";
		return date.withZone(DateLib.getCurrentDateTimeZone()).toString();
	}

	public static String dateToTimeString(DateTime date)
{

	if (date == null)
	{
		return "-";
	}

	date =  date.withZone(DateLib.getCurrentDateTimeZone());
	return getFormatTimeString(date.toDate());
}
}
