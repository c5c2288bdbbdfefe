/*
 * One image in a memory test item, with a family name, a rotate angle and a shape number copied
 * from JSON; absent values stay null or 0.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryImage { 
	public String family;
	public int rotateAngle;
	public int shape;

	public MemoryImage() {
		
	}
	
	public MemoryImage (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Family")) {this.family = json.getString("Family");}
			if (!json.isNull("RotateAngle")) {this.rotateAngle = json.getInt("RotateAngle");}
			if (!json.isNull("Shape")) {this.shape = json.getInt("Shape");}
		}
	}
}
