/*
 * Computes a score from standard and memory test item results. The numerator is correct answers
 * minus weighted penalties for incorrect and unanswered items. The denominator is time in seconds,
 * with time spent on non-correct items scaled by durationWeight. For each status the two lists are
 * filtered through TestResultFilterer and counted and timed together.
 */
package com.drasara.ixnonix.util;

import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;
import com.drasara.ixnonix.apis.APIConstants;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ScoreCalculator {

	private static BigDecimal durationSecondsForTestResultsWithStatus(ArrayList<TestItemResult> itemResults, ArrayList<MemoryTestItemResult> memoryItemResults, int status) {
		ArrayList<TestItemResult> filteredItemResults = TestResultFilterer.filterStandardTestResultsByStatus(itemResults, status);

		BigDecimal durationMilliseconds = new BigDecimal(0);

		for (TestItemResult itemResult : filteredItemResults) {
			durationMilliseconds = durationMilliseconds.add(new BigDecimal(itemResult.duration));
		}

		ArrayList<MemoryTestItemResult> filteredMemoryItemResults = TestResultFilterer.filterMemoryTestResultsByStatus(memoryItemResults, status);

		BigDecimal memoryDurationMilliseconds = new BigDecimal(0);

		for (MemoryTestItemResult memoryItemResult : filteredMemoryItemResults) {
			// A memory item's time is its memorise and select durations together: 1,500 ms and
			// 2,250 ms make 3,750 ms, which becomes 3.75 s after the division below.
			memoryDurationMilliseconds = memoryDurationMilliseconds.add(new BigDecimal(memoryItemResult.memoriseDuration + memoryItemResult.selectDuration));
		}

		// Dividing by 1000 always gives a terminating decimal, so this exact divide cannot throw.
		return durationMilliseconds.add(memoryDurationMilliseconds).divide(new BigDecimal(1000));
	}

	private static int numberOfTestsWithStatus(ArrayList<TestItemResult> itemResults, ArrayList<MemoryTestItemResult> memoryItemResults, int status) {
		ArrayList<TestItemResult> filteredItemResults = TestResultFilterer.filterStandardTestResultsByStatus(itemResults, status);
		ArrayList<MemoryTestItemResult> filteredMemoryItemResults = TestResultFilterer.filterMemoryTestResultsByStatus(memoryItemResults, status);
		return filteredItemResults.size() + filteredMemoryItemResults.size();
	}

	public static BigDecimal calculate(ArrayList<TestItemResult> testResult, ArrayList<MemoryTestItemResult> memoryTestResult, BigDecimal lambda, BigDecimal beta, BigDecimal durationWeight) {
		// Items with any other status count toward none of the three totals and add no time to the
		// denominator.
		BigDecimal numCorrectTests = new BigDecimal(numberOfTestsWithStatus(testResult, memoryTestResult, APIConstants.TEST_ITEM_RESULT_PASS));
		BigDecimal numTimedOutTests = new BigDecimal(numberOfTestsWithStatus(testResult, memoryTestResult, APIConstants.TEST_ITEM_RESULT_NOT_ANSWERED));
		BigDecimal numIncorrectTests = new BigDecimal(numberOfTestsWithStatus(testResult, memoryTestResult, APIConstants.TEST_ITEM_RESULT_FAILED));

		BigDecimal correctDurationTime = durationSecondsForTestResultsWithStatus(testResult, memoryTestResult, APIConstants.TEST_ITEM_RESULT_PASS);
		BigDecimal timedOutDurationTime = durationSecondsForTestResultsWithStatus(testResult, memoryTestResult, APIConstants.TEST_ITEM_RESULT_NOT_ANSWERED);
		BigDecimal incorrectDurationTime = durationSecondsForTestResultsWithStatus(testResult, memoryTestResult, APIConstants.TEST_ITEM_RESULT_FAILED);

		// Worked example: 10 correct, 2 incorrect, beta 0.5 and none timed out give a numerator
		// of 9. With 8 s correct, 2 s other time and weight 1, the denominator is 10, so the
		// result is 0.9.
		BigDecimal uncodedNumerator = numCorrectTests.subtract(numIncorrectTests.multiply(beta).add(numTimedOutTests.multiply(lambda)));
		BigDecimal uncodedDenominator = correctDurationTime.add(incorrectDurationTime.add(timedOutDurationTime).multiply(durationWeight));
		BigDecimal ans;

		try {
			// divide without a scale throws ArithmeticException when the quotient does not
			// terminate, such as 1 / 3, which the fallback turns into 0.33333333. A zero
			// denominator also throws, and the rounded retry throws again, so a result set with no
			// recorded time makes calculate throw.
			ans = uncodedNumerator.divide(uncodedDenominator);
		} catch (ArithmeticException e) {
			// Non-terminating result: round to 8 decimal places
			ans = uncodedNumerator.divide(uncodedDenominator, 8, BigDecimal.ROUND_HALF_UP);
		}

		return ans;
	}

}
