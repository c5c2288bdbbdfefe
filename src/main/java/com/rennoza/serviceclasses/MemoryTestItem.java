/*
 * Decodes a memory test item from JSON: the index of the image to remember, a list of MemoryImage
 * entries, a bin and a memorisation angle.
 */
package com.rennoza.serviceclasses;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryTestItem { 
	public int imageToRememberIndex;
	public ArrayList<MemoryImage> images;
	public int bin;
	public int memorizationAngle;

	public MemoryTestItem() {
		
	}
	
	public MemoryTestItem (JSONObject json) throws JSONException {
		if (json != null) {
			
			if (!json.isNull("ImageToRememberIndex")) {this.imageToRememberIndex = json.getInt("ImageToRememberIndex");}
			
			// images stays null when Images is absent or null, but becomes an empty list for an
			// empty array; each element must be an object or getJSONObject throws.
			if (!json.isNull("Images")) {
				JSONArray imageArray = json.getJSONArray("Images");
										
				this.images = new ArrayList<MemoryImage>();
				
				for (int i = 0; i < imageArray.length(); i++) {
					MemoryImage image = new MemoryImage(imageArray.getJSONObject(i));					
					this.images.add(image);
				}
			}
			
			if (!json.isNull("Bin")) {this.bin = json.getInt("Bin");}
			if (!json.isNull("MemorizationAngle")) {this.memorizationAngle = json.getInt("MemorizationAngle");}
			
		}
	}
}
