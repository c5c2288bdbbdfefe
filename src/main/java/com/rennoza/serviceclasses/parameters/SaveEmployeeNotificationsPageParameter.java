/*
 * Carries notification days, an any-time flag and lists of extra supervisor keys to add and delete
 * when saving an employee's notification settings.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.NotificationDay;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveEmployeeNotificationsPageParameter extends WebServiceParameterPacket {
	
	public ArrayList<NotificationDay> days;
	public boolean notifyAnyTime;
	/**
	 * The add and delete lists are separate and are not checked for overlap here.
	 */
	public ArrayList<Integer> extraSupervisorsToAdd;
	public ArrayList<Integer> extraSupervisorsToDelete;

	public SaveEmployeeNotificationsPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
