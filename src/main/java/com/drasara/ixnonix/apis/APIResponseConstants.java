/*
 * Names the keys and status values expected in response data; as interface fields they are
 * implicitly public, static and final. TAG_ERRORDESC holds the same text as TAG_REQUEST, so both
 * look up the same key.
 */
package com.drasara.ixnonix.apis;

public interface APIResponseConstants {
	
	/**
	 * The STATUS key's value is compared with FAILED, SUCCESS, SENT or ERROR.
	 */
	static final String STATUS = "status";
	static final String FAILED = "failed";
	static final String SUCCESS = "success";
	static final String SENT = "sent";
	static final String ERROR = "error";
	static final String ERROR_DESCRIPTION = "errorDescription";
	
	static final String TAG_REQUEST = "requests";
	static final String TAG_ERRORDESC = "requests";
	static final String TAG_RESOURCE_LIST = "list";
	
	
	static final String KEY_COMAPNYID = "company_id";
	static final String KEY_EMAIL = "email";
	static final String KEY_PINNO = "pin_no";
	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_TOKEN_TYPE = "token_type";
	static final String KEY_EXPIRES_IN = "expires_in";
	static final String KEY_SCOPE = "scope";
	
	static final String KEY_ID = "id";
	
	static final String KEY_TESTS = "tests";
	static final String KEY_SCREENS = "screens";
	static final String KEY_BASELINE = "baseline";
	static final String KEY_BASELINE_RESET = "baseline_reset";
	
	static final String KEY_NAME = "name";
	static final String KEY_MAXTIME = "maxTimeForAll";

	static final String KEY_PASSLIMIT = "pass_limit";
	static final String KEY_DISCSPEED = "disc_speed";
	static final String KEY_PROPELLERSPEED = "propeller_speed";
	static final String KEY_SHAPESPEED = "shape_speed";
	static final String KEY_DWEELTIME = "dwell_time";
	
	 
 }
