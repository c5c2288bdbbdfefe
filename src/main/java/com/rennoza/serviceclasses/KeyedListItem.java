/*
 * Key with an active flag read from JSON; a missing IsActive leaves isActive false, and a missing
 * Key leaves key at 0.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyedListItem { 
	public int key;
	public boolean isActive;
	
	public KeyedListItem() {
		
	}
	
	public KeyedListItem (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("IsActive")) {this.isActive = json.getBoolean("IsActive");}
		}
	}
}
