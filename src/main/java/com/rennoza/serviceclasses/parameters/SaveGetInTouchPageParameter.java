/*
 * Carries a user name, company, email and phone for a contact request, and returns the inherited
 * mParams as a new JSONObject on each call.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGetInTouchPageParameter extends WebServiceParameterPacket {
	
	public String userName;
	public String company;
	public String email;
	public String phone;
	
	public SaveGetInTouchPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
