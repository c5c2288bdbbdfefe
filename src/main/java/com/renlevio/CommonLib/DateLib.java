package com.renlevio.CommonLib;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateLib {

	/**
	 * The device's zone as it is now (read from TimeZone each time, so a zone change is seen).
	 */
	public static DateTimeZone getCurrentDateTimeZone() {
		return DateTimeZone.forTimeZone(TimeZone.getDefault());
	}

	public static DateTime getCurrentDate() {
		return DateTime.now(getCurrentDateTimeZone());
	}

	/**
	 * ISO-8601 with milliseconds and offset, e.g. 2024-05-01T10:20:30.000+02:00. Null gives null.
	 */
	public static String dateToString(DateTime date) {
		if (date == null)
			return null;
		return ISODateTimeFormat.dateTime().print(date);
	}

	public static String getCurrentDateString() {
		return dateToString(getCurrentDate());
	}

	/**
	 * Parses ISO-8601, with or without fraction and offset; a space may stand for the 'T'. The
	 * offset in the text is kept; text without one is read in the current zone. Null, empty or
	 * unparsable text gives null, never an exception.
	 */
	public static DateTime dateStringToDateTime(String dateStr) {
		if (dateStr == null)
			return null;
		String str = dateStr.trim();
		if (str.length() == 0)
			return null;
		DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser()
				.withChronology(ISOChronology.getInstance(getCurrentDateTimeZone()))
				.withOffsetParsed();
		try {
			return parser.parseDateTime(str);
		} catch (Exception e) {
		}
		try {
			return parser.parseDateTime(str.replaceFirst(" ", "T"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 1 when first is after second, 0 when they are the same instant, -1 when before. A null
	 * counts as earlier than any date.
	 */
	public static int compareDateTime(DateTime first, DateTime second) {
		if (first == null || second == null)
			return first == second ? 0 : (first == null ? -1 : 1);
		return Integer.signum(first.compareTo(second));
	}

	/**
	 * The hours part of the current UTC offset. Both parts carry the offset's sign:
	 * -05:30 gives -5 and -30, +05:30 gives 5 and 30.
	 */
	public static int getHoursOffset() {
		return getOffsetMinutes() / 60;
	}

	public static int getMinuteOffset() {
		return getOffsetMinutes() % 60;
	}

	static int getOffsetMinutes() {
		return getCurrentDateTimeZone().getOffset(System.currentTimeMillis()) / 60000;
	}
}
