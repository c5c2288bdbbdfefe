/*
 * Carries a list of survey results for saving a survey page, returned as a new JSONObject built
 * from the inherited mParams.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.SurveyResult;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSurveyPageParameter extends WebServiceParameterPacket {
	
	public ArrayList<SurveyResult> results;

	public SaveSurveyPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
