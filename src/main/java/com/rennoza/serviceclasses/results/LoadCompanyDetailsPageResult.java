/*
 * Fills a company-details packet from a JSON reply: after the base packet constructor runs, each
 * key is copied into its field only when it is present and non-null. Strings and the two flags are
 * read directly, and the two address objects are handed to the Address constructor to parse.
 * Missing booleans stay false, and missing strings and addresses stay null.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.Address;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadCompanyDetailsPageResult extends WebServiceResultPacket
{
	public boolean active;
	public String companyName;
	public String companyID;
	public String referralCode;
	public String repFirstName;
	public String repLastName;
	public String repJobRole;
	public String repPhone;
	public String repEmail;
	
	/**
	 * Kept as sent; the constructor does not compare or copy addresses based on this flag.
	 */
	public boolean isBillingAddressSameAsCompanyAddress;
	public Address companyAddress;
	public Address billingAddress;
	
	public String companyAdminSiteURL;
	public String companyTestSiteURL;
	
	//////////////////////////////////////////////////////////////////////////
	public LoadCompanyDetailsPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		// A null object leaves every field at its default.
		if(jObject!=null)
		{
			if(jObject.isNull("Active")==false)
				active = jObject.getBoolean("Active");
			
			// parse data and set values.
			if(jObject.isNull("CompanyName")==false)
				companyName = jObject.getString("CompanyName");
			
			if(jObject.isNull("CompanyID")==false)
				companyID = jObject.getString("CompanyID");
			
			if(jObject.isNull("ReferralCode")==false)
				referralCode = jObject.getString("ReferralCode");
			
			if(jObject.isNull("RepFirstName")==false)
				repFirstName = jObject.getString("RepFirstName");
			
			if(jObject.isNull("RepLastName")==false)
				repLastName = jObject.getString("RepLastName");
			
			if(jObject.isNull("RepJobRole")==false)
				repJobRole = jObject.getString("RepJobRole");
			
			if(jObject.isNull("RepPhone")==false)
				repPhone = jObject.getString("RepPhone");
			
			if(jObject.isNull("RepEmail")==false)
				repEmail = jObject.getString("RepEmail");
			
			if(jObject.isNull("IsBillingAddressSameAsCompanyAddress")==false)
				isBillingAddressSameAsCompanyAddress = jObject.getBoolean("IsBillingAddressSameAsCompanyAddress");
			
			// Each address is parsed on its own, so billingAddress is filled whenever
			// BillingAddress is present, even if the flag says it matches the company address.
			// getJSONObject throws JSONException when the value is not an object.
			if(jObject.isNull("CompanyAddress")==false)
				companyAddress = new Address(jObject.getJSONObject("CompanyAddress"));
			
			if(jObject.isNull("BillingAddress")==false)
				billingAddress = new Address(jObject.getJSONObject("BillingAddress"));
			
			if(jObject.isNull("CompanyAdminSiteURL")==false)
				companyAdminSiteURL = jObject.getString("CompanyAdminSiteURL");
			
			if(jObject.isNull("CompanyTestSiteURL")==false)
				companyTestSiteURL = jObject.getString("CompanyTestSiteURL");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public LoadCompanyDetailsPageResult()
	{
		
	}
}
