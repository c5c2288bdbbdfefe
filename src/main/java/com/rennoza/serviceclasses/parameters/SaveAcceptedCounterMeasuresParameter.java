/*
 * Carries a set of countermeasure ids with site, badge ids, an accept flag and a status for saving
 * accepted countermeasures.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAcceptedCounterMeasuresParameter extends WebServiceParameterPacket {
	
	public int[] counterMeasureIds;
	public int siteId;
	public String employeeBadgeIdNeedingCountermeasure;
	public String employeeBadgeIdAcceptingCountermeasure;
	public boolean accept;
	public int status;

	/**
	 * Stores the caller's array reference as is, so later changes to that array show through; the
	 * other fields start as 0, empty strings and accept set to true.
	 */
	public SaveAcceptedCounterMeasuresParameter(int[] countermeasureIds) throws JSONException {
		super();
		
		siteId = 0;
		this.counterMeasureIds = countermeasureIds;
		employeeBadgeIdNeedingCountermeasure = "";
		employeeBadgeIdAcceptingCountermeasure = "";
		accept = true;
		status = 0;		
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
