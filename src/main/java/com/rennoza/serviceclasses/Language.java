/*
 * Language entry with an int key, a description and a culture code string, read from JSON; a null
 * argument leaves every field at 0 or null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Language { 
	public int key;
	public String desc;
	public String cultureCode;

	public Language() {
		
	}
	
	public Language (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
			if (!json.isNull("CultureCode")) {this.cultureCode = json.getString("CultureCode");}
		}
	}
}
