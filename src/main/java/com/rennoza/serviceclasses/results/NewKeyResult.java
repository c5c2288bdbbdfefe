/*
 * Wraps a reply carrying one integer, read from TheNewKey after the base packet constructor has
 * seen the JSON object. If the key is missing or null, theNewKey stays 0.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class NewKeyResult extends WebServiceResultPacket
{
	public int theNewKey;

	//////////////////////////////////////////////////////////////////////////
	public NewKeyResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("TheNewKey")==false)
				theNewKey = jObject.getInt("TheNewKey");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public NewKeyResult()
	{
		
	}
}
