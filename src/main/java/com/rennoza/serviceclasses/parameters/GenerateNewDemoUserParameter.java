/*
 * Carries a culture string and an hour and minute offset used when requesting a new demo user.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateNewDemoUserParameter extends WebServiceParameterPacket {
	
	public String culture;
	/**
	 * Both offsets default to 0 when not assigned.
	 */
	public int hourOffset;
	public int minuteOffset;
	
	public GenerateNewDemoUserParameter() throws JSONException {
		super();
	}
	
	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}
	
}
