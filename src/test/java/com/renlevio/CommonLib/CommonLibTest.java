/*
 * Checks that DateLib's date strings and GsonHelper's JSON both read back as written, under a
 * fixed device time zone of +05:30. It also checks that unreadable input comes back as null rather
 * than throwing.
 */
package com.renlevio.CommonLib;

import com.rennoza.serviceclasses.TestItem;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommonLibTest {

	@Test
	public void dateStringsReadBackAsWritten() {
		TimeZone deviceZone = TimeZone.getDefault();
		// The default zone is shared by the whole JVM. A half-hour zone makes the hour and minute
		// offsets below differ, and finally restores the device zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// A test's start time as the offline result stores it, and read back when it is scored.
			DateTime start = new DateTime(2024, 5, 1, 10, 20, 30, 120, DateTimeZone.forOffsetHours(2));
			String written = DateLib.dateToString(start);
			// The written form keeps the milliseconds and the time's own offset, not the device
			// zone, so reading it back gives the same instant and the same text.
			assertEquals("2024-05-01T10:20:30.120+02:00", written);
			DateTime read = DateLib.dateStringToDateTime(written);
			assertEquals(start.getMillis(), read.getMillis());
			assertEquals(written, DateLib.dateToString(read));
			// The cache stamps rows with the current date and reads it back to see if they are stale.
			DateTime stamp = DateLib.dateStringToDateTime(DateLib.getCurrentDateString());
			// The current-date string is taken a moment before the clock is read, so it is only
			// checked to be within five seconds.
			assertTrue(Math.abs(stamp.getMillis() - System.currentTimeMillis()) < 5000);
			assertEquals(0, DateLib.compareDateTime(read, start));
			assertEquals(1, DateLib.compareDateTime(stamp, read));
			// compareDateTime returns -1 when its first argument is null.
			assertEquals(-1, DateLib.compareDateTime(null, read));
			// The server's forms: UTC, and without an offset (read in the device zone, +05:30 here).
			assertEquals(new DateTime(2024, 5, 3, 7, 2, 11, DateTimeZone.UTC).getMillis(),
					DateLib.dateStringToDateTime("2024-05-03T07:02:11Z").getMillis());
			// Text without an offset is taken as device-zone time, so it comes back with +05:30.
			assertEquals("2024-05-03T07:02:11.000+05:30", DateLib.dateToString(DateLib.dateStringToDateTime("2024-05-03 07:02:11")));
			assertEquals(5, DateLib.getHoursOffset());
			assertEquals(30, DateLib.getMinuteOffset());
			// Null, empty, blank, words, and an out-of-range month and day each read as null.
			for (String bad : Arrays.asList(null, "", "  ", "yesterday", "2024-13-45T10:00:00"))
				assertNull(bad, DateLib.dateStringToDateTime(bad));
			assertNull(DateLib.dateToString(null));
		} finally {
			TimeZone.setDefault(deviceZone);
		}
	}

	@Test
	public void gsonReadsBackWhatItWrites() {
		// A test as it is cached, and the baseline whose scoring values must keep every digit.
		LoadNewTestPageResult test = new LoadNewTestPageResult();
		test.testKey = 7;
		test.pageContent = new ArrayList<>(Arrays.asList(101801, 101802));
		test.testItems = new ArrayList<>();
		test.testItems.add(new TestItem());
		test.testItems.get(0).differentShape = 164;
		// A write then a read through Gson must keep the key, the page content list and a nested
		// test item's field.
		LoadNewTestPageResult testRead = GsonHelper.objectFromString(GsonHelper.stringFromObjectNoPolicy(test), LoadNewTestPageResult.class);
		assertEquals(7, testRead.testKey);
		assertEquals(test.pageContent, testRead.pageContent);
		assertEquals(164, testRead.testItems.get(0).differentShape);

		GetCurrentBaselineResult baseline = new GetCurrentBaselineResult();
		baseline.scoringPT = new BigDecimal("0.123456789012345678");
		baseline.isSuccessful = true;
		GetCurrentBaselineResult baselineRead = GsonHelper.objectFromString(GsonHelper.stringFromObjectNoPolicy(baseline), GetCurrentBaselineResult.class);
		// BigDecimal.equals compares scale too, so all eighteen decimal places must come back
		// unchanged.
		assertEquals(baseline.scoringPT, baselineRead.scoringPT);
		assertTrue(baselineRead.isSuccessful);

		// Truncated JSON, an array where an object is expected, and text in a number field each
		// give null.
		for (String bad : Arrays.asList(null, "", "{\"testKey\":", "[1,2]", "{\"testKey\":\"seven\"}"))
			assertNull(bad, GsonHelper.objectFromString(bad, LoadNewTestPageResult.class));
	}
}
