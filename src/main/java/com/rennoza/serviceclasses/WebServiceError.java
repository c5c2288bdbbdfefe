/*
 * Error body with Message and StackTrace strings read from JSON; a null argument or an absent key
 * leaves the field null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceError { 	
	public String message;
	public String stackTrace;

	public WebServiceError() {
		
	}
	
	public WebServiceError (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Message")) {this.message = json.getString("Message");}
			if (!json.isNull("StackTrace")) {this.stackTrace = json.getString("StackTrace");}
		}
	}
}
