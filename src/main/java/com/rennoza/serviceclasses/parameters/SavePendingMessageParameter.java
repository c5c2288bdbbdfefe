/*
 * Carries a user key, test key, status, creation date string and test type for saving a pending
 * message.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePendingMessageParameter extends WebServiceParameterPacket {
	
	public int userKey;
	public int testKey;
	public int status;
	/**
	 * The date is a plain String, and no format is checked here.
	 */
	public String createDate;
	public int testType;

	public SavePendingMessageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
