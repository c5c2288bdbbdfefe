/*
 * A user key with an email, an SMS string, a time offset and a language key, each read from JSON
 * when present; absent ints stay 0 and absent strings stay null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageableUser { 
	public int key;
	public String email;
	public String sMS;
	public int timeOffset;
	public int languageKey;

	public MessageableUser() {
		
	}
	
	public MessageableUser (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Email")) {this.email = json.getString("Email");}
			if (!json.isNull("SMS")) {this.sMS = json.getString("SMS");}
			if (!json.isNull("TimeOffset")) {this.timeOffset = json.getInt("TimeOffset");}
			if (!json.isNull("LanguageKey")) {this.languageKey = json.getInt("LanguageKey");}
		}
	}
}
