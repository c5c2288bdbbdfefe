/*
 * Carries the current and new password for a password change request and exposes the packet's
 * inherited parameters as JSON.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordParameter extends WebServiceParameterPacket {
	
	public String currentPassword;
	public String theNewPassword;

	public ChangePasswordParameter() throws JSONException {
		super();
	}

	/**
	 * Builds a new JSONObject from the inherited mParams on each call.
	 */
	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
