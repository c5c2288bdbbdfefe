/*
 * Carries a user's hour and minute offset and a language key for saving service settings.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveServiceUserSettingsParameter extends WebServiceParameterPacket {
	
	/**
	 * All three ints default to 0 when unset.
	 */
	public int hourOffset;
	public int minuteOffset;
	public int languageKey;

	public SaveServiceUserSettingsParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
