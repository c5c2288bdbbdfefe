/*
 * Adds a session key and the device's default language code to the parameter base.
 */
package com.rennoza.serviceclasses;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceParameterPacket extends WebServiceParameter {
	
	public int sessionKey = 0;
	public String language;
	
	public WebServiceParameterPacket() {
		this.language = Locale.getDefault().getLanguage();
	}
	
	public WebServiceParameterPacket (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("SessionKey")) {this.sessionKey = json.getInt("SessionKey");}
		}
		
		// language is set from the default Locale after parsing, whatever the JSON holds.
		this.language = Locale.getDefault().getLanguage();
	}
}
