/*
 * Checks the impairment status worked out from a baseline, a score, the previous status and its
 * time, and a baseline config whose retest window is one hour.
 */
package com.drasara.ixnonix.util;

import static org.junit.Assert.assertEquals;

import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ImpairmentStatusCalculatorTest {

	@Test
	public void aRetestSoonAfterAFailNeedsTheHigherScore() throws Exception {
		// Baseline 1: the first test passes from 0.8, a retest within the hour after a fail from 0.9.
		GetCurrentBaselineResult config = new GetCurrentBaselineResult(new JSONObject(
				"{FirstTestBaseLineDifference:'0.2',SecondTestBaseLineDifference:'-0.1',TestWindowMilliseconds:3600000}"));
		DateTime now = DateTime.now();
		BigDecimal baseline = BigDecimal.ONE, score = new BigDecimal("0.85");
		assertEquals(101102, new ImpairmentStatusCalculator(now, baseline, score, 0, null, config).calculateStatus());
		// An earlier fail exactly one hour ago is still inside the window, so 0.85 falls short of
		// the retest mark. At two hours ago it is outside, and the first-test mark applies again.
		assertEquals(101101, new ImpairmentStatusCalculator(now, baseline, score, 101101, now.minusHours(1), config).calculateStatus());
		assertEquals(101102, new ImpairmentStatusCalculator(now, baseline, score, 101101, now.minusHours(2), config).calculateStatus());
		// A score equal to the retest mark passes.
		assertEquals(101102, new ImpairmentStatusCalculator(now, baseline, new BigDecimal("0.9"), 101101, now, config).calculateStatus());
		// A lower default minimum wins; without a baseline there is no status.
		config.minPassScore = new BigDecimal("0.5");
		assertEquals(101102, new ImpairmentStatusCalculator(now, baseline, new BigDecimal("0.5"), 101101, now, config).calculateStatus());
		// With a null baseline the status gets its own code, whatever the score.
		assertEquals(101103, new ImpairmentStatusCalculator(now, null, score, 0, null, config).calculateStatus());
	}
}
