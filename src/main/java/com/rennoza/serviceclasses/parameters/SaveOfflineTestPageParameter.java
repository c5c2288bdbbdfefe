/*
 * Carries an offline test's key, start time, impairment status, baseline at test start, item and
 * memory results, and an optional abort reason for saving it.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.MemoryTestItemResult;
import com.rennoza.serviceclasses.TestItemResult;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveOfflineTestPageParameter extends WebServiceParameterPacket {
	
	public int testKey;
	public String startTime;
	public int impairmentStatus;
	/**
	 * BigDecimal keeps the baseline as an exact decimal rather than a binary floating value.
	 */
	public BigDecimal baselineAtStartOfTest;
	public ArrayList<TestItemResult> results;
	public ArrayList<MemoryTestItemResult> memoryResults;
	public Integer abortReason;

	public SaveOfflineTestPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
