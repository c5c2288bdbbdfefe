/*
 * Parses the reply to saving an impairment test: status and result fields first, then a nested
 * PrismTestResult object. Counter measures missing an Id or a Description are dropped, and a
 * missing FatigueStatus or AcceptCount becomes 0. When the nested object is absent or null, an
 * invalid PrismTestResult is stored instead, so prismTestResult is non-null after any parse of a
 * non-null JSON object.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;
import com.drasara.ixnonix.util.CounterMeasure;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveImpairmentTestPageResult extends WebServiceResultPacket
{
	public int impairmentStatus;
	public int abortReason;
	public boolean showStatus;
	
	/**
	 * Stays null only for the no-argument constructor or a null JSON object.
	 */
	public PrismTestResult prismTestResult;
	
	public BigDecimal percentageResult;
	public BigDecimal score;
	public int bin;
	public int minimumTestsForBaseline;
	public int completedTests;

	//////////////////////////////////////////////////////////////////////////
	public SaveImpairmentTestPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("ImpairmentStatus")==false)
				impairmentStatus = jObject.getInt("ImpairmentStatus");

			if(jObject.isNull("AbortReason")==false)
				abortReason = jObject.getInt("AbortReason");

			if(jObject.isNull("ShowStatus")==false)
				showStatus = jObject.getBoolean("ShowStatus");

			if(jObject.isNull("PercentageResult")==false)
				percentageResult = new BigDecimal(jObject.getString("PercentageResult"));

			if(jObject.isNull("Score")==false)
				score = new BigDecimal(jObject.getString("Score"));

			if(jObject.isNull("Bin")==false)
				bin = jObject.getInt("Bin");
			
			if(jObject.isNull("MinimumTestsForBaseline")==false)
				minimumTestsForBaseline = jObject.getInt("MinimumTestsForBaseline");

			if(jObject.isNull("CompletedTests")==false)
				completedTests = jObject.getInt("CompletedTests");
			
			if(jObject.isNull("PrismTestResult")==false){
				JSONObject prismObject = jObject.getJSONObject("PrismTestResult");
				ArrayList<CounterMeasure> cms = new ArrayList<CounterMeasure>();
				
				if(prismObject.isNull("CounterMeasures") == false){
					JSONArray cmArr = prismObject.getJSONArray("CounterMeasures");
					for(int i = 0; i < cmArr.length(); i++){
						JSONObject cmObject = cmArr.getJSONObject(i);
						// Both keys must be present and non-null; for example, [{Id:3,
						// Description:"Rest"}, {Id:4}] keeps one counter measure, with id 3.
						if(cmObject.isNull("Id") == false && cmObject.isNull("Description") == false){
							cms.add(new CounterMeasure(cmObject.getInt("Id"), cmObject.getString("Description")));
						}
					}
				}
				
				// Defaults of 0 apply when the key is absent or null, so a sent 0 and a missing
				// value look the same.
				int prismFatigueStatus = 0;
				if(prismObject.isNull("FatigueStatus") == false){
					prismFatigueStatus = prismObject.getInt("FatigueStatus");
				}
				
				int prismAcceptCount = 0;
				if(prismObject.isNull("AcceptCount") == false){
					prismAcceptCount = prismObject.getInt("AcceptCount");
				}
				
				// The three-argument constructor marks the result valid even when no counter
				// measures survived, so cms may be empty but is never null.
				prismTestResult = new PrismTestResult(prismFatigueStatus, prismAcceptCount, cms);
			}
			else{
				this.prismTestResult = new PrismTestResult();
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public SaveImpairmentTestPageResult()
	{
		
	}
}
