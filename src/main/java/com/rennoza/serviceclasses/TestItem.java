/*
 * Decodes a test item from JSON: its key, its dominant and different shape numbers, a list of
 * TestImage entries, a DelayMS value and a bin.
 */
package com.rennoza.serviceclasses;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestItem { 
	public int key;
	public int dominantShape;
	public int differentShape;
	public ArrayList<TestImage> images;
	public int delayMS;
	public int bin;

	public TestItem() {
		
	}
	
	public TestItem (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("DominantShape")) {this.dominantShape = json.getInt("DominantShape");}
			if (!json.isNull("DifferentShape")) {this.differentShape = json.getInt("DifferentShape");}
			// images stays null if Images is absent or null and becomes an empty list for an empty
			// array; TestImage decodes each entry in array order.
			if (!json.isNull("Images")) {
				JSONArray imageArray = json.getJSONArray("Images");
										
				this.images = new ArrayList<TestImage>();
				
				for (int i = 0; i < imageArray.length(); i++) {
					TestImage image = new TestImage(imageArray.getJSONObject(i));					
					this.images.add(image);
				}
			}
			if (!json.isNull("DelayMS")) {this.delayMS = json.getInt("DelayMS");}
			if (!json.isNull("Bin")) {this.bin = json.getInt("Bin");}
		}
	}
}
