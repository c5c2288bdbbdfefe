/*
 * Key plus an option flag and an option key, read from the JSON keys Key, OptionFlag and
 * OptionKey; each absent or null value keeps its default of 0 or false.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyedListItemToDelete  { 
	public int key;
	public boolean optionFlag;
	public int optionKey;

	public KeyedListItemToDelete() {
		
	}
	
	public KeyedListItemToDelete (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("OptionFlag")) {this.optionFlag = json.getBoolean("OptionFlag");}
			if (!json.isNull("OptionKey")) {this.optionKey = json.getInt("OptionKey");}
		}
	}
}
