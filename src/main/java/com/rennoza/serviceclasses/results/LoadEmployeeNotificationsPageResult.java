/*
 * Parses a notification-settings reply into a flag, two lists and three user fields after the base
 * packet constructor handles the same JSON object. Days entries become NotificationDay objects and
 * SelectedExtraSupervisors entries become ChoiceInt objects, and each list keeps array order.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.ChoiceInt;
import com.rennoza.serviceclasses.NotificationDay;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadEmployeeNotificationsPageResult extends WebServiceResultPacket
{
	public boolean notifyAnyTime;
	public ArrayList<NotificationDay> days;
	public ArrayList<ChoiceInt> selectedExtraSupervisors;
	public String userName;
	public String loginID;
	public int userType;

	//////////////////////////////////////////////////////////////////////////
	public LoadEmployeeNotificationsPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("NotifyAnyTime")==false)
				notifyAnyTime = jObject.getBoolean("NotifyAnyTime");
			
			// Each list is created only when its key is present and non-null, so an absent key
			// leaves the field null while an empty array yields an empty list.
			if(jObject.isNull("Days")==false)
			{
				JSONArray arr = jObject.getJSONArray("Days");
				days = new ArrayList<NotificationDay>();
				
				for(int i=0;i<arr.length();i++)
				{
					NotificationDay iday = new NotificationDay(arr.getJSONObject(i));
					days.add(iday);
				}
			}
			
			if(jObject.isNull("SelectedExtraSupervisors")==false)
			{
				JSONArray arr = jObject.getJSONArray("SelectedExtraSupervisors");
				selectedExtraSupervisors = new ArrayList<ChoiceInt>();
				
				for(int i=0;i<arr.length();i++)
				{
					// getJSONObject throws JSONException if an array element is not an object,
					// which aborts the whole constructor.
					ChoiceInt iChoice = new ChoiceInt(arr.getJSONObject(i));
					selectedExtraSupervisors.add(iChoice);
				}
			}
			
			if(jObject.isNull("UserName")==false)
				userName = jObject.getString("UserName");
			
			if(jObject.isNull("LoginID")==false)
				loginID = jObject.getString("LoginID");			

			// userType stays 0 when UserType is missing or null.
			if(jObject.isNull("UserType")==false)
				userType = jObject.getInt("UserType");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public LoadEmployeeNotificationsPageResult()
	{
		
	}
}
