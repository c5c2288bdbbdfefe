/*
 * Links a question key to a chosen answer key, read from QuestKey and AnswerKey; absent keys leave
 * 0.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyResult { 
	public int questKey;
	public int answerKey;

	public SurveyResult() {
		
	}
	
	public SurveyResult (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("QuestKey")) {this.questKey = json.getInt("QuestKey");}
			if (!json.isNull("AnswerKey")) {this.answerKey = json.getInt("AnswerKey");}
		}
	}
}
