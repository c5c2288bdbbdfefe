/*
 * Builds test and memory results from JSON, then checks the weighted score ScoreCalculator gives
 * for a mix of correct, wrong and unanswered items.
 */
package com.drasara.ixnonix.util;

import static org.junit.Assert.assertEquals;

import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScoreCalculatorTest {

	/**
	 * Each JSON object becomes one result through its JSONObject constructor, kept in array order.
	 * items and memoryItems differ only in the result type they build.
	 */
	static ArrayList<TestItemResult> items(String json) throws Exception {
		ArrayList<TestItemResult> list = new ArrayList<>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) list.add(new TestItemResult(array.getJSONObject(i)));
		return list;
	}

	static ArrayList<MemoryTestItemResult> memoryItems(String json) throws Exception {
		ArrayList<MemoryTestItemResult> list = new ArrayList<>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) list.add(new MemoryTestItemResult(array.getJSONObject(i)));
		return list;
	}

	@Test
	public void wrongAndUnansweredItemsArePenalisedByTheirOwnWeights() throws Exception {
		// 3 correct (2 s, 1 s, 1 s), one wrong (10102, 1 s), one not answered (10103, 4 s) and a correct memory item (1.5 + 0.5 s).
		ArrayList<TestItemResult> results = items("[{Result:10101,Duration:2000,Bin:101},{Result:10101,Duration:1000,Bin:201},"
				+ "{Result:10101,Duration:1000,Bin:202},{Result:10102,Duration:1000,Bin:102},{Result:10103,Duration:4000,Bin:203}]");
		ArrayList<MemoryTestItemResult> memory = memoryItems("[{Result:10101,MemoriseDuration:1500,SelectDuration:500}]");
		// lambda weighs 10103, beta weighs 10102: (4 - (1 x 0.5 + 1 x 0.25)) / (6 + 5 x 0.2) = 3.25 / 7
		BigDecimal score = ScoreCalculator.calculate(results, memory, new BigDecimal("0.25"), new BigDecimal("0.5"), new BigDecimal("0.2"));
		// 3.25 / 7 is 0.4642857142..., and the expected value has eight decimal places.
		// BigDecimal.equals also compares scale, so the result must come back cut to exactly eight
		// places; the ninth digit is 4, so it rounds down.
		assertEquals(new BigDecimal("0.46428571"), score);
	}
}
