/*
 * Selects the items whose result field equals a given status code, with one method per result
 * type, and returns a new list in input order.
 */
package com.drasara.ixnonix.util;

import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;

import java.util.ArrayList;

public class TestResultFilterer {

	public static ArrayList<TestItemResult> filterStandardTestResultsByStatus(ArrayList<TestItemResult> itemResults, int status) {
		ArrayList<TestItemResult> filteredItemResults = new ArrayList<TestItemResult>();
		// The input list is not changed. An empty input gives an empty list, and a null list
		// throws NullPointerException from the loop.
		for (TestItemResult itemResult : itemResults) {
			if (itemResult.result == status) filteredItemResults.add(itemResult);
		}
		return filteredItemResults;
	}

	public static ArrayList<MemoryTestItemResult> filterMemoryTestResultsByStatus(ArrayList<MemoryTestItemResult> itemResults, int status) {
		ArrayList<MemoryTestItemResult> filteredItemResults = new ArrayList<MemoryTestItemResult>();
		for (MemoryTestItemResult itemResult : itemResults) {
			if (itemResult.result == status) filteredItemResults.add(itemResult);
		}
		return filteredItemResults;
	}

}
