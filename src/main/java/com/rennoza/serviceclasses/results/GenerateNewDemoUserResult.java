/*
 * Reads a demo-user reply from JSON into three string fields after the base packet constructor has
 * handled the same object. Each field is copied only when its key exists with a non-null value.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateNewDemoUserResult extends WebServiceResultPacket
{
	public String userID;
	public String password;
	public String companyID;

	//////////////////////////////////////////////////////////////////////////
	public GenerateNewDemoUserResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		// A null object skips all parsing, so userID, password and companyID stay null.
		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("UserID")==false)
				userID = jObject.getString("UserID");

			if(jObject.isNull("Password")==false)
				password = jObject.getString("Password");

			if(jObject.isNull("CompanyID")==false)
				companyID = jObject.getString("CompanyID");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public GenerateNewDemoUserResult()
	{
		
	}
}
