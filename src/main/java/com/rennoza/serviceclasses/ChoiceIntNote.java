/*
 * Adds a note string to the key-and-description shape of a choice, filled from the JSON keys Key,
 * Desc and Note; absent or null keys leave 0 or null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceIntNote { 
	public int key;
	public String desc;
	public String note;

	public ChoiceIntNote() {
		
	}
	
	public ChoiceIntNote (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
			if (!json.isNull("Note")) {this.note = json.getString("Note");}
		}
	}
}
