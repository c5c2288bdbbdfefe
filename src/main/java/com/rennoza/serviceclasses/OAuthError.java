/*
 * Error body with the lower-case keys error and error_description, unlike the capitalised keys of
 * the other types; either absent key leaves its field null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthError { 	
	public String error;
	public String error_description;

	public OAuthError() {
		
	}
	
	public OAuthError (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("error")) {this.error = json.getString("error");}
			if (!json.isNull("error_description")) {this.error_description = json.getString("error_description");}
		}
	}
}
