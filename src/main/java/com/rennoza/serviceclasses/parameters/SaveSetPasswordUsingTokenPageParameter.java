/*
 * Carries a new password, culture, set-password token and company ID for setting a password by
 * token, returned as a new JSONObject built from the inherited mParams.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSetPasswordUsingTokenPageParameter extends WebServiceParameterPacket {
	
	public String password;
	public String culture;
	public String setPasswordToken;
	public String companyID;
	

	public SaveSetPasswordUsingTokenPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
