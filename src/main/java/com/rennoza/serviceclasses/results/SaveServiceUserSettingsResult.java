/*
 * Reads NeedNewToken and UserName from a service response onto public fields after the base class
 * has parsed the packet; a missing or null key leaves false or null.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveServiceUserSettingsResult extends WebServiceResultPacket {
	
	public boolean needNewToken;
	public String userName;
	
	public SaveServiceUserSettingsResult(JSONObject result) throws JSONException
	{
		super(result);
		
		if (result != null)
		{
			if (!result.isNull("NeedNewToken"))
				this.needNewToken = result.getBoolean("NeedNewToken");
			
			if (!result.isNull("UserName"))
				this.userName = result.getString("UserName");
		}
	}
	
	public SaveServiceUserSettingsResult()
	{
		super();
	}
}
