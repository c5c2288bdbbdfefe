/*
 * Holds the outcome and timings of one memory test item, read from the JSON keys Result,
 * SelectDuration and MemoriseDuration.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryTestItemResult { 
	public int selectedImageOrder;
	public short result;
	public short selectDuration;
	public short memoriseDuration;

	public MemoryTestItemResult() {
		
	}
	
	public MemoryTestItemResult (JSONObject json) throws JSONException {
		if (json != null) {
			// Each value is read as an int and narrowed to short, so anything outside -32768 to
			// 32767 wraps; for example 40000 becomes -25536.
			if (!json.isNull("Result")) {this.result = (short)json.getInt("Result");}
			if (!json.isNull("SelectDuration")) {this.selectDuration = (short)json.getInt("SelectDuration");}
			if (!json.isNull("MemoriseDuration")) {this.memoriseDuration = (short)json.getInt("MemoriseDuration");}
		}
	}
}
