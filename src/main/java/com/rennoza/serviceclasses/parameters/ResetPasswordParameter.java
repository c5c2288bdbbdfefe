/*
 * Carries culture, company ID and user ID for a password reset request, and returns the inherited
 * mParams as a new JSONObject.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordParameter extends WebServiceParameterPacket {
	
	public String culture;
	public String companyID;
	public String userID;
	
	public ResetPasswordParameter() throws JSONException {
		super();
	}
	
	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}
	
}
