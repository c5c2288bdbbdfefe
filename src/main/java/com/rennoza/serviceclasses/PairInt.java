/*
 * Two ints, key and num, read from the JSON keys Key and Num; each stays 0 when its key is absent.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class PairInt { 
	public int key;
	public int num;

	public PairInt() {
		
	}
	
	public PairInt (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Num")) {this.num = json.getInt("Num");}
		}
	}
}
