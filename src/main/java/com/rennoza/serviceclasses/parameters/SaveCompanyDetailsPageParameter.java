/*
 * Carries company name and address, a separate billing address, representative contact details, a
 * referral code and an active flag for saving company details.
 */
package com.rennoza.serviceclasses.parameters;

import com.rennoza.serviceclasses.Address;
import com.rennoza.serviceclasses.WebServiceParameterPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCompanyDetailsPageParameter extends WebServiceParameterPacket {
	public String companyID;
	public String companyName;
	public Address companyAddress;
	/**
	 * Nothing here ties this flag to billingAddress; the caller sets each of them on its own.
	 */
	public boolean isBillingAddressSameAsCompanyAddress;
	public Address billingAddress;
	public String repFirstName;
	public String repLastName;
	public String repEmail;
	public String repJobRole;
	public String repPhone;
	public String referralCode;
	
	public boolean active;

	public SaveCompanyDetailsPageParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
