/*
 * Holds an agreement text, its approval flag, its id and its creation time, all read from JSON.
 */
package com.rennoza.serviceclasses;

import com.drasara.ixnonix.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EULA { 
	public boolean approved;
	public String text;
	public int acceptanceAgreementId;
	public Date createdOn;
		
	public EULA() {
		
	}
	
	public EULA (JSONObject json) throws JSONException {
		if (json != null) {
			if (!json.isNull("Approved")) {this.approved = json.getBoolean("Approved");}
			if (!json.isNull("Text")) {this.text = json.getString("Text");}
			if (!json.isNull("AcceptanceAgreementId")) {this.acceptanceAgreementId = json.getInt("AcceptanceAgreementId");}
			// CreatedOn is parsed with the pattern from DateUtil.getFullTimeStamp(); a string that
			// doesn't match only prints a stack trace and leaves createdOn null, so callers must
			// allow a null date.
			if (!json.isNull("CreatedOn")) {
				String s = json.getString("CreatedOn");
				try {
					this.createdOn = new SimpleDateFormat(DateUtil.getFullTimeStamp()).parse(s);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
