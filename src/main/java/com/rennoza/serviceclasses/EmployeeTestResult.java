/*
 * Holds one employee's test outcome as sent in JSON: identity keys, name and job role, test date,
 * baseline and score, a status choice, a notification count, and supervisor and user notes. Each
 * field is set only when its key is present and not null, so absent ints stay 0 and objects stay
 * null.
 */
package com.rennoza.serviceclasses;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeTestResult { 
	public int testKey;
	public int userKey;
	public String name;
	public String jobRole;
	public String testDate;
	public BigDecimal baseLine;
	public BigDecimal score;
	public ChoiceInt status;
	public int notificationCount;
	public String supervisorNotes;
	public String userNotes;
	public int supervisorUserKey;
	public String supervisorName;
	public String notesLastUpdated;
	
	
	public EmployeeTestResult() {
		
	}
	
	public EmployeeTestResult (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("TestKey")) {this.testKey = json.getInt("TestKey");}
			if (!json.isNull("UserKey")) {this.userKey = json.getInt("UserKey");}
			if (!json.isNull("Name")) {this.name = json.getString("Name");}
			if (!json.isNull("JobRole")) {this.jobRole = json.getString("JobRole");}
			if (!json.isNull("TestDate")) {this.testDate = json.getString("TestDate");}
			// BaseLine and Score are read as strings and turned into BigDecimal, which keeps the
			// exact decimal text; text that is not a valid number makes the BigDecimal constructor
			// throw NumberFormatException.
			if (!json.isNull("BaseLine")) { this.baseLine = new BigDecimal(json.getString("BaseLine")); }
			if (!json.isNull("Score")) { this.score = new BigDecimal(json.getString("Score")); }
			// Status is a nested object decoded by ChoiceInt.
			if (!json.isNull("Status")) {this.status = new ChoiceInt(json.getJSONObject("Status"));}
			if (!json.isNull("NotificationCount")) {this.notificationCount = json.getInt("NotificationCount");}
			if (!json.isNull("SupervisorNotes")) {this.supervisorNotes = json.getString("SupervisorNotes");}
			if (!json.isNull("UserNotes")) {this.userNotes = json.getString("UserNotes");}
			if (!json.isNull("SupervisorUserKey")) {this.supervisorUserKey = json.getInt("SupervisorUserKey");}
			if (!json.isNull("SupervisorName")) {this.supervisorName = json.getString("SupervisorName");}
			if (!json.isNull("NotesLastUpdated")) {this.notesLastUpdated = json.getString("NotesLastUpdated");}
		}
	}
}
