/*
 * Carries one sleep question id for saving an answer.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSleepQuestionAnswerParameter extends WebServiceParameterPacket {
	
	public int sleepQuestionId;

	/**
	 * The id must be given at construction, unlike most packets here, which take no arguments.
	 */
	public SaveSleepQuestionAnswerParameter(int sleepQuestionId) throws JSONException {
		super();
		
		this.sleepQuestionId = sleepQuestionId;
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
