/*
 * Describes one day's notification window from JSON: a key, an active flag, a description, and
 * start and end times stored as separate hour and minute ints.
 */
package com.rennoza.serviceclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDay { 
	public int key;
	public boolean active;
	public String desc;
	public int startHour;
	public int startMinute;
	public int endHour;
	public int endMinute;

	public NotificationDay() {
		
	}
	
	public NotificationDay (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Key")) {this.key = json.getInt("Key");}
			if (!json.isNull("Active")) {this.active = json.getBoolean("Active");}
			if (!json.isNull("Desc")) {this.desc = json.getString("Desc");}
			// Times are copied as given with no range check, so an absent StartHour or EndHour
			// reads as 0.
			if (!json.isNull("StartHour")) {this.startHour = json.getInt("StartHour");}
			if (!json.isNull("StartMinute")) {this.startMinute = json.getInt("StartMinute");}
			if (!json.isNull("EndHour")) {this.endHour = json.getInt("EndHour");}
			if (!json.isNull("EndMinute")) {this.endMinute = json.getInt("EndMinute");}
		}
	}
}
