/*
 * Choice whose key is a string rather than an int, read from the JSON keys Key and Desc; absent
 * values stay null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceStr  { 
	public String key;
	public String desc;

	public ChoiceStr() {
		
	}
	
	public ChoiceStr (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getString("Key");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
		}
	}
}
