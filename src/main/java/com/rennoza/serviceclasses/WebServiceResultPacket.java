/*
 * Decodes a service reply: a success flag, an optional WebServiceError and a list of failure
 * reasons as ChoiceInt entries.
 */
package com.rennoza.serviceclasses;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceResultPacket { 
	public boolean isSuccessful;
	public WebServiceError error;
	public ArrayList<ChoiceInt> reasonsForFailure;

	public WebServiceResultPacket() {
		
	}
	
	public WebServiceResultPacket (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("IsSuccessful")) {this.isSuccessful = json.getBoolean("IsSuccessful");}
			if (!json.isNull("Error")) {this.error = new WebServiceError(json.getJSONObject("Error"));}
			// reasonsForFailure stays null when the key is absent or null, so callers must check
			// for null before iterating; an empty array gives an empty list.
			if (!json.isNull("ReasonsForFailure")) {
				JSONArray reasonArray = json.getJSONArray("ReasonsForFailure");
										
				this.reasonsForFailure = new ArrayList<ChoiceInt>();
				for (int i = 0; i < reasonArray.length(); i++) {
					ChoiceInt ci = new ChoiceInt(reasonArray.getJSONObject(i));					
					this.reasonsForFailure.add(ci);
				}
			}
		}
	}
}
