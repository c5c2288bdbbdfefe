/*
 * Reads a token-page reply into two ID strings and a used-token flag, after the base packet
 * constructor has handled the same JSON object.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadSetPasswordUsingTokenPageResult extends WebServiceResultPacket
{
	public String companyID;
	public String userID;
	public boolean tokenHasBeenUsed;

	//////////////////////////////////////////////////////////////////////////
	public LoadSetPasswordUsingTokenPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("CompanyID")==false)
				companyID = jObject.getString("CompanyID");

			if(jObject.isNull("UserID")==false)
				userID = jObject.getString("UserID");

			// When TokenHasBeenUsed is missing or null the flag stays false, which is the same
			// value as an explicit false.
			if(jObject.isNull("TokenHasBeenUsed")==false)
				tokenHasBeenUsed = jObject.getBoolean("TokenHasBeenUsed");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public LoadSetPasswordUsingTokenPageResult()
	{
		
	}
}
