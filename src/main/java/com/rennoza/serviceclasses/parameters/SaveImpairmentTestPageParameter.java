/*
 * Carries a test key, per-item results, memory results, a start time and an optional abort reason
 * for saving an impairment test.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveImpairmentTestPageParameter extends WebServiceParameterPacket {
	
	public int testKey;
	public ArrayList<TestItemResult> results;
	public ArrayList<MemoryTestItemResult> memoryResults;
	public String startTime;
	/**
	 * Boxed so it can be null, unlike an int, which would default to 0.
	 */
	public Integer abortReason;

	public SaveImpairmentTestPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
