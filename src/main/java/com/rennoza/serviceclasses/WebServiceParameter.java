/*
 * Collects string parameters in mParams and turns them into a JSONObject; token is not part of
 * that output.
 */
package com.rennoza.serviceclasses;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebServiceParameter {
	public String token;
	
	public Map<String, String> mParams = new HashMap<String, String>();
	
	public JSONObject getJsonObject() {
		return new JSONObject(mParams);
	}		
}
