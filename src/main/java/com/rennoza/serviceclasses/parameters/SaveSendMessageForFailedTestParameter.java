/*
 * Carries a user key, a test key and the time the test was generated, as a DateTimeOffset, for
 * sending a message about a failed test.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.DateTimeOffset;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSendMessageForFailedTestParameter extends WebServiceParameterPacket {
	
	public int userKey;
	public int testKey;
	public DateTimeOffset testGenerated;

	public SaveSendMessageForFailedTestParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
