/*
 * Holds the Prism values of a test result and turns its counter-measure list into separate lists
 * of ids and descriptions that share the same order.
 */
package com.rennoza.serviceclasses.results;

import com.drasara.ixnonix.util.CounterMeasure;

import java.util.ArrayList;

//Prism part of a test result: fatigue status, accept count and counter measures
public class PrismTestResult {
	private boolean isValid;
	private int fatigueStatus;
	private int acceptCount;
	private ArrayList<CounterMeasure> counterMeasures;
	
	public PrismTestResult(int fatigueStatus, int acceptCount, ArrayList<CounterMeasure> counterMeasures) {
		this.fatigueStatus = fatigueStatus;
		this.acceptCount = acceptCount;
		this.counterMeasures = counterMeasures;
		this.isValid = true;
	}
	
	public PrismTestResult() {
		// The no-argument form marks the result invalid and leaves counterMeasures null and
		// fatigueStatus and acceptCount at 0, so the two counter-measure getters need a valid
		// instance.
		this.isValid = false;
	}
	
	public int getFatigueStatus() {
		return this.fatigueStatus;
	}
	
	public int getAcceptCount() {
		return this.acceptCount;
	}
	
	public ArrayList<String> getCounterMeasureDescriptions() {
		ArrayList<String> descriptions = new ArrayList<String>();
		for (CounterMeasure m : this.counterMeasures) {
			descriptions.add(m.description);
		}
		return descriptions;
	}
	
	/**
	 * Builds a new list on each call in the same order as getCounterMeasureDescriptions, so index
	 * 1 in both lists refers to the second counter measure.
	 */
	public ArrayList<Integer> getCounterMeasureIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (CounterMeasure m : this.counterMeasures) {
			ids.add(m.id);
		}
		return ids;
	}
	
	
	public boolean isValid() {
		return this.isValid;
	}
}
