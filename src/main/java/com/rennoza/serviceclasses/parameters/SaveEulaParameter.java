/*
 * Carries an id and an accepted flag for saving a EULA decision; Accepted defaults to false when
 * unset.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveEulaParameter extends WebServiceParameterPacket {
	
	public int Id;
	public boolean Accepted;

	public SaveEulaParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
