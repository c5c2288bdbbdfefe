/*
 * Maps a baseline reply into integer and BigDecimal fields after the base packet constructor has
 * seen the JSON object. Each key is read only when it is present and non-null. Absent integers
 * stay 0 and absent decimals stay null, so callers can tell a missing decimal from zero but cannot
 * do the same for an integer.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentBaselineResult extends WebServiceResultPacket
{
	public int testConfigKey;
	public BigDecimal baseline;
	public BigDecimal firstTestBaseLineDifference;
	public BigDecimal secondTestBaseLineDifference;	
	public int testWindowMilliseconds;
	public BigDecimal minPassScore;
	public int maxAborts;
	public BigDecimal scoringPT;
	public BigDecimal scoringPW;
	public BigDecimal scoringWT;

	//////////////////////////////////////////////////////////////////////////
	public GetCurrentBaselineResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("TestConfigKey")==false)
				testConfigKey = jObject.getInt("TestConfigKey");

			// Decimals are read as text and then parsed, so a string value such as "12.50" becomes
			// exactly 12.50 with scale 2. Text that is not a decimal number throws
			// NumberFormatException rather than JSONException.
			if(jObject.isNull("Baseline")==false)
				baseline = new BigDecimal(jObject.getString("Baseline"));

			if(jObject.isNull("FirstTestBaseLineDifference")==false)
				firstTestBaseLineDifference = new BigDecimal(jObject.getString("FirstTestBaseLineDifference"));

			if(jObject.isNull("SecondTestBaseLineDifference")==false)
				secondTestBaseLineDifference = new BigDecimal(jObject.getString("SecondTestBaseLineDifference"));

			// getInt throws JSONException when the value cannot be read as an integer.
			if(jObject.isNull("TestWindowMilliseconds")==false)
				testWindowMilliseconds = jObject.getInt("TestWindowMilliseconds");

			if(jObject.isNull("MinPassScore")==false)
				minPassScore = new BigDecimal(jObject.getString("MinPassScore"));

			if(jObject.isNull("MaxAborts")==false)
				maxAborts = jObject.getInt("MaxAborts");

			if(jObject.isNull("ScoringPT")==false)
				scoringPT = new BigDecimal(jObject.getString("ScoringPT"));

			if(jObject.isNull("ScoringPW")==false)
				scoringPW = new BigDecimal(jObject.getString("ScoringPW"));

			if(jObject.isNull("ScoringWT")==false)
				scoringWT = new BigDecimal(jObject.getString("ScoringWT"));
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public GetCurrentBaselineResult()
	{
		
	}
}
