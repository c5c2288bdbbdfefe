/*
 * Checks how a test answer's text maps to a result code and a correct flag. It also checks that
 * timer text parses the same under a locale whose decimal separator is a comma.
 */
package com.drasara.ixnonix.util;

import com.drasara.ixnonix.TestScore;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppUtilsTest {

	@Test
	public void answersGiveTheServersResultCodesAndTheTimerReadsTheSameInAnyLocale() {
		TestScore score = new TestScore();
		score.answer = "CORRECT!";
		assertEquals(10101, AppUtils.getResultCode(score));
		assertTrue(AppUtils.getResultCorrect(score));
		score.answer = "INCORRECT!";
		assertEquals(10102, AppUtils.getResultCode(score));
		assertFalse(AppUtils.getResultCorrect(score));
		// A missing answer gets its own code, separate from the code for a wrong one.
		score.answer = null;
		assertEquals(10103, AppUtils.getResultCode(score));

		Locale deviceLocale = Locale.getDefault();
		// The default locale is shared by the whole JVM, so it is put back in finally for later
		// tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The test screen writes its timer as "seconds.hundredths" and reads it back for the answer's duration.
			assertEquals(3450, (short) (AppUtils.parseFloat("03.45") * 1000));
			// The timer's blank text parses to exactly zero, with no exception.
			assertEquals(0, AppUtils.parseFloat("--.--"), 0);
		} finally {
			Locale.setDefault(deviceLocale);
		}
	}
}
