/*
 * One image of a test item, holding a useDominant flag and a rotate angle read from JSON; absent
 * values leave false and 0.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class TestImage { 
	public boolean useDominant;
	public int rotateAngle;

	public TestImage() {
		
	}
	
	public TestImage (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("UseDominant")) {this.useDominant = json.getBoolean("UseDominant");}
			if (!json.isNull("RotateAngle")) {this.rotateAngle = json.getInt("RotateAngle");}
		}
	}
}
