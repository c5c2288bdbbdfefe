/*
 * Builds a survey packet whose questions list holds one SurveyQuestion per element of the
 * Questions array, in array order, after the base packet constructor has seen the JSON object.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.SurveyQuestion;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadSurveyPageResult extends WebServiceResultPacket
{
	public ArrayList<SurveyQuestion> questions;

	//////////////////////////////////////////////////////////////////////////
	public LoadSurveyPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("Questions")==false)
			{
				JSONArray arr = jObject.getJSONArray("Questions");
				// Created only when Questions is present and non-null, so a missing key leaves
				// questions null and an empty array gives an empty list.
				questions = new ArrayList<SurveyQuestion>();
				
				for(int i=0;i<arr.length();i++)
				{
					SurveyQuestion iQuestion = new SurveyQuestion(arr.getJSONObject(i));
					questions.add(iQuestion);
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public LoadSurveyPageResult()
	{
		
	}
}
