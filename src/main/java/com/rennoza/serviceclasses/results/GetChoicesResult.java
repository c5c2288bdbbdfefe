/*
 * Builds a result packet holding a list of ChoiceInt values parsed from the JSON array under
 * Choices, one per array element, in array order.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.ChoiceInt;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChoicesResult extends WebServiceResultPacket
{
	public ArrayList<ChoiceInt> choices;

	//////////////////////////////////////////////////////////////////////////
	public GetChoicesResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("Choices")==false)
			{
				JSONArray arr = jObject.getJSONArray("Choices");
				// The list exists only when Choices is present and non-null, so an empty array
				// gives an empty list while a missing key leaves choices null.
				choices = new ArrayList<ChoiceInt>();
				
				for(int i=0;i<arr.length();i++)
				{
					ChoiceInt iChoice = new ChoiceInt(arr.getJSONObject(i));
					choices.add(iChoice);
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public GetChoicesResult()
	{
		
	}
}
