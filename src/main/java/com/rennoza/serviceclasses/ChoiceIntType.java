/*
 * Pairs a key and description with a second key and description for a type, each copied from its
 * own JSON key; absent or null values leave ints at 0 and strings null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceIntType  { 
	public int key;
	public String desc;
	public int typeKey;
	public String typeDesc;

	public ChoiceIntType() {
		
	}
	
	public ChoiceIntType (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
			if (!json.isNull("TypeKey")) {this.typeKey = json.getInt("TypeKey");}
			if (!json.isNull("TypeDesc")) {this.typeDesc = json.getString("TypeDesc");}
		}
	}
}
