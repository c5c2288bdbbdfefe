/*
 * Carries keyed list items to add and items to delete in a single save request.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.KeyedListItem;
import com.rennoza.serviceclasses.KeyedListItemToDelete;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveKeyedListPageParameter extends WebServiceParameterPacket {
	
	/**
	 * The two lists are independent; nothing here prevents a key from appearing in both.
	 */
	public ArrayList<KeyedListItem> newKeys;
	public ArrayList<KeyedListItemToDelete> keysToDelete;

	public SaveKeyedListPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
