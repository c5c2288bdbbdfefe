/*
 * Key and description pair read from JSON; a missing or null Key leaves key at 0, and a missing
 * Desc leaves desc null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceInt { 
	public int key;
	public String desc;

	public ChoiceInt() {
		
	}
	
	public ChoiceInt (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
		}
	}
}
