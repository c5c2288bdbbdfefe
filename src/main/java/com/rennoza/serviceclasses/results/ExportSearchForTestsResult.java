/*
 * Turns a service response's JSON object into a result packet whose one extra field holds the
 * export text. The base packet constructor sees the object first, and ExportData is then read only
 * if it is present and not null.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportSearchForTestsResult extends WebServiceResultPacket
{
	public String exportData;

	//////////////////////////////////////////////////////////////////////////
	public ExportSearchForTestsResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("ExportData")==false)
				exportData = jObject.getString("ExportData");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public ExportSearchForTestsResult()
	{
		
	}
}
