/*
 * Builds two parallel lists from the "SleepQuestions" array: question texts and their ids. An
 * entry is kept only when both Id and Question are non-null, so index i refers to the same
 * question in both lists.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepQuestionPacket extends WebServiceResultPacket {

	private ArrayList<String> sleepQuestions;
	private ArrayList<Integer> sleepQuestionIds;
	
	public SleepQuestionPacket(JSONObject result) throws JSONException
	{
		super(result);
		
		if (result != null)
		{
			// Parse the sleep questions.
			if (!result.isNull("SleepQuestions"))
			{
			     // Without this array both lists stay null, and the getters return null rather
			     // than empty lists.
			     JSONArray jSleepQuestions = result.getJSONArray("SleepQuestions");
			     sleepQuestions = new ArrayList<String>();
			     sleepQuestionIds = new ArrayList<Integer>();
			     
			     for (int i = 0; i < jSleepQuestions.length(); i++) 
			     {
			    	 JSONObject q = jSleepQuestions.getJSONObject(i);
			    	 
			    	 // For the entries {Id 3, Question "A"}, {Id null, Question "B"} and {Id 5,
			    	 // Question "C"}, the lists become ["A","C"] and [3,5].
			    	 if (!q.isNull("Id") && !q.isNull("Question"))
			    	 {
			    		 sleepQuestions.add(q.getString("Question"));
			    		 sleepQuestionIds.add(q.getInt("Id"));
			    	 }
			     }
			}
		}
	}
	
	public SleepQuestionPacket()
	{
		super();
	}

	public ArrayList<String> getSleepQuestions() {
		return sleepQuestions;
	}

	public ArrayList<Integer> getSleepQuestionIds() {
		return sleepQuestionIds;
	}
}
