/*
 * Reads a test-results reply into status codes, a percentage, a history list and test counts after
 * the base packet constructor has handled the JSON object. Each key is copied only when it is
 * present and non-null, and missing integers and booleans keep their defaults of 0 and false.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.EmployeeTestResult;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTestResultsPageResult extends WebServiceResultPacket
{
	public int impairmentStatus;
	public boolean showStatus;
	public int abortReason;
	public BigDecimal percentageResult;
	public ArrayList<EmployeeTestResult> testHistory;
	public int completedTests;
	public int minimumTestsForBaseline;

	//////////////////////////////////////////////////////////////////////////
	public LoadTestResultsPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("ImpairmentStatus")==false)
				impairmentStatus = jObject.getInt("ImpairmentStatus");

			if(jObject.isNull("ShowStatus")==false)
				showStatus = jObject.getBoolean("ShowStatus");

			if(jObject.isNull("AbortReason")==false)
				abortReason = jObject.getInt("AbortReason");

			// PercentageResult is parsed from its string form into BigDecimal, so a value such as
			// "87.5" keeps its exact digits; non-numeric text throws NumberFormatException.
			if(jObject.isNull("PercentageResult")==false)
				percentageResult = new BigDecimal(jObject.getString("PercentageResult"));

			if(jObject.isNull("TestHistory")==false)
			{
				JSONArray arr = jObject.getJSONArray("TestHistory");
				// One EmployeeTestResult is built per array element, in array order, and an absent
				// TestHistory leaves the list null.
				testHistory = new ArrayList<EmployeeTestResult>();
				
				for(int i=0;i<arr.length();i++)
				{
					EmployeeTestResult iEmployeeTestResult = new EmployeeTestResult(arr.getJSONObject(i));
					testHistory.add(iEmployeeTestResult);
				}
			}
			
			if(jObject.isNull("CompletedTests")==false)
				completedTests = jObject.getInt("CompletedTests");
			
			if(jObject.isNull("MinimumTestsForBaseline")==false)
				minimumTestsForBaseline = jObject.getInt("MinimumTestsForBaseline");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public LoadTestResultsPageResult()
	{
		
	}
}
