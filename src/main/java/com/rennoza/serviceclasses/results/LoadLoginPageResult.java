/*
 * Reads a login-page reply into display strings, integer settings and a Language list after the
 * base packet constructor has seen the JSON object. Each key is copied only when it is present and
 * non-null, so absent integers stay 0 and absent strings and the list stay null.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.Language;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadLoginPageResult extends WebServiceResultPacket
{
	public String companyName;
	public int loginFieldsToShow;
	public String loginLabel;
	public String loginText;
	public ArrayList<Language> languages;
	public int selectedLanguageKey;
	public int minimumTestVersion;
	/**
	 * Starts false, so an absent or null isPrismCompany key leaves it false; the no-argument
	 * constructor also keeps this value.
	 */
	public boolean isPrismCompany = false;

	//////////////////////////////////////////////////////////////////////////
	public LoadLoginPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("CompanyName")==false)
				companyName = jObject.getString("CompanyName");

			if(jObject.isNull("LoginFieldsToShow")==false)
				loginFieldsToShow = jObject.getInt("LoginFieldsToShow");

			if(jObject.isNull("LoginLabel")==false)
				loginLabel = jObject.getString("LoginLabel");

			if(jObject.isNull("LoginText")==false)
				loginText = jObject.getString("LoginText");

			if(jObject.isNull("Languages")==false)
			{
				// One Language is built per array element, in array order, and an empty array
				// gives an empty list.
				JSONArray arr = jObject.getJSONArray("Languages");
				languages = new ArrayList<Language>();
				
				for(int i=0;i<arr.length();i++)
				{
					Language iLanguage = new Language(arr.getJSONObject(i));
					languages.add(iLanguage);
				}
			}

			if(jObject.isNull("SelectedLanguageKey")==false)
				selectedLanguageKey = jObject.getInt("SelectedLanguageKey");

			if(jObject.isNull("MinimumTestVersion")==false)
				minimumTestVersion = jObject.getInt("MinimumTestVersion");
			
			// This key starts with a lowercase letter, unlike the others, and it must match the
			// JSON exactly to be read.
			if(jObject.isNull("isPrismCompany")==false)
				isPrismCompany = jObject.getBoolean("isPrismCompany");
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public LoadLoginPageResult()
	{
		
	}
}
