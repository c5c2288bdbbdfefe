/*
 * Result of one test item read from JSON, with result and duration narrowed from int to short, so
 * values beyond 32767 wrap; bin stays an int.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class TestItemResult { 
	public int selectedImageOrder;
	public short result;
	public short duration;
	public int bin;

	public TestItemResult() {
		
	}
	
	public TestItemResult (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Result")) {this.result = (short)json.getInt("Result");}
			if (!json.isNull("Duration")) {this.duration = (short)json.getInt("Duration");}
			if (!json.isNull("Bin")) {this.bin = json.getInt("Bin");}
		}
	}
}
