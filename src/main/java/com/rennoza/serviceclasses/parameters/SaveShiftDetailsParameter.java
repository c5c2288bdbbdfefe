/*
 * Carries working days, a description and a time zone string for saving shift details.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.NotificationDay;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveShiftDetailsParameter extends WebServiceParameterPacket {
	
	/**
	 * Uses the same NotificationDay type as the employee notifications packet.
	 */
	public ArrayList<NotificationDay> workingDays;
	public String desc;
	public String timeZone;

	public SaveShiftDetailsParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
