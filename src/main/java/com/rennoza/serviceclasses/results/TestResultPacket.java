package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultPacket extends WebServiceResultPacket {

	public TestResultPacket(JSONObject result) throws JSONException
	{
		super(result);
		
		if (result != null)
		{
			// Parse the test results.
			if (!result.isNull("TestResults"))
			{
				JSONArray testR = result.getJSONArray("TestResults");
				// testResults stays null unless TestResults is present; each element is passed to
				// EmployeeTestResult as is.
				this.testResults = new ArrayList<EmployeeTestResult>();
				
				for (int i = 0; i < testR.length(); i++) {
					JSONObject tR = testR.getJSONObject(i);
					EmployeeTestResult tRP = new EmployeeTestResult(tR);
					
					this.testResults.add(tRP);
				}
			}
			
			// Absent keys keep Java defaults: isSuccessful false, fatigueStatus and acceptCount 0,
			// so a reported 0 cannot be told apart from a missing value.
			if (!result.isNull("IsSuccessful"))
				this.isSuccessful = result.getBoolean("IsSuccessful");
			
			if (!result.isNull("FatigueStatus"))
				this.fatigueStatus = result.getInt("FatigueStatus");
			
			// Parse the counter measures.
			if (!result.isNull("CounterMeasures"))
			{
				JSONObject cMeasures = result.getJSONObject("CounterMeasures");
				
				
				if (!cMeasures.isNull("AcceptCount"))
					this.acceptCount = cMeasures.getInt("AcceptCount");
				
				// The nested object reuses the key CounterMeasures for its message array;
				// counterMeasures stays null if that inner key is absent or null.
				if (!cMeasures.isNull("CounterMeasures"))
				{
					JSONArray countMess = cMeasures.getJSONArray("CounterMeasures");
					this.counterMeasures = new ArrayList<String>();
					
					for (int i = 0; i < countMess.length(); i++) {
						this.counterMeasures.add(countMess.getString(i));
					}
				}
			}
			
		}
	}
	
	public TestResultPacket()
	{
		super();
	}
	
	/**
	 * A list of results for each test.
	 */
	public ArrayList<EmployeeTestResult> testResults;
	
	/**
	 * The users fatigue status as an integer code.
	 */
	private int fatigueStatus;
	
	/**
	 * The accept count reported with the counter measures.
	 */
	private int acceptCount;
	
	/**
	 * True if the test was reported as successful.
	 */
	private boolean isSuccessful;
	
	/**
	 * A list of counter measure messages.
	 */
	private ArrayList<String> counterMeasures;

	public int getFatigueStatus() {
		return fatigueStatus;
	}

	public int getAcceptCount() {
		return acceptCount;
	}

	public boolean getIsSuccessful() {
		return isSuccessful;
	}

	public ArrayList<String> getCounterMeasures() {
		return counterMeasures;
	}
}
