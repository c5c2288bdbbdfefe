/*
 * Key and description choice with a selected flag, read from JSON; a missing Selected key leaves
 * the flag false, and a missing Key leaves key at 0.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceIntSelected  { 
	public int key;
	public String desc;
	public boolean selected;

	public ChoiceIntSelected() {
		
	}
	
	public ChoiceIntSelected (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
			if (!json.isNull("Selected")) {this.selected = json.getBoolean("Selected");}
		}
	}
}
