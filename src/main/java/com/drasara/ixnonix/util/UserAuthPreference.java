/*
 * Persists the signed-in user's details, OAuth token fields and profile name as key/value pairs in
 * one private SharedPreferences file, through a lazily created singleton bound to the application
 * context. Every write goes through the putdata overloads, which commit synchronously. Readers
 * rebuild fresh UserDetails, OauthTokenDetails or TestProfileData objects from the stored keys,
 * using empty strings, zero or false for keys never written. The update methods reload the stored
 * details, change one field and write back only that key.
 */
package com.drasara.ixnonix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennoza.serviceclasses.results.LoadLoginPageResult;
import com.rennoza.serviceclasses.results.SaveServiceUserSettingsResult;
import com.drasara.ixnonix.MyApplication;
import com.drasara.ixnonix.OauthTokenDetails;
import com.drasara.ixnonix.TestProfileData;
import com.drasara.ixnonix.UserDetails;

public class UserAuthPreference {


	/**
	 * Stores only the company name from the login-page result and leaves every other key
	 * untouched.
	 */
	public void updateCompanyName(LoadLoginPageResult result) {
		UserDetails details = getloginDetails();
		if(details != null){
			details.setCompanyName(result.companyName);
			putdata(COMPANY_NAME, details.getCompanyName());
		}
	}
	/**
	 * Stores only the user name from the settings result, in the same key that putloginDetails
	 * writes.
	 */
	public void updateUserName(SaveServiceUserSettingsResult result) {

		UserDetails details = getloginDetails();
		if(details != null){
			details.setName(result.userName);
			putdata(NAME_OF_USER, details.getName());
		}
	}

	// Values for shared Preferences key
	private static final String PREFERENCE_NAME = "AM_PREF";// Shared preference file name
	private static final String IS_LOGIN = "is_login";
	private static final String NAME_OF_USER = "NAME_OF_USER";
	private static final String GROUP_ID = "group_id";
	private static final String EMAIL="email";
	private static final String PASWD = "paswd";
	private static final String API_URL = "api_url";
	private static final String AUTH_URL = "auth_url";
	private static final String USER_ID = "user_id";
	private static final String BASELINE_SCORE = "baselinescore";
	private static final String RESET_BASELINE= "reset_baseline";
	private static final String ADMIN_PROFILENAME= "admin_profilename";
	private static final String COMPANY_NAME= "COMPANY_NAME";

	private static final String OAUTH_TOKEN = "oauth_token";
	private static final String OAUTH_EXPIRE_TIME = "oauth_expire_time";
	private static final String OAUTH_TOKEN_TYPE = "oauth_token_type";
	private static final String OAUTH_SCOPE = "oauth_scope";
	private static final String OAUTH_REFRESH_TOKEN = "OAUTH_REFRESH_TOKEN";
	
	/**
	 * Handle to the preference file, opened once when the singleton is built.
	 */
	private SharedPreferences pm;

	private static UserAuthPreference instance;

	private UserAuthPreference(Context context) {
		pm = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Builds the singleton on first use from the application context, so callers need no context
	 * of their own.
	 */
	public static UserAuthPreference instance() {
		if (instance == null)
			instance = new UserAuthPreference(MyApplication.getContext());
		return instance;
	}
	
	/**
	 * Wipes the stored data only when the given key equals the stored user id.
	 */
	public static void clearCurrentInstanceCheckingUserKey(Context context, String userKey) {
		if (instance().getUserKey().equals(userKey)) {
			deleteInstance(context);
		}
	}
	
	/**
	 * Clears every key in the preference file. The cached singleton is kept, so later reads
	 * through it return the defaults.
	 */
	public static void deleteInstance(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).edit();
		edit.clear();
		edit.commit();
	}
		
	public String getUserKey() {
		UserDetails details = getloginDetails();
		String userKey = "-1";
		if (details != null) {
			userKey = details.getUser_ID();
		}
		return userKey;
	}

	/**
	 * Each overload writes one key and commits synchronously, returning whether the commit
	 * succeeded.
	 */
	public boolean putdata(String key, String value) {
		return pm.edit().putString(key, value).commit();
	}

	public boolean putdata(String key, boolean value) {
		return pm.edit().putBoolean(key, value).commit();
	}

	public boolean putdata(String key, int value) {
		return pm.edit().putInt(key, value).commit();
	}	
	public boolean putdata(String key, long value) {
		return pm.edit().putLong(key, value).commit();
	}
	public boolean putdata(String key, float value) {
		return pm.edit().putFloat(key, value).commit();
	}
	
	public boolean removeKey(String key) {
		return pm.edit().remove(key).commit();
	}
	
	/**
	 * Unset keys come back as empty strings and an expiry of 0.
	 */
	public OauthTokenDetails getOauthTokenDetails() {

		OauthTokenDetails details = new OauthTokenDetails();
		
		details.setAccessToken( pm.getString(OAUTH_TOKEN, ""));
		details.setExpireValue(pm.getLong(OAUTH_EXPIRE_TIME, 0));
        details.setTokenType(pm.getString(OAUTH_TOKEN_TYPE, ""));
        details.setScope(pm.getString(OAUTH_SCOPE, ""));
        details.refreshToken = pm.getString(OAUTH_REFRESH_TOKEN, "");
       
		return details;
	}
	public void putOauthTokenDetails(OauthTokenDetails details) {

		 putdata(OAUTH_TOKEN, details.getAccessToken());
		 putdata(OAUTH_EXPIRE_TIME, details.getExpireValue() );
	     putdata(OAUTH_TOKEN_TYPE, details.getTokenType() );
	     putdata(OAUTH_SCOPE, details.getScope()  );
	     
	     putdata(OAUTH_REFRESH_TOKEN, details.refreshToken  );
		
	}

	public void putProfileData(TestProfileData details) {

		 putdata(ADMIN_PROFILENAME, details.getName() );
		
	}
	public TestProfileData getProfileData() {

		TestProfileData details = new TestProfileData();
		
		details.setName(pm.getString(ADMIN_PROFILENAME, ""));
		
		return details;
	}
	
	
	public boolean getloginCheck() {
		return pm.getBoolean(IS_LOGIN, false);
	}
	public void putloginCheck(boolean checkLogin) {
		putdata(IS_LOGIN, checkLogin);
	}
	
	/**
	 * True when a non-empty group id is stored, which putloginDetails writes from the part of the
	 * email before the first bar.
	 */
	public boolean isLoginLastTime(){
		
		UserDetails details = getloginDetails();
		if(details.getGroup_id() != null && details.getGroup_id().length()>0){
			return true;
		}
		return false;
		
	}
	
	/**
	 * Each field falls back to an empty string, 0 or false when its key has never been written.
	 */
	public UserDetails getloginDetails() {

		UserDetails details = new UserDetails();
		details.setName(pm.getString(NAME_OF_USER, ""));
		try{
		details.setUser_ID(pm.getString(USER_ID, ""));
		}catch(Exception e){
			
		}
		details.setGroup_id( pm.getString(GROUP_ID, ""));
		details.setBaseline( pm.getFloat(BASELINE_SCORE, 0f) );
		details.setReset_baseline(pm.getString(RESET_BASELINE, ""));
		details.setEmail( pm.getString(EMAIL, "") );		
		details.setPswd( pm.getString(PASWD, "") );
		details.setApiUrl(pm.getString(API_URL, "") );
		details.setAuthUrl(pm.getString(AUTH_URL, "") );
		details.setCompanyName( pm.getString(COMPANY_NAME, ""));
		// The demo flag uses a literal key that is not one of the named constants, and
		// putloginDetails writes it the same way.
		details.isDemoUser=pm.getBoolean("demo",false);
		return details;
	}

	/**
	 * Writes each key with its own commit, so a failure part way through leaves earlier keys
	 * already saved.
	 */
	public void putloginDetails(UserDetails details,boolean isLoginDemo) {

		
		// The email field holds "groupId|email"
		String[] group = details.getEmail().split("\\|");
		
	    if( group!= null && group.length > 0){
	    	 putdata(GROUP_ID, group[0]);
	    }	

	    // With no bar, the stored email keeps its previous value.
	    if( group!= null && group.length > 1){
	    	 putdata(EMAIL, group[1]);
	    }
	    
	    putdata(PASWD, details.getPswd());
		 
		 putdata(NAME_OF_USER, details.getName() );
		 putdata(USER_ID, details.getUser_ID());
		 // The baseline is read back with getFloat, so it must be stored through the float
		 // overload.
		 putdata(BASELINE_SCORE, details.getBaseline() );
		 putdata(RESET_BASELINE, details.getReset_baseline());
		 putdata(API_URL, details.getApiUrl() );
		 putdata(AUTH_URL, details.getAuthUrl() );		
		 putdata(COMPANY_NAME, details.getCompanyName());
		 putdata("demo",isLoginDemo);
		 
	}
}
