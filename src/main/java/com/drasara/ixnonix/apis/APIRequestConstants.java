/*
 * Names the string keys and method values used in request data. Interface fields are implicitly
 * public, static and final, so any class can read them by name. KEY_RESET_BASELINE and
 * KEY_BASELINE hold the same text, so a map that uses both keeps only one entry.
 */
package com.drasara.ixnonix.apis;

public interface APIRequestConstants {
	
	static final String KEY_EMAIL = "email";
	static final String KEY_PASSWORD = "password";
    static final String KEY_NEW_PASSWORD = "new_password";
	/**
	 * KEY_METHOD's value is one of the method names below: validate, create, forgot, change or
	 * verify.
	 */
	static final String KEY_METHOD = "method";
	static final String KEY_VALIDATE = "validate";
	static final String KEY_CREATE = "create";
	static final String KEY_FORGOT = "forgot";
    static final String KEY_CHNAGE_PASSWORD = "change";
    static final String KEY_VERIFY = "verify";
	
	static final String KEY_TOKEN = "token";
	static final String KEY_CLIENT_ID = "clientid";
	static final String KEY_CLIENT_SECRET = "clientsecret";
	static final String KEY_USER_ID = "userid";
	static final String KEY_PROFILE_ID = "profileid";
	
	static final String KEY_TESTS = "tests";
	static final String KEY_SCREENS = "screens";
	static final String KEY_BASELINE = "baseline";
	static final String KEY_BASELINE_RESET = "baseline_reset";
	
	/**
	 * KEY_TIME and KEY_MAXTIME go with the timing values, and the speed and dwell keys below with
	 * the test settings.
	 */
	static final String KEY_TIME = "time";
	static final String KEY_MAXTIME = "maxTimeForAll";

	static final String KEY_PASSLIMIT = "pass_limit";
	static final String KEY_DISCSPEED = "disc_speed";
	static final String KEY_PROPELLERSPEED = "propeller_speed";
	static final String KEY_SHAPESPEED = "shape_speed";
	static final String KEY_DWEELTIME = "dwell_time";
	
	static final String KEY_SCORE = "score";
	static final String KEY_RESET_BASELINE = "baseline";
	static final String KEY_PROFILE = "default";
	static final String KEY_NAME = "name";
    static final String KEY_GROUP_ID = "groupid";

    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";
	
	 
 }
