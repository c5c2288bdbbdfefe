/*
 * Carries paging values and a match string for a generic search, and is the base class that the
 * employee test search parameter extends.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class DoGenericSearchParameter extends WebServiceParameterPacket {
	
	/**
	 * pageIndex and pageSize default to 0 as int fields when left unset.
	 */
	public int pageIndex;
	public int pageSize;
	public String likeString;

	public DoGenericSearchParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
