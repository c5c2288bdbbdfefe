/*
 * Holds a postal address read from a JSON object; every field starts null and is set only when its
 * matching capitalised key is present and not JSON null.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Address { 
	public String street1;
	public String street2;
	public String city;
	public String postCode;
	public String state;
	public String country;
	

	public Address() {
		
	}
	
	/**
	 * A null argument yields an all-null address instead of an exception.
	 */
	public Address (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Street1")) {this.street1 = json.getString("Street1");}
			if (!json.isNull("Street2")) {this.street2 = json.getString("Street2");}
			if (!json.isNull("City")) {this.city = json.getString("City");}
			if (!json.isNull("PostCode")) {this.postCode = json.getString("PostCode");}
			if (!json.isNull("State")) {this.state = json.getString("State");}
			if (!json.isNull("Country")) {this.country = json.getString("Country");}
		}
	}
}
