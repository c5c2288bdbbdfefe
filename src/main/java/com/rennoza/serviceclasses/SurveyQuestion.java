/*
 * A question with its key, its text and a list of answer choices, each answer decoded as a
 * ChoiceInt.
 */
package com.rennoza.serviceclasses;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestion {
	public int key;
	public String desc;
	public ArrayList<ChoiceInt> answers;
	
	public SurveyQuestion()
	{		
	}
	
	public SurveyQuestion (JSONObject json) throws JSONException
	{
		if (json != null)
		{
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
			// answers stays null when Answers is absent or null; an empty array gives an empty
			// list, and the list keeps the array's order.
			if (!json.isNull("Answers")) {
				JSONArray answerArray = json.getJSONArray("Answers");
										
				this.answers = new ArrayList<ChoiceInt>();
				for (int i = 0; i < answerArray.length(); i++) {
					ChoiceInt ci = new ChoiceInt(answerArray.getJSONObject(i));					
					this.answers.add(ci);
				}
			}
		}
	}
}
